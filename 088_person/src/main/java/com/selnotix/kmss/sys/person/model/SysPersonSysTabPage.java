/*
 * One page of a system tab category, with a name, a config string and a link back to the owning
 * category.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.person.forms.SysPersonSysTabPageForm;

/**
 * Tab标签页
 *
 */
public class SysPersonSysTabPage extends BaseModel {

    private String fdName;
    /**
     * Config text of the page. Nothing here parses it.
     */
    private String fdConfig;
    /**
     * Owning category. It is set separately from the category's fdPages list.
     */
    private SysPersonSysTabCategory fdCategory;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdConfig() {
        return fdConfig;
    }

    public void setFdConfig(String fdConfig) {
        this.fdConfig = fdConfig;
    }

    @Override
    public Class<?> getFormClass() {
        return SysPersonSysTabPageForm.class;
    }

    public SysPersonSysTabCategory getFdCategory() {
        return fdCategory;
    }

    public void setFdCategory(SysPersonSysTabCategory fdCategory) {
        this.fdCategory = fdCategory;
    }
}
