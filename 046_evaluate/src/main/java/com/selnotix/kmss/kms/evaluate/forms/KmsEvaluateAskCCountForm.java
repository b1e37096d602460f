/*
 * Holds one per-category row of counts as string form fields and binds it to the
 * KmsEvaluateAskCCount model. reset clears every field before the parent's reset runs.
 * getToModelPropertyMap builds a map once per class that keeps the parent's entries and adds
 * converters turning fdAskCFilterId and docCategoryId into model references.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskCCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskCFilter;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsEvaluateAskCCountForm extends ExtendForm {


    /**
     * Category id; the docCategoryId entry in getToModelPropertyMap turns it into a
     * KmsLogContextCategory reference.
     */
    protected String docCategoryId;

    public String getDocCategoryId() {
        return docCategoryId;
    }

    public void setDocCategoryId(String docCategoryId) {
        this.docCategoryId = docCategoryId;
    }

    /**
     * Display name paired with docCategoryId; none of the entries added in getToModelPropertyMap
     * converts it.
     */
    protected String docCategoryName;

    public String getDocCategoryName() {
        return docCategoryName;
    }

    public void setDocCategoryName(String docCategoryName) {
        this.docCategoryName = docCategoryName;
    }

    /**
     * The counts and the rate below are held as String, so this form checks no number format or
     * range; each starts null and returns to null on reset.
     */
    protected String fdTopicCount = null;

    public String getFdTopicCount() {
        return fdTopicCount;
    }

    public void setFdTopicCount(String fdTopicCount) {
        this.fdTopicCount = fdTopicCount;
    }

    protected String fdPostCount = null;

    public String getFdPostCount() {
        return fdPostCount;
    }

    public void setFdPostCount(String fdPostCount) {
        this.fdPostCount = fdPostCount;
    }

    protected String fdSolveRate = null;

    public String getFdSolveRate() {
        return fdSolveRate;
    }

    public void setFdSolveRate(String fdSolveRate) {
        this.fdSolveRate = fdSolveRate;
    }

    /**
     * Public unlike its neighbours, so it can be read and written directly as well as through the
     * accessors below.
     */
    public String fdBestAnswerCount = null;

    public String getFdBestAnswerCount() {
        return fdBestAnswerCount;
    }

    public void setFdBestAnswerCount(String fdBestAnswerCount) {
        this.fdBestAnswerCount = fdBestAnswerCount;
    }


    /**
     * Id of the owning KmsEvaluateAskCFilter. The filter form's fdAskCCountList converter links
     * rows back through this same fdAskCFilter property.
     */
    protected String fdAskCFilterId = null;

    public String getFdAskCFilterId() {
        return fdAskCFilterId;
    }

    public void setFdAskCFilterId(String fdAskCFilterId) {
        this.fdAskCFilterId = fdAskCFilterId;
    }

    /**
     * Nulls each field of this form, then lets the parent reset its own fields; any field added
     * later must also be nulled here or it keeps its value across a reset.
     */
    @Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdAskCFilterId = null;
        this.docCategoryId = null;
        this.docCategoryName = null;
        this.fdTopicCount = null;
        this.fdPostCount = null;
        this.fdSolveRate = null;
        this.fdBestAnswerCount = null;
        super.reset(mapping, request);
    }

    /**
     * Shared by every instance of this form and null until the first getToModelPropertyMap call
     * builds it.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    /**
     * Names KmsEvaluateAskCCount as the model this form converts to and from.
     */
    @Override
	public Class getModelClass() {
        return KmsEvaluateAskCCount.class;
    }

    @Override
	public FormToModelPropertyMap getToModelPropertyMap() {
        // Only the first call builds the map; later calls return the same instance, so any change
        // to it is seen by every caller.
        if(toModelPropertyMap==null){
            toModelPropertyMap = new FormToModelPropertyMap();
            // Starts from the parent's entries so inherited mappings keep working, then adds this
            // form's two.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // The String id fdAskCFilterId maps to the model property fdAskCFilter, typed
            // KmsEvaluateAskCFilter.
            toModelPropertyMap.put("fdAskCFilterId",
                    new FormConvertor_IDToModel("fdAskCFilter", KmsEvaluateAskCFilter.class));
            // docCategoryId likewise maps to docCategory, typed KmsLogContextCategory.
            toModelPropertyMap.put("docCategoryId",
                    new FormConvertor_IDToModel("docCategory", KmsLogContextCategory.class));
        }
        return toModelPropertyMap;
    }
}
