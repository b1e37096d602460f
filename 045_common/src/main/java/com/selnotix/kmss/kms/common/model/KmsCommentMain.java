/*
 * Entity for one comment-type entry attached to a main document, identified by fdModelName plus
 * fdModelId, with its author, an optional parent entry id and that parent's author. Comment text
 * is a lazy field, so it is read and written through the base class's readLazyField and
 * writeLazyField rather than used raw. A static model-to-form property map flattens the two
 * organisation references into id and name fields of KmsCommentMainForm.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.kms.common.forms.KmsCommentMainForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 点赞、点踩、评论
 */
public class KmsCommentMain extends BaseCoreInnerModel implements ISysNotifyModel {

    private static final long serialVersionUID = 2794624468636724267L;

    /**
     * 创建时间
     */
    protected java.util.Date docCreateTime;

    /**
     * 主文档ID
     */
    protected String fdModelId;

    /**
     * 主文档名称
     */
    protected String fdModelName;

    /**
     * 评论内容
     */
    protected String fdCommentContent;

    /**
     * 创建人员
     */
    protected com.selnotix.kmss.sys.organization.model.SysOrgElement docCommentator;

    /**
     * 父ID
     */
    protected String fdParentId;

    /**
     * 父文档创建者
     */
    protected com.selnotix.kmss.sys.organization.model.SysOrgElement docParentReplyer;

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    /**
     * These overrides carry the main document's id and model name, which tie this entry to the
     * document it belongs to.
     */
    @Override
    public String getFdModelId() {
        return fdModelId;
    }

    @Override
    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    @Override
    public String getFdModelName() {
        return fdModelName;
    }

    @Override
    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    /**
     * Passes the field name and the current value to readLazyField, so the base class can return
     * content that was not loaded with the rest of the entity.
     */
    public String getFdCommentContent() {
        return (String) readLazyField("fdCommentContent",
                fdCommentContent);
    }

    /**
     * writeLazyField receives both the old and the new value, and its return is what gets stored,
     * keeping the field and the base class's lazy tracking in step.
     */
    public void setFdCommentContent(String fdCommentContent) {
        this.fdCommentContent = (String) writeLazyField(
                "fdCommentContent", this.fdCommentContent, fdCommentContent);
    }

    public SysOrgElement getDocCommentator() {
        return docCommentator;
    }

    public void setDocCommentator(SysOrgElement docCommentator) {
        this.docCommentator = docCommentator;
    }

    public String getFdParentId() {
        return fdParentId;
    }

    public void setFdParentId(String fdParentId) {
        this.fdParentId = fdParentId;
    }

    public SysOrgElement getDocParentReplyer() {
        return docParentReplyer;
    }

    public void setDocParentReplyer(SysOrgElement docParentReplyer) {
        this.docParentReplyer = docParentReplyer;
    }

    /**
     * Starts as false on a new entry; the Boolean wrapper still lets the setter store null.
     */
    private Boolean fdDeletedFlag = false;

    public Boolean getFdDeletedFlag() {
        return fdDeletedFlag;
    }

    public void setFdDeletedFlag(Boolean fdDeletedFlag) {
        this.fdDeletedFlag = fdDeletedFlag;
    }

    /**
     * Starts as false on a new entry until set explicitly.
     */
    private Boolean hasParentReply = false;

    public Boolean getHasParentReply() {
        return hasParentReply;
    }

    public void setHasParentReply(Boolean hasParentReply) {
        this.hasParentReply = hasParentReply;
    }

    public Class getFormClass() {
        return KmsCommentMainForm.class;
    }

    /**
     * Static, so one mapping serves every instance; it is filled on the first getToFormPropertyMap
     * call and reused afterwards.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    /**
     * Copies the parent's mappings first, then adds path-to-field pairs. For example,
     * docCommentator.fdId maps to the form field docCommentatorId, so the form gets plain ids and
     * names instead of organisation objects.
     */
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put(
                    "docCommentator.fdId",
                    "docCommentatorId");
            toFormPropertyMap.put(
                    "docCommentator.fdName",
                    "docCommentatorName");
            toFormPropertyMap.put(
                    "docParentReplyer.fdId",
                    "docParentReplyerId");
            toFormPropertyMap.put(
                    "docParentReplyer.fdName",
                    "docParentReplyerName");
        }
        return toFormPropertyMap;
    }
}
