/*
 * Form for SysIassisterTgroup that adds a groups string holding JSON text and offers it parsed as
 * a JSONArray. Its property map is the base map without additions, cached in a static field after
 * the first call.
 */
package com.selnotix.kmss.sys.iassister.forms;

import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.iassister.model.SysIassisterTgroup;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysIassisterTgroupForm extends BaseCoreInnerForm {

    /**
     * Not volatile, unlike the template form; the cached value is the base map without any
     * changes.
     */
    private static FormToModelPropertyMap toModelMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelMap == null) {
            toModelMap = super.getToModelPropertyMap();
        }
        return toModelMap;

    }

    @Override
    public Class getModelClass() {
        return SysIassisterTgroup.class;
    }

    // 组装的检查组信息
    private String groups;

    /**
     * groups is not cleared here, so it keeps any value it already had.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    /**
     * Parses groups again on every call, so changes to the returned array do not alter the stored
     * string. Malformed JSON makes fastjson throw.
     */
    public JSONArray getGroupsInfo() {
        return JSONArray.parseArray(this.groups);
    }

}
