/*
 * Records one answer value against an action, a reply, a question and an option. Every field is a
 * plain string id or value, with no object links, lazy fields or authorization area. getFormClass
 * names KmPindagateStatisticHistoryForm. The form map is the inherited one, copied once into a
 * static cache. Its fields match KmPindagateStatisticSources, which adds an authorization area.
 */
package com.selnotix.kmss.km.pindagate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateStatisticHistoryForm;

public class KmPindagateStatisticHistory extends BaseModel {

    /**
     * Kept as id strings rather than entity references, so the form map needs no dotted paths for
     * them.
     */
    private String fdActionId;

    public String getFdActionId() {
        return fdActionId;
    }

    public void setFdActionId(String fdActionId) {
        this.fdActionId = fdActionId;
    }

    private String fdResponseId;

    public String getFdResponseId() {
        return fdResponseId;
    }

    public void setFdResponseId(String fdResponseId) {
        this.fdResponseId = fdResponseId;
    }

    private String fdQuestionId;

    public String getFdQuestionId() {
        return fdQuestionId;
    }

    public void setFdQuestionId(String fdQuestionId) {
        this.fdQuestionId = fdQuestionId;
    }

    private String fdOption;

    public String getFdOption() {
        return fdOption;
    }

    public void setFdOption(String fdOption) {
        this.fdOption = fdOption;
    }

    private String fdValue;

    public String getFdValue() {
        return fdValue;
    }

    public void setFdValue(String fdValue) {
        this.fdValue = fdValue;
    }


    /**
     * Typed return, unlike the raw Class in the other models here.
     */
    public Class<KmPindagateStatisticHistoryForm> getFormClass() {
        return KmPindagateStatisticHistoryForm.class;
    }

    private static ModelToFormPropertyMap  toFormPropertyMap;
    
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The first call copies the base mappings; no entries for this model are added.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
        }
        return toFormPropertyMap;
    }

}
