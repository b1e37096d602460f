/*
 * Form for the KmsLogSearchHistory model holding the search key, creation time, client IP and
 * operator id and name, all as strings. reset nulls each one before the base reset. Conversion to
 * the model uses only the inherited map, built once and shared statically.
 */
package com.selnotix.kmss.kms.log.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.log.model.KmsLogSearchHistory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 该表用以记录搜索历史 Form
 * 
 */
public class KmsLogSearchHistoryForm extends ExtendForm {

    /**
     * Every field is a String at form level, including fdCreateTime, which the inherited
     * conversion rules turn into the model's type.
     */
    protected String fdSearchKey = null;

    public String getFdSearchKey() {
        return fdSearchKey;
    }

    public void setFdSearchKey(String fdSearchKey) {
        this.fdSearchKey = fdSearchKey;
    }

    protected String fdCreateTime = null;

    public String getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(String fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    protected String fdIp = null;

    public String getFdIp() {
        return fdIp;
    }

    public void setFdIp(String fdIp) {
        this.fdIp = fdIp;
    }

    protected String fdOperator = null;

    public String getFdOperator() {
        return fdOperator;
    }

    public void setFdOperator(String fdOperator) {
        this.fdOperator = fdOperator;
    }

    protected String fdOperatorName = null;

    public String getFdOperatorName() {
        return fdOperatorName;
    }

    public void setFdOperatorName(String fdOperatorName) {
        this.fdOperatorName = fdOperatorName;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
                // Each field is nulled before super.reset, so a reused form starts empty whatever
                // the previous request bound.
                this.fdSearchKey = null;
                this.fdCreateTime = null;
                this.fdIp = null;
                this.fdOperator = null;
                this.fdOperatorName = null;
        super.reset(mapping, request);
    }

    public Class getModelClass() {
        return KmsLogSearchHistory.class;
    }

    private static FormToModelPropertyMap toModelPropertyMap;

    public FormToModelPropertyMap getToModelPropertyMap() {
        // Lazily created and shared by all instances; unlike the other forms here, this override
        // carries no @Override annotation, so a change to the superclass signature would not be
        // flagged by the compiler.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }
}
