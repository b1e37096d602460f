/*
 * Holds four string properties of a full-text search model group and names SysFtsearchModelgroup
 * as the model class it maps to. Values are read and written only through the paired getters and
 * setters. reset puts all four fields back to null before handing over to the superclass.
 * getToModelPropertyMap builds one static mapping on first use, fills it from the superclass
 * mapping, and returns that same object on every later call.
 */
package com.selnotix.kmss.sys.ftsearch.expand.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchModelgroup;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysFtsearchModelgroupForm extends ExtendForm {
    protected String fdCategoryName = null;

    public String getFdCategoryName() {
        return this.fdCategoryName;
    }

    public void setFdCategoryName(String fdCategoryName) {
        this.fdCategoryName = fdCategoryName;
    }

    protected String fdCategoryModel = null;

    public String getFdCategoryModel() {
        return this.fdCategoryModel;
    }

    public void setFdCategoryModel(String fdCategoryModel) {
        this.fdCategoryModel = fdCategoryModel;
    }

    protected String fdSystem = null;

    public String getFdSystem() {
        return this.fdSystem;
    }

    public void setFdSystem(String fdSystem) {
        this.fdSystem = fdSystem;
    }

    protected String fdModel = null;

    public String getFdModel() {
        return this.fdModel;
    }

    public void setFdModel(String fdModel) {
        this.fdModel = fdModel;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdCategoryName = null;
        this.fdCategoryModel = null;
        this.fdSystem = null;
        this.fdModel = null;

        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return SysFtsearchModelgroup.class;
    }

    /**
     * Static, so every instance of this form class shares one mapping; it stays null until
     * getToModelPropertyMap is first called.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built on the first call only: the copy takes the superclass entries as they stand at
        // that moment and adds none of its own, and later calls return the same object.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }

}
