/*
 * Extends the transfer context with three sets of module names, for updated, added and deleted
 * modules, so a checker can ask how a given module is affected. The plugin config and parameter
 * maps go to the base context unchanged. The sets are wrapped read-only when the object is built.
 * isContainsModule is true when the name is in any of the three sets.
 */
package com.selnotix.kmss.sys.admin.transfer.service.spring;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class SysAdminTransferCheckContext extends SysAdminTransferContext {

    public SysAdminTransferCheckContext(Map<String, String> pluginConfigMap,
            Map<String, String> parameterMap, Set<String> updateModules,
            Set<String> addModules, Set<String> deleteModules) {
        super(pluginConfigMap, parameterMap);
        // unmodifiableCollection decorates the given set instead of copying it, so the caller's
        // later changes still show through, while changes through the getters throw. A null set is
        // rejected by the decorator.
        this.updateModules = CollectionUtils.unmodifiableCollection(updateModules);
        this.addModules = CollectionUtils.unmodifiableCollection(addModules);
        this.deleteModules = CollectionUtils.unmodifiableCollection(deleteModules);

    }

    private Collection<String> updateModules = null;

    private Collection<String> addModules = null;

    private Collection<String> deleteModules = null;

    public Collection<String> getUpdateModules() {
        return this.updateModules;
    }

    public Collection<String> getAddModules() {
        return this.addModules;
    }

    public Collection<String> getDeleteModules() {
        return this.deleteModules;
    }

    public boolean isUpdateModule(String name) {
        if (this.updateModules.contains(name)) {
            return true;
        }
        return false;
    }

    public boolean isAddModule(String name) {
        if (this.addModules.contains(name)) {
            return true;
        }
        return false;
    }

    public boolean isDeleteModule(String name) {
        if (this.deleteModules.contains(name)) {
            return true;
        }
        return false;
    }

    public boolean isContainsModule(String name) {
        if (this.updateModules.contains(name) || this.addModules.contains(name)
                || this.deleteModules.contains(name)) {
            return true;
        }
        return false;
    }
}
