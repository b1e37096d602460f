/*
 * Carries the fields of one collaboration topic between web requests and the KmCollaborateMain
 * model, mostly as strings, with nested forms for partner info and attachments. reset restores
 * defaults before reuse, filling reminder days and notify type from a KmCollaborateConfig and
 * nulling most other fields. getToModelPropertyMap tells the inherited ExtendForm conversion how
 * id strings become model references and how the nested partner info forms become the model's
 * partnerInfos list. Attachment and read-log handling reach this form through attachmentForms and
 * readLogForm, which the two implemented interfaces expose. The property map is built once and
 * shared by every instance.
 */
package com.selnotix.kmss.km.collaborate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateCategory;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateConfig;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.readlog.forms.ReadLogForm;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * Implements IAttachmentForm and ISysReadLogForm so shared attachment and read-log code can reach
 * the two holders kept further down.
 */
public class KmCollaborateMainForm extends ExtendForm implements
		IAttachmentForm, ISysReadLogForm {

	// 访问权限（人员）
	protected String authReaderIds = null;

	public String getAuthReaderIds() {
		return authReaderIds;
	}

	public void setAuthReaderIds(String authReaderIds) {
		this.authReaderIds = authReaderIds;
	}

	// 访问权限（人员名称）
	protected String authReaderNames = null;

	/**
	 * reset sets this to 10, so the form carries 10 unless a later setter call changes it.
	 */
	protected Integer fdPdaType;

	public String getAuthReaderNames() {
		return authReaderNames;
	}

	public void setAuthReaderNames(String authReaderNames) {
		this.authReaderNames = authReaderNames;
	}

	public Integer getFdPdaType() {
		return fdPdaType;
	}

	public void setFdPdaType(Integer fdPdaType) {
		this.fdPdaType = fdPdaType;
	}

	// 跟帖数
	private Long docReplyCount = null;

	/**
	 * Kept as a Long while docReadCount below is a String; reset clears neither count.
	 */
	public Long getDocReplyCount() {
		return docReplyCount;
	}

	public void setDocReplyCount(Long docReplyCount) {
		this.docReplyCount = docReplyCount;
	}

	private String docReadCount = null;

	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	/**
	 * Created with the form and never replaced, because there is no setter; getReadLogForm hands
	 * out this same object.
	 */
	private ReadLogForm readLogForm = new ReadLogForm();

	@Override
	public ReadLogForm getReadLogForm() {
		return readLogForm;
	}

	/**
	 * 附加属性操作
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	/**
	 * Returns the map itself, so entries added by callers stay with this form; reset leaves the
	 * map in place.
	 */
	@Override
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	public void setAttachmentForms(AutoHashMap attachmentForms) {
		this.attachmentForms = attachmentForms;
	}

	// 沟通主题
	protected String docSubject = null;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	// 沟通内容
	protected String fdContent = null;

	// 预留字段--源主题
	private String fdSourceSubject = null;

	/**
	 * Neither fdSourceUrl nor fdSourceSubject is cleared by reset or given a converter, so both
	 * keep whatever was last set.
	 */
	public String getFdSourceUrl() {
		return fdSourceUrl;
	}

	public void setFdSourceUrl(String fdSourceUrl) {
		this.fdSourceUrl = fdSourceUrl;
	}

	// 预留字段--源URL
	private String fdSourceUrl = null;

	public String getFdSourceSubject() {
		return fdSourceSubject;
	}

	public void setFdSourceSubject(String fdSourceSubject) {
		this.fdSourceSubject = fdSourceSubject;
	}

	// 扩展字段--模块
	private String fdModelId = null;

	/**
	 * Cleared by reset together with fdModelName and fdKey; no converter is registered for any of
	 * the three.
	 */
	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	// 扩展字段--模块
	private String fdModelName = null;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	// 扩展字段--key
	private String fdKey = null;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	// 通知机制
	protected String fdNotifyType = null;

	/**
	 * reset does not null this field; it refills it from the config default, or from the system
	 * admin default when the config default is empty.
	 */
	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	// 允许上传附件
	protected String fdEditAtt = null;

	public String getFdEditAtt() {
		return fdEditAtt;
	}

	public void setFdEditAtt(String fdEditAtt) {
		this.fdEditAtt = fdEditAtt;
	}

	// 是否启用催办（是1，否0）
	protected String fdIsReminders = null;

	public String getFdIsReminders() {
		return fdIsReminders;
	}

	public void setFdIsReminders(String fdIsReminders) {
		this.fdIsReminders = fdIsReminders;
	}

	// 催办天数
	protected String fdRemindersDay = null;

	/**
	 * Held as a String; reset fills it from config.getDefaultDays() rather than clearing it.
	 */
	public String getFdRemindersDay() {
		return fdRemindersDay;
	}

	public void setFdRemindersDay(String fdRemindersDay) {
		this.fdRemindersDay = fdRemindersDay;
	}

	// 沟通后续操作
	protected String fdPartnerOperating = null;

	public String getFdPartnerOperating() {
		return fdPartnerOperating;
	}

	public void setFdPartnerOperating(String fdPartnerOperating) {
		this.fdPartnerOperating = fdPartnerOperating;
	}

	// 是否优先
	protected String fdIsPriority = null;

	public String getFdIsPriority() {
		return fdIsPriority;
	}

	public void setFdIsPriority(String fdIsPriority) {
		this.fdIsPriority = fdIsPriority;
	}

	// 是否有附件
	protected String fdHasAttachment = null;

	public String getFdHasAttachment() {
		return fdHasAttachment;
	}

	public void setFdHasAttachment(String fdHasAttachment) {
		this.fdHasAttachment = fdHasAttachment;
	}

	// 文档状态
	protected String docStatus = null;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	// 创建时间
	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	// 更新时间
	protected String docAlterTime = null;

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	// fdCategory
	protected String fdCategoryId = null;

	/**
	 * Converted to the model's fdCategory as a KmCollaborateCategory reference; fdCategoryName
	 * below has no converter.
	 */
	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	protected String fdCategoryName = null;

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	// docCreator
	protected String docCreatorId = null;

	/**
	 * docCreatorId and docAlterorId each become a SysOrgElement reference on the model, docCreator
	 * and docAlteror; their name fields have no converter.
	 */
	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	protected String docCreatorName = null;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	// docAlteror
	protected String docAlterorId = null;

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	protected String docAlterorName = null;

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	// participant
	protected String participantIds = null;

	/**
	 * Turned into the model's participant list of SysOrgElement; participantNames has no
	 * converter.
	 */
	public String getParticipantIds() {
		return participantIds;
	}

	public void setParticipantIds(String participantIds) {
		this.participantIds = participantIds;
	}

	protected String participantNames = null;

	public String getParticipantNames() {
		return participantNames;
	}

	public void setParticipantNames(String participantNames) {
		this.participantNames = participantNames;
	}

	/**
	 * Starts false for a new form, but reset does not touch it, so a reused form keeps its last
	 * value.
	 */
	protected Boolean fdIsOnlyView = new Boolean(false);

	public Boolean getFdIsOnlyView() {
		return fdIsOnlyView;
	}

	public void setFdIsOnlyView(Boolean fdIsOnlyView) {
		this.fdIsOnlyView = fdIsOnlyView;
	}

	/**
	 * Not cleared by reset.
	 */
	private String fdNumber = null;

	public String getFdNumber() {
		return fdNumber;
	}

	public void setFdNumber(String fdNumber) {
		this.fdNumber = fdNumber;
	}

	// 是否允许回复
	protected Boolean fdIsReply = new Boolean(true);

	/**
	 * Starts true, and reset sets it back to true by autoboxing, so a reset form allows replies by
	 * default.
	 */
	public Boolean getFdIsReply() {
		return fdIsReply;
	}

	public void setFdIsReply(Boolean fdIsReply) {
		this.fdIsReply = fdIsReply;
	}

	// fdPartnerInfos
	protected AutoArrayList partnerInfoForms = new AutoArrayList(
			KmCollaboratePartnerInfoForm.class);

	/**
	 * Returns the list itself; its elements are KmCollaboratePartnerInfoForm, the class given to
	 * AutoArrayList, and the property map turns them into the model's partnerInfos.
	 */
	public AutoArrayList getPartnerInfoForms() {
		return partnerInfoForms;
	}

	public void setPartnerInfoForms(AutoArrayList partnerInfoForms) {
		this.partnerInfoForms = partnerInfoForms;
	}

	/**
	 * Config-driven defaults are set first, then the listed fields are cleared, and super.reset
	 * runs last. Fields not named here, such as authReaderIds or fdNumber, are left as they are by
	 * this method.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		KmCollaborateConfig config = null;
		// Any exception from building or reading the config is ignored, so fdRemindersDay and
		// fdNotifyType keep their previous values while the clearing below still runs.
		try {
			config = new KmCollaborateConfig();
			fdRemindersDay = config.getDefaultDays();
			// Example: if StringUtil.isNull reports the config's default notify type as missing,
			// the value comes from getSysAdmindoDefaultNotifyType(); otherwise the config's own
			// default is used.
			fdNotifyType = StringUtil.isNull(config.getDefaultNotifyType()) ? config
					.getSysAdmindoDefaultNotifyType() : config
					.getDefaultNotifyType();
		} catch (Exception e) {
		}

		this.docSubject = null;
		this.fdContent = null;
		this.fdIsReminders = null;
		this.fdEditAtt = null;
		this.fdPartnerOperating = null;
		this.fdIsPriority = null;
		this.fdHasAttachment = null;
		this.docStatus = null;
		this.docCreateTime = null;
		this.docAlterTime = null;
		this.fdCategoryId = null;
		this.fdCategoryName = null;
		this.docCreatorId = null;
		this.docCreatorName = null;
		this.docAlterorId = null;
		this.docAlterorName = null;
		this.participantIds = null;
		this.participantNames = null;
		this.fdModelId = null;
		this.fdModelName = null;
		this.fdKey = null;
		// A new list rather than a cleared one, so a list handed out earlier by
		// getPartnerInfoForms keeps its elements but is no longer this form's list.
		this.partnerInfoForms = new AutoArrayList(
				KmCollaboratePartnerInfoForm.class);
		this.fdPdaType = 10;
		this.fdIsReply = true;
		super.reset(mapping, request);
	}

	/**
	 * Names KmCollaborateMain as the model this form is paired with.
	 */
	public Class getModelClass() {
		return KmCollaborateMain.class;
	}

	/**
	 * Shared by every instance and built on first use; volatile ensures a thread reading a
	 * non-null value sees the fully filled map.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Two threads may both find it null and each build a map, but both maps are built from the
		// same entries.
		if (toModelPropertyMap == null) {
			// This local shadows the static field, so the map is filled completely before the
			// assignment at the end of the block publishes it.
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			// Parent entries go in first, so any later put with the same key replaces the parent's
			// converter.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap
					.put(
							"fdCategoryId",
							new FormConvertor_IDToModel("fdCategory",
									KmCollaborateCategory.class));
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator",
							SysOrgElement.class));
			toModelPropertyMap.put("docAlterorId",
					new FormConvertor_IDToModel("docAlteror",
							SysOrgElement.class));
			toModelPropertyMap.put("participantIds",
					new FormConvertor_IDsToModelList("participant",
							SysOrgElement.class));
			// The nested partner info forms become the model's partnerInfos list;
			// fdCommunicationMain, passed as the second argument, is the same model property
			// KmCollaboratePartnerInfoForm maps its topic id to.
			toModelPropertyMap
					.put(
							"partnerInfoForms",
							new FormConvertor_FormListToModelList("partnerInfos",
									"fdCommunicationMain"));
			toModelPropertyMap.put("authReaderIds",
					new FormConvertor_IDsToModelList("authAllReaders",
							SysOrgElement.class));
			KmCollaborateMainForm.toModelPropertyMap = toModelPropertyMap;
		}
		// Outside the if block the local is out of scope, so this name refers to the static field
		// again.
		return toModelPropertyMap;
	}
}
