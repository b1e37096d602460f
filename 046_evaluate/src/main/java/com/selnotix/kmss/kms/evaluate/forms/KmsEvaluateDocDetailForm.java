/*
 * Holds one detail row of document statistics: a countId plus read, evaluation and introduce
 * counts, all as strings. reset nulls the four fields before the inherited reset runs.
 * getModelClass names KmsEvaluateDocDetail. getToModelPropertyMap returns a class-wide map, built
 * once, that holds only the inherited entries.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocDetail;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsEvaluateDocDetailForm extends ExtendForm {
    /**
     * countId is a plain string; no ID-to-model convertor is registered for it, so it is not
     * resolved to an object here.
     */
    protected String countId = null;

    public String getCountId() {
        return countId;
    }

    public void setCountId(String countId) {
        this.countId = countId;
    }

    protected String docReadCount = null;

    public String getDocReadCount() {
        return docReadCount;
    }

    public void setDocReadCount(String docReadCount) {
        this.docReadCount = docReadCount;
    }

    protected String docEvaluationCount = null;

    public String getDocEvaluationCount() {
        return docEvaluationCount;
    }

    public void setDocEvaluationCount(String docEvaluationCount) {
        this.docEvaluationCount = docEvaluationCount;
    }

    protected String docIntroduceCount = null;
    private static FormToModelPropertyMap toModelPropertyMap;

    public String getDocIntroduceCount() {
        return docIntroduceCount;
    }

    public void setDocIntroduceCount(String docIntroduceCount) {
        this.docIntroduceCount = docIntroduceCount;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        countId = null;
        docReadCount = null;
        docEvaluationCount = null;
        docIntroduceCount = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return KmsEvaluateDocDetail.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The map is still created and cached so that repeated calls return the same object,
        // though it adds nothing to the inherited entries.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());

        }
        return toModelPropertyMap;
    }
}
