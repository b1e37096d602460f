/*
 * Holds one reply posted under a question topic: its body, whether it was granted best answer, its
 * agree and comment counts, its post time, the topic it belongs to, and the person who replied.
 * The body is read and written through readLazyField and writeLazyField instead of by plain field
 * access. getToFormPropertyMap extends the inherited model-to-form mapping so that the topic and
 * poster become flat id and name properties of KmsAskPostForm. Attachments are kept in a
 * per-instance AutoHashMap whose entries are AttachmentDetailsForm.
 */
package com.selnotix.kmss.kms.ask.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.kms.ask.forms.KmsAskPostForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class KmsAskPost extends BaseCreateInfoModel
        implements ISysNotifyModel, IAttachment, InterceptFieldEnabled, ISysQuartzModel {

    protected String docContent;

    /**
     * 是否授予最佳答案
     */
    protected Boolean fdIsBest;

    /**
     * 点赞数
     */
    protected Integer fdAgreeNum;

    /**
     * 回复时间
     */
    protected Date fdPostTime;

    /**
     * 评论数
     */
    protected Integer fdCommentNum;

    /**
     * 所属话题
     */
    protected KmsAskTopic fdKmsAskTopic;

    /**
     * 回复人
     */
    protected SysOrgPerson fdPoster;

    /**
     * Returns what readLazyField yields for the literal name "docContent" and the held value. The
     * setter stores whatever writeLazyField returns, so both calls identify the field by that same
     * name string.
     */
    public String getDocContent() {
        return (String) readLazyField("docContent", this.docContent);
    }

    public void setDocContent(String docContent) {
        this.docContent = (String) writeLazyField("docContent", this.docContent, docContent);
    }

    public Boolean getFdIsBest() {
        return fdIsBest;
    }

    public void setFdIsBest(Boolean fdIsBest) {
        this.fdIsBest = fdIsBest;
    }

    public Integer getFdAgreeNum() {
        return fdAgreeNum;
    }

    public void setFdAgreeNum(Integer fdAgreeNum) {
        this.fdAgreeNum = fdAgreeNum;
    }

    public Date getFdPostTime() {
        return fdPostTime;
    }

    public void setFdPostTime(Date fdPostTime) {
        this.fdPostTime = fdPostTime;
    }

    public Integer getFdCommentNum() {
        return fdCommentNum;
    }

    public void setFdCommentNum(Integer fdCommentNum) {
        this.fdCommentNum = fdCommentNum;
    }

    public KmsAskTopic getFdKmsAskTopic() {
        return this.fdKmsAskTopic;
    }

    public void setFdKmsAskTopic(KmsAskTopic fdKmsAskTopic) {
        this.fdKmsAskTopic = fdKmsAskTopic;
    }

    public SysOrgPerson getFdPoster() {
        return this.fdPoster;
    }

    public void setFdPoster(SysOrgPerson fdPoster) {
        this.fdPoster = fdPoster;
    }

    /**
     * Names KmsAskPostForm as the form the property map below fills.
     */
    public Class getFormClass() {
        return KmsAskPostForm.class;
    }

    /**
     * This field is static, so every reply instance shares one map, and it is built only on the
     * first call.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // On first use, the inherited entries are copied before this class's entries are added, so
        // a key added here replaces a parent entry with the same key. For example, a reply whose
        // topic has docSubject "Setup" gives the form fdKmsAskTopicName "Setup". Later calls skip
        // this block.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("fdKmsAskTopic.fdId", "fdKmsAskTopicId");
            toFormPropertyMap.put("fdKmsAskTopic.docSubject", "fdKmsAskTopicName");
            toFormPropertyMap.put("fdPoster.fdId", "fdPosterId");
            toFormPropertyMap.put("fdPoster.fdName", "fdPosterName");
        }
        return toFormPropertyMap;
    }

    /**
     * Each reply starts with its own empty map for attachment forms. setAttachmentForms swaps in a
     * whole new map rather than merging.
     */
    AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

    public AutoHashMap getAttachmentForms() {
        return autoHashMap;
    }

    public void setAttachmentForms(AutoHashMap autoHashMap) {
        this.autoHashMap = autoHashMap;
    }
}
