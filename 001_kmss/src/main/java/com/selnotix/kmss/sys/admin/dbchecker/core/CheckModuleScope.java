/*
 * Holds which modules a schema check covers: either every module, when isAll is set, or only the
 * module paths in fdModules.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import java.util.Set;

public class CheckModuleScope {
    private boolean isAll;
    /**
     * ConfigurationWrapper.getCheckTables reads this only when isAll is false, and it iterates the
     * set directly, so the set must be non-null in that case.
     */
    private Set<String> fdModules;

    public CheckModuleScope() {
    }

    public CheckModuleScope(boolean isAll) {
        this.isAll = isAll;
    }

    public CheckModuleScope(boolean isAll, Set<String> fdModules ) {
        this.isAll = isAll;
        this.fdModules = fdModules;
    }

    public boolean isAll() {
        return isAll;
    }

    public void setAll(boolean isAll) {
        this.isAll = isAll;
    }

    public Set<String> getFdModules() {
        return fdModules;
    }

    public void setFdModules(Set<String> fdModules) {
        this.fdModules = fdModules;
    }
}
