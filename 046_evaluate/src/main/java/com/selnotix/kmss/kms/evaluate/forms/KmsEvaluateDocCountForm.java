/*
 * Holds one document row of evaluation statistics, with subject and read, introduce and evaluation
 * counts as strings. It also carries the document's category, a module ID and the ID of the owning
 * document filter. reset nulls all eight fields before the inherited reset runs. The class-wide
 * convertor map, built on first use, adds two single-ID convertors: fdDocFilterId to the model's
 * fdDocFilter as a KmsEvaluateDocFilter, and docCategoryId to docCategory as a
 * KmsLogContextCategory. Converted models are KmsEvaluateDocCount.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocFilter;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsEvaluateDocCountForm extends ExtendForm {
    // 知识名称
    protected String docSubject;

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    /**
     * Counts are held as text and are not parsed or range-checked here.
     */
    protected String docReadCount = null;

    public String getDocReadCount() {
        return docReadCount;
    }

    public void setDocReadCount(String docReadCount) {
        this.docReadCount = docReadCount;
    }

    protected String docIntroduceCount = null;

    public String getDocIntroduceCount() {
        return docIntroduceCount;
    }

    public void setDocIntroduceCount(String docIntroduceCount) {
        this.docIntroduceCount = docIntroduceCount;
    }

    protected String docEvaluationCount = null;

    public String getDocEvaluationCount() {
        return docEvaluationCount;
    }

    public void setDocEvaluationCount(String docEvaluationCount) {
        this.docEvaluationCount = docEvaluationCount;
    }

    protected String fdDocFilterId = null;
    /**
     * Only the category ID has a convertor below; docCategoryName and fdModelId get none in this
     * override.
     */
    protected String docCategoryId;//知识分类Id
    protected String docCategoryName;//知识分类名称
    protected String fdModelId;//业务模块ID
    /**
     * One map per class, shared by every instance and created by the first getToModelPropertyMap
     * call.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    public String getFdDocFilterId() {
        return fdDocFilterId;
    }

    public void setFdDocFilterId(String fdDocFilterId) {
        this.fdDocFilterId = fdDocFilterId;
    }

    public String getDocCategoryId() {
        return docCategoryId;
    }

    public void setDocCategoryId(String docCategoryId) {
        this.docCategoryId = docCategoryId;
    }

    public String getDocCategoryName() {
        return docCategoryName;
    }

    public void setDocCategoryName(String docCategoryName) {
        this.docCategoryName = docCategoryName;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        docReadCount = null;
        docIntroduceCount = null;
        fdModelId = null;
        docEvaluationCount = null;
        fdDocFilterId = null;
        docSubject = null;
        docCategoryName = null;
        docCategoryId = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return KmsEvaluateDocCount.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());

            toModelPropertyMap.put("fdDocFilterId",
                    new FormConvertor_IDToModel("fdDocFilter",
                            KmsEvaluateDocFilter.class));

            // The category resolves to KmsLogContextCategory, a class from the log module rather
            // than from this evaluate module.
            toModelPropertyMap.put("docCategoryId",
                    new FormConvertor_IDToModel("docCategory",
                            KmsLogContextCategory.class));

        }
        return toModelPropertyMap;
    }
}
