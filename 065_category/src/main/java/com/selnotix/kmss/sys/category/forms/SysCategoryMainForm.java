/*
 * Category form that targets SysCategoryMain and also carries a model name. Its conversion table
 * is the base table plus a parent-id converter, built on first use and kept in a static field
 * shared by all instances.
 */
package com.selnotix.kmss.sys.category.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 通用文档目录
 */
public class SysCategoryMainForm extends SysCategoryBaseForm {

    private String fdModelName = null;

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdModelName = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return SysCategoryMain.class;
    }

    /**
     * Shared across every instance of this class and published only after it is fully built, so
     * callers must treat the returned table as read-only.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Two threads may both see null and each build a table; both tables hold the same entries,
        // so whichever write lands last is equivalent.
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap map = setDefaultPropertyMap();
            // Parent ids resolve to another SysCategoryMain, so a main category's parent is loaded
            // as the same model class.
            map.put("fdParentId",
                    new FormConvertor_IDToModel("fdParent",
                            SysCategoryMain.class));
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }

}
