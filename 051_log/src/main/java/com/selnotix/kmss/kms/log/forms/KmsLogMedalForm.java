/*
 * Form for the KmsLogMedal model holding three string fields: a log key, a person id and a month.
 * reset clears them before the base reset. The conversion map copies the inherited one and adds
 * nothing, so every field converts by the base rules.
 */
package com.selnotix.kmss.kms.log.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.log.model.KmsLogMedal;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmsLogMedalForm extends ExtendForm {

    protected String fdLogKey;

    public String getFdLogKey() {
        return fdLogKey;
    }

    public void setFdLogKey(String fdLogKey) {
        this.fdLogKey = fdLogKey;
    }

    protected String fdPersonId;

    public String getFdPersonId() {
        return fdPersonId;
    }

    public void setFdPersonId(String fdPersonId) {
        this.fdPersonId = fdPersonId;
    }

    protected String fdMonth;

    public String getFdMonth() {
        return fdMonth;
    }

    public void setFdMonth(String fdMonth) {
        this.fdMonth = fdMonth;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Cleared before super.reset so a reused instance does not keep values bound in an earlier
        // request.
        this.fdLogKey = null;
        this.fdPersonId = null;
        this.fdMonth = null;
        super.reset(mapping, request);
    }

    public Class getModelClass() {
        return KmsLogMedal.class;
    }

    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built once on first call and shared through the static field by all instances; no
        // entries are added beyond the inherited map.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }
}
