/*
 * Carries one catalog-content row between the web layer and the KmsKmtopicCatelogContent model.
 * Request values fill the string and Integer properties, and reset clears them before the form is
 * reused. getToModelPropertyMap tells the inherited conversion to turn fdCatelogId into the
 * fdCatelog reference. The same form type is the element type of the catalog form's content list.
 */
package com.selnotix.kmss.kms.kmtopic.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicCatelog;
import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicCatelogContent;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsKmtopicCatelogContentForm extends ExtendForm {

    /**
     * Held as raw text exactly as submitted; nothing in this form parses or validates it.
     */
    protected String fdOrder = null;

    public String getFdOrder() {
        return this.fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }

    protected String fdKmCategory = null;

    public String getFdKmCategory() {
        return this.fdKmCategory;
    }

    public void setFdKmCategory(String fdKmCategory) {
        this.fdKmCategory = fdKmCategory;
    }

    protected String fdKmAuthor = null;

    public String getFdKmAuthor() {
        return this.fdKmAuthor;
    }

    public void setFdKmAuthor(String fdKmAuthor) {
        this.fdKmAuthor = fdKmAuthor;
    }

    protected String fdKmLink = null;

    public String getFdKmLink() {
        return this.fdKmLink;
    }

    public void setFdKmLink(String fdKmLink) {
        this.fdKmLink = fdKmLink;
    }

    protected String fdModelName = null;

    public String getFdModelName() {
        return this.fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    protected String fdKmId = null;

    public String getFdKmId() {
        return this.fdKmId;
    }

    public void setFdKmId(String fdKmId) {
        this.fdKmId = fdKmId;
    }

    protected String fdKmDescription = null;

    public String getFdKmDescription() {
        return this.fdKmDescription;
    }

    public void setFdKmDescription(String fdKmDescription) {
        this.fdKmDescription = fdKmDescription;
    }

    protected String kmDocPublishTime = null;

    public String getKmDocPublishTime() {
        return this.kmDocPublishTime;
    }

    public void setKmDocPublishTime(String kmDocPublishTime) {
        this.kmDocPublishTime = kmDocPublishTime;
    }

    protected String kmDocSubject = null;

    public String getKmDocSubject() {
        return this.kmDocSubject;
    }

    public void setKmDocSubject(String kmDocSubject) {
        this.kmDocSubject = kmDocSubject;
    }

    /**
     * Only this property gets a custom conversion here: its id is resolved into a
     * KmsKmtopicCatelog for the model's fdCatelog.
     */
    protected String fdCatelogId = null;

    public String getFdCatelogId() {
        return this.fdCatelogId;
    }

    public void setFdCatelogId(String fdCatelogId) {
        this.fdCatelogId = fdCatelogId;
    }

    protected String fdCatelogName = null;

    public String getFdCatelogName() {
        return this.fdCatelogName;
    }

    public void setFdCatelogName(String fdCatelogName) {
        this.fdCatelogName = fdCatelogName;
    }

    /**
     * These are private Integer properties, unlike the protected strings above; null means no
     * value was set.
     */
    private Integer fdKnowledgeType = null;

    public Integer getFdKnowledgeType() {
        return fdKnowledgeType;
    }

    public void setFdKnowledgeType(Integer fdKnowledgeType) {
        this.fdKnowledgeType = fdKnowledgeType;
    }

    private Integer fdContentType = null;

    public Integer getFdContentType() {
        return this.fdContentType;
    }

    public void setFdContentType(Integer fdContentType) {
        this.fdContentType = fdContentType;
    }

    /**
     * Nulls every property declared here, including both Integers, and then calls the parent so
     * that inherited state is cleared too. A new property left out of this method would keep its
     * old value when the form is reused.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdOrder = null;
        this.fdKmCategory = null;
        this.fdKmAuthor = null;
        this.fdKmLink = null;
        this.fdModelName = null;
        this.fdKmId = null;
        this.fdKmDescription = null;
        this.kmDocPublishTime = null;
        this.kmDocSubject = null;
        this.fdCatelogId = null;
        this.fdCatelogName = null;
        this.fdKnowledgeType = null;
        this.fdContentType = null;
        super.reset(mapping, request);
    }

    /**
     * Tells the inherited conversion which model class this form maps to.
     */
    public Class getModelClass() {
        return KmsKmtopicCatelogContent.class;
    }

    /**
     * Built once and cached in a static field shared by every instance. The parent's entries are
     * copied first and fdCatelogId is added after them, so this entry overrides any parent entry
     * with the same key.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put("fdCatelogId",
                                   new FormConvertor_IDToModel("fdCatelog",
                                           KmsKmtopicCatelog.class));
        }
        return toModelPropertyMap;
    }

    /**
     * Static, so all instances of this class share it; it stays null only until the first
     * getToModelPropertyMap call.
     */
    private static FormToModelPropertyMap toModelPropertyMap;
}
