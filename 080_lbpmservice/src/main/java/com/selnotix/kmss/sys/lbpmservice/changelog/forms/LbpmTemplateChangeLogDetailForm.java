/*
 * Carries one change-log detail row as strings between the web layer and
 * LbpmTemplateChangeLogDetail. getModelClass names the target model. getToModelPropertyMap adds
 * one conversion on top of the inherited mappings, so the parent log's id string can become a
 * reference on the lbpmTemplateChangeLog property. The model's own map does the reverse,
 * flattening lbpmTemplateChangeLog.fdId into lbpmTemplateChangeLogId.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.changelog.model.LbpmTemplateChangeLog;
import com.selnotix.kmss.sys.lbpmservice.changelog.model.LbpmTemplateChangeLogDetail;

public class LbpmTemplateChangeLogDetailForm extends ExtendForm {

    /**
     * Static, so one map is built once and shared by every instance of this form.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    private String fdChangeType;

    private String fdNodeId;

    private String fdNodeName;

    private String fdChangeLog;

    private String fdChangeLogDesc;

    private String lbpmTemplateChangeLogId;

    @Override
    public Class getModelClass() {
        return LbpmTemplateChangeLogDetail.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The inherited mappings go in first, so this class's entry is added on top of them.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // The only extra entry: the id field is handled by FormConvertor_IDToModel, pointed at
            // the lbpmTemplateChangeLog property and the LbpmTemplateChangeLog class.
            toModelPropertyMap.put("lbpmTemplateChangeLogId",
                    new FormConvertor_IDToModel("lbpmTemplateChangeLog", LbpmTemplateChangeLog.class));
        }
        return toModelPropertyMap;
    }

    public String getFdChangeType() {
        return fdChangeType;
    }

    public void setFdChangeType(String fdChangeType) {
        this.fdChangeType = fdChangeType;
    }

    public String getFdNodeId() {
        return fdNodeId;
    }

    public void setFdNodeId(String fdNodeId) {
        this.fdNodeId = fdNodeId;
    }

    public String getFdNodeName() {
        return fdNodeName;
    }

    public void setFdNodeName(String fdNodeName) {
        this.fdNodeName = fdNodeName;
    }

    public String getFdChangeLog() {
        return fdChangeLog;
    }

    public void setFdChangeLog(String fdChangeLog) {
        this.fdChangeLog = fdChangeLog;
    }

    public String getLbpmTemplateChangeLogId() {
        return lbpmTemplateChangeLogId;
    }

    public void setLbpmTemplateChangeLogId(String lbpmTemplateChangeLogId) {
        this.lbpmTemplateChangeLogId = lbpmTemplateChangeLogId;
    }

    public String getFdChangeLogDesc() {
        return fdChangeLogDesc;
    }

    public void setFdChangeLogDesc(String fdChangeLogDesc) {
        this.fdChangeLogDesc = fdChangeLogDesc;
    }

}
