/*
 * Core inner model that stores a template's tags as two plain strings, one of ids and one of
 * names, and converts to SysTagTemplateForm.
 */
package com.selnotix.kmss.sys.tag.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.tag.forms.SysTagTemplateForm;

public class SysTagTemplate extends BaseCoreInnerModel {
    /**
     * Kept as raw text; nothing here splits it or checks it against fdTagNames.
     */
    protected String fdTagIds;

    public String getFdTagIds() {
        return fdTagIds;
    }

    public void setFdTagIds(String fdTagIds) {
        this.fdTagIds = fdTagIds;
    }

    protected String fdTagNames;

    public String getFdTagNames() {
        return fdTagNames;
    }

    public void setFdTagNames(String fdTagNames) {
        this.fdTagNames = fdTagNames;
    }

    @Override
    public Class getFormClass() {
        return SysTagTemplateForm.class;
    }

}
