/*
 * Holds one question topic: its subject, reward score, content, status, asker and last follow-up
 * person, category, pinning details, reply count and reply list, tag record, read count and time
 * stamps. As in KmsAskPost, the content goes through readLazyField and writeLazyField, and
 * attachments sit in an AutoHashMap of AttachmentDetailsForm. getToFormPropertyMap builds a single
 * shared static map. That map flattens the creator, poster, last poster and category into id and
 * name form properties, and turns the reply list into form objects. recalculateFields stamps the
 * last-modified time that getFdLastModifiedTime reports.
 */
package com.selnotix.kmss.kms.ask.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.common.model.ILastModifiedTimeModel;
import com.selnotix.kmss.kms.ask.forms.KmsAskTopicForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagMainModel;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class KmsAskTopic extends BaseCreateInfoModel implements IAttachment, ISysNotifyModel, ISysTagMainModel,ISysReadLogAutoSaveModel,
    ILastModifiedTimeModel, InterceptFieldEnabled {

    /**
     * 主题
     */
    protected String docSubject;

    /**
     * 悬赏积分
     */
    protected Integer fdScore;

    /**
     * 创建时间
     */
    protected Date docCreateTime;

    /**
     * 移交时间
     */
    protected Date fdIntroduceTime;

    /**
     * 回复时间
     */
    protected Date fdPostTime;

    /**
     * 最后回复时间
     */
    protected Date fdLastPostTime;

    /**
     * 结束时间
     */
    protected Date fdEndTime;

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public Integer getFdScore() {
        return fdScore;
    }

    public void setFdScore(Integer fdScore) {
        this.fdScore = fdScore;
    }

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public Date getFdIntroduceTime() {
        return fdIntroduceTime;
    }

    public void setFdIntroduceTime(Date fdIntroduceTime) {
        this.fdIntroduceTime = fdIntroduceTime;
    }

    public Date getFdPostTime() {
        return fdPostTime;
    }

    public void setFdPostTime(Date fdPostTime) {
        this.fdPostTime = fdPostTime;
    }

    public Date getFdLastPostTime() {
        return fdLastPostTime;
    }

    public void setFdLastPostTime(Date fdLastPostTime) {
        this.fdLastPostTime = fdLastPostTime;
    }

    public Date getFdEndTime() {
        return fdEndTime;
    }

    public void setFdEndTime(Date fdEndTime) {
        this.fdEndTime = fdEndTime;
    }

    /**
     * 回复数量
     */
    protected Integer fdReplyCount = new Integer(0);

    /**
     * 提问状态
     */
    protected Integer fdStatus;

    /**
     * This field is reached only through the lazy-field accessors below. Reading this.docContent
     * directly skips readLazyField.
     */
    protected String docContent;

    /**
     * 回复人类型
     */
    protected Integer fdPosterType;

    /**
     * 提问人
     */
    protected SysOrgPerson fdPoster;

    /**
     * 最后跟进人
     */
    protected SysOrgElement fdLastPoster;

    /**
     * 所属分类
     */
    protected KmsAskCategory fdKmsAskCategory;

    /**
     * 是否置顶
     */
    protected Boolean docIsIndexTop;

    /**
     * 置顶时间
     */
    protected Date fdSetTopTime;

    /**
     * 置顶级别
     */
    protected String fdSetTopLevel;

    /**
     * 置顶原因
     */
    protected String fdSetTopReason;

    // 置顶的分类ID
    protected String fdTopCategoryId;

    // 接受到的提问人的元素ID
    protected String fdPosterTypeListIds;

    // 回复列表
    protected List<KmsAskPost> fdKmsAskPostList;

    // 组ID
    protected String fdGroupId;

    /**
     * The field starts at 0 rather than null, so a new topic reports zero replies before anything
     * sets it. fdScore, fdStatus and the other Integer fields start as null.
     */
    public Integer getFdReplyCount() {
        return fdReplyCount;
    }

    public void setFdReplyCount(Integer fdReplyCount) {
        this.fdReplyCount = fdReplyCount;
    }

    public Integer getFdStatus() {
        return fdStatus;
    }

    public void setFdStatus(Integer fdStatus) {
        this.fdStatus = fdStatus;
    }

    /**
     * Returns what readLazyField yields for the literal name "docContent" and the held value. The
     * setter stores the result of writeLazyField under the same name string.
     */
    public String getDocContent() {
        return (String) readLazyField("docContent", this.docContent);
    }

    public void setDocContent(String docContent) {
        this.docContent = (String) writeLazyField("docContent", this.docContent, docContent);
    }

    public Integer getFdPosterType() {
        return fdPosterType;
    }

    public void setFdPosterType(Integer fdPosterType) {
        this.fdPosterType = fdPosterType;
    }

    public SysOrgPerson getFdPoster() {
        return fdPoster;
    }

    public void setFdPoster(SysOrgPerson fdPoster) {
        this.fdPoster = fdPoster;
    }

    public SysOrgElement getFdLastPoster() {
        return fdLastPoster;
    }

    public void setFdLastPoster(SysOrgElement fdLastPoster) {
        this.fdLastPoster = fdLastPoster;
    }

    public KmsAskCategory getFdKmsAskCategory() {
        return fdKmsAskCategory;
    }

    public void setFdKmsAskCategory(KmsAskCategory fdKmsAskCategory) {
        this.fdKmsAskCategory = fdKmsAskCategory;
    }

    public Boolean getDocIsIndexTop() {
        return docIsIndexTop;
    }

    public void setDocIsIndexTop(Boolean docIsIndexTop) {
        this.docIsIndexTop = docIsIndexTop;
    }

    public Date getFdSetTopTime() {
        return fdSetTopTime;
    }

    public void setFdSetTopTime(Date fdSetTopTime) {
        this.fdSetTopTime = fdSetTopTime;
    }

    public String getFdSetTopLevel() {
        return fdSetTopLevel;
    }

    public void setFdSetTopLevel(String fdSetTopLevel) {
        this.fdSetTopLevel = fdSetTopLevel;
    }

    public String getFdSetTopReason() {
        return fdSetTopReason;
    }

    public void setFdSetTopReason(String fdSetTopReason) {
        this.fdSetTopReason = fdSetTopReason;
    }

    public String getFdTopCategoryId() {
        return fdTopCategoryId;
    }

    public void setFdTopCategoryId(String fdTopCategoryId) {
        this.fdTopCategoryId = fdTopCategoryId;
    }

    public String getFdPosterTypeListIds() {
        return fdPosterTypeListIds;
    }

    public void setFdPosterTypeListIds(String fdPosterTypeListIds) {
        this.fdPosterTypeListIds = fdPosterTypeListIds;
    }

    public List<KmsAskPost> getFdKmsAskPostList() {
        return fdKmsAskPostList;
    }

    public void setFdKmsAskPostList(List<KmsAskPost> fdKmsAskPostList) {
        this.fdKmsAskPostList = fdKmsAskPostList;
    }

    public String getFdGroupId() {
        return fdGroupId;
    }

    public void setFdGroupId(String fdGroupId) {
        this.fdGroupId = fdGroupId;
    }

    public Class getFormClass() {
        return KmsAskTopicForm.class;
    }

    /**
     * This field is static, so one map is shared by every topic instance and filled only by the
     * first call.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // On first use, the inherited entries are copied and then this class's entries are added,
        // so a key put here that the parent already had gets this class's target. For example, a
        // topic whose fdPoster has fdId "p1" feeds "p1" into the form's fdPosterId. Later calls
        // skip this block and return the same map.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
            toFormPropertyMap.put("fdPoster.fdId", "fdPosterId");
            toFormPropertyMap.put("fdPoster.fdName", "fdPosterName");
            toFormPropertyMap.put("fdLastPoster.fdId", "fdLastPosterId");
            toFormPropertyMap.put("fdLastPoster.fdName", "fdLastPosterName");
            toFormPropertyMap.put("fdKmsAskCategory.fdId", "fdKmsAskCategoryId");
            // This entry maps to a converter object instead of a property name. It turns the
            // fdKmsAskPostList models into a form list stored under fdKmsAskPostListForms, while
            // every other entry here maps a nested path to a flat form property.
            toFormPropertyMap.put("fdKmsAskPostList", new ModelConvertor_ModelListToFormList("fdKmsAskPostListForms"));
            toFormPropertyMap.put("fdKmsAskCategory.fdName", "fdKmsAskCategoryName");
        }
        return toFormPropertyMap;
    }

    /**
     * Each topic gets its own attachment map whose entries are AttachmentDetailsForm. Unlike
     * KmsAskPost, this class declares no setter for it.
     */
    AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

    public AutoHashMap getAttachmentForms() {
        return autoHashMap;
    }

    /**
     * This starts as null, so a topic never given a tag record returns null from getSysTagMain.
     */
    private SysTagMain sysTagMain = null;
    protected String docStatus;

    public SysTagMain getSysTagMain() {
        return sysTagMain;
    }

    public void setSysTagMain(SysTagMain sysTagMain) {
        this.sysTagMain = sysTagMain;
    }

    public String getDocStatus() {
        return docStatus;
    }

    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
    }

    protected Boolean fdIsLimit;

    public Boolean getFdIsLimit() {
        return fdIsLimit;
    }

    public void setFdIsLimit(Boolean fdIsLimit) {
        this.fdIsLimit = fdIsLimit;
    }
    /**
     * This has no default, unlike fdReplyCount, so a topic whose read count was never set returns
     * null rather than zero.
     */
    private Long docReadCount;
    public Long getDocReadCount() {
        return docReadCount;
    }

    public void setDocReadCount(Long docReadCount) {
        this.docReadCount = docReadCount;
    }

    // 阅读分隔符
    private String readLogSSeparate = null;

    public String getReadLogSeparate() {
        return readLogSSeparate;
    }

    public void setReadLogSSeparate(String readLogSSeparate) {
        this.readLogSSeparate = readLogSSeparate;
    }

    // 最后修改时间
    protected Date fdLastModifiedTime = null;

    /**
     * Returns the time last stamped by recalculateFields or set directly, or null if neither has
     * happened.
     */
    public Date getFdLastModifiedTime() {
        return fdLastModifiedTime;
    }

    public void setFdLastModifiedTime(Date fdLastModifiedTime) {
        this.fdLastModifiedTime = fdLastModifiedTime;
    }


    /**
     * Runs the inherited recalculation first, then overwrites fdLastModifiedTime with the current
     * time. Any value given earlier through setFdLastModifiedTime therefore does not survive a
     * recalculation.
     */
    @Override
    public void recalculateFields() {
        super.recalculateFields();
        setFdLastModifiedTime(new Date());
    }

    /**
     * This is a plain Integer with no default, and nothing in this class reads or interprets its
     * value beyond the getter.
     */
    private Integer fdPostFrom;

    /**
     * 回复来源
     */
    public Integer getFdPostFrom() {
        return this.fdPostFrom;
    }

    /**
     * 回复来源
     */
    public void setFdPostFrom(Integer fdPostFrom) {
        this.fdPostFrom = fdPostFrom;
    }
}
