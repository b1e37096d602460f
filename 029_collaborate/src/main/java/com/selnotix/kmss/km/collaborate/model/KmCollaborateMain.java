/*
 * Persistent model of a collaboration document. It holds the subject, lazily handled content,
 * source link, reminder and notification settings, status, category, creator and alteror, and the
 * reader list. It declares the attachment, read-log, quartz and notify model interfaces, and keeps
 * per-recipient tracking as a list of KmCollaboratePartnerInfo records. getToFormPropertyMap
 * defines how the framework converter flattens references and the participant list into
 * KmCollaborateMainForm fields.
 */
package com.selnotix.kmss.km.collaborate.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.LastModifiedTimeModel;
import com.selnotix.kmss.km.collaborate.forms.KmCollaborateMainForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * InterceptFieldEnabled is cglib's marker for field interception. fdContent goes through the
 * inherited readLazyField and writeLazyField instead of plain field access.
 */
@SuppressWarnings("serial")
public class KmCollaborateMain extends LastModifiedTimeModel implements
		InterceptFieldEnabled, IAttachment, ISysReadLogAutoSaveModel,
		ISysQuartzModel, ISysNotifyModel {

	/**
	 * Has no initial value, so it is null until a list is set.
	 */
	protected List<SysOrgElement> authAllReaders;

	public List<SysOrgElement> getAuthAllReaders() {
		return this.authAllReaders;
	}

	public void setAuthAllReaders(List<SysOrgElement> authAllReaders) {
		this.authAllReaders = authAllReaders;
	}

	/*
	 * 回复数量
	 */
	private Long docReplyCount = new Long(0);

	/**
	 * The reply count starts at 0 rather than null, so a new document reads as having no replies.
	 */
	public Long getDocReplyCount() {
		return docReplyCount;
	}

	public void setDocReplyCount(Long docReplyCount) {
		this.docReplyCount = docReplyCount;
	}

	/**
	 * 阅读数量
	 */
	private Long docReadCount;

	/**
	 * Unlike docReplyCount, the read count has no initial value and is null until set.
	 */
	public Long getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}

	private String readLogSSeparate = null;

	public String getReadLogSeparate() {
		return readLogSSeparate;
	}

	public void setReadLogSSeparate(String recordSeparate) {
		this.readLogSSeparate = recordSeparate;
	}

	/**
	 * Created with AttachmentDetailsForm.class. There is no setter, so callers always work on the
	 * instance returned by getAttachmentForms.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	/**
	 * 主题
	 */
	protected String docSubject;

	/**
	 * 内容
	 */
	protected String fdContent;
	/**
	 *源主题
	 */
	protected String fdSourceSubject;
	/**
	 * 源URL
	 */
	protected String fdSourceUrl;
	/**
	 * 流程模块名称
	 */
	private String fdModelName;
	/**
	 * 流程模块ID
	 */
	private String fdModelId;
	/**
	 * 流程模块key
	 */
	private String fdKey;
	/**
	 * 是否允许编辑附件(编辑权限才允许编辑)
	 */
	protected Boolean fdEditAtt;
	/**
	 * 通知方式
	 */
	protected String fdNotifyType;
	/**
	 * 是否提醒
	 */
	protected Boolean fdIsReminders;
	/**
	 * 提前天数
	 */
	protected Integer fdRemindersDay;
	/**
	 * 提醒时间
	 */
	protected Date fdRemidersTime;
	/**
	 * 是否传阅人员可回复
	 */
	protected Boolean fdPartnerOperating;
	/**
	 * 是否优先
	 */
	protected Boolean fdIsPriority;
	/**
	 * 是否有附件
	 */
	protected Boolean fdHasAttachment;
	/**
	 * 状态(草稿，已发布，已关闭)
	 */
	protected String docStatus;
	/**
	 * 是否通过pda创建
	 */
	protected Integer fdPdaType;
	/**
	 * 创建时间
	 */
	protected Date docCreateTime;
	/**
	 * 最后修改时间
	 */
	protected Date docAlterTime;
	/**
	 * 协同分类
	 */
	protected KmCollaborateCategory fdCategory;
	/**
	 * 创建者
	 */
	protected SysOrgElement docCreator;
	/**
	 * 修改者
	 */
	protected SysOrgElement docAlteror;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * The value goes through readLazyField with the field name and the current field value. Code
	 * in this class should call this getter rather than reading fdContent directly.
	 */
	public String getFdContent() {
		return (String) readLazyField("fdContent", fdContent);
	}

	/**
	 * Passes both the old and the new content to writeLazyField and stores whatever it returns,
	 * not the argument itself.
	 */
	public void setFdContent(String fdContent) {
		this.fdContent = (String) writeLazyField("fdContent",
				this.fdContent, fdContent);
	}

	public String getFdSourceSubject() {
		return fdSourceSubject;
	}

	public void setFdSourceSubject(String fdSourceSubject) {
		this.fdSourceSubject = fdSourceSubject;
	}

	public String getFdSourceUrl() {
		return fdSourceUrl;
	}

	public void setFdSourceUrl(String fdSourceUrl) {
		this.fdSourceUrl = fdSourceUrl;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public Boolean getFdEditAtt() {
		return fdEditAtt;
	}

	public void setFdEditAtt(Boolean fdEditAtt) {
		this.fdEditAtt = fdEditAtt;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public Boolean getFdIsReminders() {
		return fdIsReminders;
	}

	public void setFdIsReminders(Boolean fdIsReminders) {
		this.fdIsReminders = fdIsReminders;
	}

	public Integer getFdRemindersDay() {
		return fdRemindersDay;
	}

	public void setFdRemindersDay(Integer fdRemindersDay) {
		this.fdRemindersDay = fdRemindersDay;
	}

	public Date getFdRemidersTime() {
		return fdRemidersTime;
	}

	public void setFdRemidersTime(Date fdRemidersTime) {
		this.fdRemidersTime = fdRemidersTime;
	}

	public Boolean getFdPartnerOperating() {
		return fdPartnerOperating;
	}

	public void setFdPartnerOperating(Boolean fdPartnerOperating) {
		this.fdPartnerOperating = fdPartnerOperating;
	}

	public Boolean getFdIsPriority() {
		return fdIsPriority;
	}

	public void setFdIsPriority(Boolean fdIsPriority) {
		this.fdIsPriority = fdIsPriority;
	}

	public Boolean getFdHasAttachment() {
		return fdHasAttachment;
	}

	public void setFdHasAttachment(Boolean fdHasAttachment) {
		this.fdHasAttachment = fdHasAttachment;
	}

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public Integer getFdPdaType() {
		return fdPdaType;
	}

	public void setFdPdaType(Integer fdPdaType) {
		this.fdPdaType = fdPdaType;
	}

	public Date getDocCreateTime() {

		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public KmCollaborateCategory getFdCategory() {
		return fdCategory;
	}

	public void setFdCategory(KmCollaborateCategory fdCategory) {
		this.fdCategory = fdCategory;
	}

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	public SysOrgElement getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgElement docAlteror) {
		this.docAlteror = docAlteror;
	}

	/**
	 * 参与人员
	 */
	protected List participant = new ArrayList();

	/*
	 * 传阅对象信息
	 */
	protected List<KmCollaboratePartnerInfo> partnerInfos;

	/**
	 * participant starts as an empty ArrayList, while partnerInfos starts null. setParticipant can
	 * still replace the list with null, which the converter entry for participant would then
	 * receive.
	 */
	public List getParticipant() {
		return participant;
	}

	public void setParticipant(List participant) {
		this.participant = participant;
	}

	public List<KmCollaboratePartnerInfo> getPartnerInfos() {
		return partnerInfos;
	}

	public void setPartnerInfos(
			List<KmCollaboratePartnerInfo> partnerInfos) {
		this.partnerInfos = partnerInfos;
	}

	/**
	 * 是否仅查看次数
	 */
	protected Boolean fdIsOnlyView;


	public Boolean getFdIsOnlyView() {
		return fdIsOnlyView;
	}

	public void setFdIsOnlyView(Boolean fdIsOnlyView) {
		this.fdIsOnlyView = fdIsOnlyView;
	}

	/**
	 * Sets fdIsOnlyView to false so it is never null on a fresh object. Other Boolean flags such
	 * as fdIsReply and fdIsPriority stay null until set.
	 */
	public KmCollaborateMain() {
		super();
		fdIsOnlyView = new Boolean(false);
	}

	@Override
	public Class getFormClass() {
		return KmCollaborateMainForm.class;
	}

	// 标识该协同是否已读
	public String fdIsLook = "0";

	/****************** 相关字段 ****************/

	//编号
	protected String fdNumber;

	public String getFdNumber() {
		return fdNumber;
	}

	public void setFdNumber(String fdNumber) {
		this.fdNumber = fdNumber;
	}

	
	//是否可回复
	protected Boolean fdIsReply;
	
	public Boolean getFdIsReply() {
		return fdIsReply;
	}

	public void setFdIsReply(Boolean fdIsReply) {
		this.fdIsReply = fdIsReply;
	}
	
	
	
	
	/**
	 * ModelConvert模板
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Built once and cached in the static field. The map starts from the superclass mappings and
	 * adds id and name pairs for category, creator and alteror. For example, docCreator.fdName is
	 * copied to docCreatorName.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("fdCategory.fdId", "fdCategoryId");
			map.put("fdCategory.fdName", "fdCategoryName");
			map.put("docCreator.fdId", "docCreatorId");
			map.put("docCreator.fdName", "docCreatorName");
			map.put("docAlteror.fdId", "docAlterorId");
			map.put("docAlteror.fdName", "docAlterorName");
			// The participant list goes through ModelConvertor_ModelListToString. Each target in
			// "participantIds:participantNames" pairs by position with a source property in
			// "fdId:fdName", so member ids feed participantIds and member names feed
			// participantNames.
			map.put("participant",
					new ModelConvertor_ModelListToString("participantIds:participantNames", "fdId:fdName"));
			// The map is published only after every entry is added, so a thread that sees a
			// non-null value through the volatile field gets the complete map.
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

}
