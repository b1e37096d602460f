/*
 * Carries a meeting summary between web requests and the KmMeetingSummary model, with every value
 * held as a String. getToModelPropertyMap builds, once per class, a map that tells the conversion
 * layer which id fields become loaded model objects or model lists. reset clears most fields and
 * swaps in a new workflow business form before the parent reset runs. Attachment, workflow,
 * circulation, read-log, evaluation and introduce sub-forms are created with each instance and
 * handed out through getters that match the interfaces the class implements.
 */
package com.selnotix.kmss.km.meeting.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingSummary;
import com.selnotix.kmss.km.meeting.model.KmMeetingTemplate;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfo;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.circulation.forms.CirculationForm;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationForm;
import com.selnotix.kmss.sys.evaluation.forms.EvaluationForm;
import com.selnotix.kmss.sys.evaluation.interfaces.ISysEvaluationForm;
import com.selnotix.kmss.sys.introduce.forms.IntroduceForm;
import com.selnotix.kmss.sys.introduce.interfaces.ISysIntroduceForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.readlog.forms.ReadLogForm;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogForm;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoHashMap;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * The sub-form getters below return the same object on every call. Callers fill those objects in
 * place rather than receiving copies.
 */
public class KmMeetingSummaryForm extends ExtendAuthForm implements
		IAttachmentForm, ISysWfMainForm, ISysCirculationForm, ISysReadLogForm, ISysEvaluationForm, ISysIntroduceForm {
	/**
	 * The creator and creation time are kept as plain strings. They have no converter entry here,
	 * so any conversion of them comes from the parent map.
	 */
	private String docCreatorId = null;

	private String docCreatorName = null;

	private String docCreateTime = null;

	private String docSubject = null;

	private String fdTemplateId = null;

	private String fdTemplateName = null;

	private String docStatus = null;

	/**
	 * The plan date and time fields and the actual hold date and time fields are separate strings.
	 * No code here relates or parses them.
	 */
	private String fdPlanHoldDate = null;
	
	private String fdPlanHoldTime = null;

	private String fdHoldDate = null;

	private String fdHoldTime = null;

	/**
	 * Only the id is converted, to the fdEmcee property as a SysOrgElement. fdEmceeName has no
	 * converter entry here and only travels with the form.
	 */
	private String fdEmceeId = null;

	private String fdEmceeName = null;

	private String fdHostId = null;

	private String fdHostName = null;

	private String fdPlanOtherHoldPlace = null;
	
	private String fdOtherHoldPlace = null;

	private String fdOtherEmcee = null;

	private String fdOtherHost = null;

	private String fdOtherAttendPerson = null;

	private String fdOtherActualAttend = null;

	private String fdNotifyType = null;

	/**
	 * fdOtherReaderIds goes through the list converter into fdOtherReaders. The matching names
	 * string is not converted here.
	 */
	private String fdOtherReaderIds = null;

	private String fdOtherReaderNames = null;

	private String fdPlanHoldPlaceId = null;

	private String fdPlanHoldPlaceName = null;

	private String fdHoldPlaceId = null;

	private String fdHoldPlaceName = null;

	private String docContent = null;

	private String fdMainId = null;

	private String fdMainName = null;

	private String fdMeetingTemplateId = null;

	private String fdMeetingTemplateName = null;

	/**
	 * Each of the three Ids strings below is turned into a list of SysOrgElement by
	 * FormConvertor_IDsToModelList. The ids format is whatever that converter accepts.
	 */
	private String fdSummaryAttendIds = null;

	private String fdSummaryAttendNames = null;

	private String fdSummaryActualIds = null;

	private String fdSummaryActualNames = null;

	private String fdSummaryCopyToIds = null;

	private String fdSummaryCopyToNames = null;
	
	//相关信息
	protected IntroduceForm introduceForm = new IntroduceForm();
	/**
	 * Returns the introduce sub-form created with this instance. reset does not replace it.
	 */
	public IntroduceForm getIntroduceForm() {
		return introduceForm;
	}

	// 自定义转换器
	private static FormToModelPropertyMap formToModelPropertyMap = null;

	/**
	 * Builds the form-to-model map lazily and caches it in a static field. Every instance
	 * therefore shares one map, built on the first call.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Locks on the class because the map is static. The field is assigned before it is filled,
		// so the check and the filling must stay under the lock; otherwise another thread could
		// return a half-filled map.
		synchronized (KmMeetingSummaryForm.class) {
		if (formToModelPropertyMap == null) {
			formToModelPropertyMap = new FormToModelPropertyMap();
			// The parent entries are copied first. Any key put afterwards replaces a parent entry
			// with the same key.
			formToModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The form key and the model property name differ. For example, fdMeetingTemplateId is
			// read from the form, and the loaded KmMeetingTemplate is set on fdMeetingTemplate.
			// fdTemplateId gets no entry here.
			formToModelPropertyMap.put("fdMeetingTemplateId",
					new FormConvertor_IDToModel("fdMeetingTemplate",
							KmMeetingTemplate.class));
			// fdMainId maps to the model property fdMeetingMain, not fdMain. The second argument
			// names the model class to load by id.
			formToModelPropertyMap.put("fdMainId",
					new FormConvertor_IDToModel("fdMeetingMain",
							KmMeetingMain.class));
			formToModelPropertyMap.put("fdEmceeId",
					new FormConvertor_IDToModel("fdEmcee", SysOrgElement.class));
			formToModelPropertyMap.put("fdHostId",
					new FormConvertor_IDToModel("fdHost", SysOrgElement.class));
			// List converters turn one ids string into a list of SysOrgElement. For example,
			// fdSummaryAttendIds fills fdSummaryAttends.
			formToModelPropertyMap.put("fdSummaryAttendIds",
					new FormConvertor_IDsToModelList("fdSummaryAttends",
							SysOrgElement.class));
			// The planned and actual places are both loaded as KmMeetingresInfo, into separate
			// model properties.
			formToModelPropertyMap.put("fdPlanHoldPlaceId", new FormConvertor_IDToModel(
					"fdPlanHoldPlace", KmMeetingresInfo.class));
			formToModelPropertyMap.put("fdHoldPlaceId", new FormConvertor_IDToModel(
					"fdHoldPlace", KmMeetingresInfo.class));
			formToModelPropertyMap.put("fdSummaryActualIds",
					new FormConvertor_IDsToModelList("fdSummaryActuals",
							SysOrgElement.class));
			formToModelPropertyMap.put("fdSummaryCopyToIds",
					new FormConvertor_IDsToModelList("fdSummaryCopyTos",
							SysOrgElement.class));
			formToModelPropertyMap.put("fdOtherReaderIds",
					new FormConvertor_IDsToModelList("fdOtherReaders",
							SysOrgElement.class));
		}
		}
		return formToModelPropertyMap;
	}

	/**
	 * 消息通知
	 * 
	 * @return
	 */
	public String getFdNotifyType() {
		return fdNotifyType;
	}

	/**
	 * 消息通知
	 * 
	 * @param fdNotifyType
	 */
	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {

		this.fdTemplateId = fdTemplateId;
	}

	/**
	 * Overrides the parent's docStatus accessors so the value is kept in this class's own field.
	 */
	@Override
	public String getDocStatus() {
		return docStatus;
	}

	@Override
	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public String getFdHoldDate() {
		return fdHoldDate;
	}

	public void setFdHoldDate(String fdHoldDate) {
		this.fdHoldDate = fdHoldDate;
	}

	public String getFdHoldTime() {
		return fdHoldTime;
	}

	public void setFdHoldTime(String fdHoldTime) {
		this.fdHoldTime = fdHoldTime;
	}

	public String getFdOtherAttendPerson() {
		return fdOtherAttendPerson;
	}

	public void setFdOtherAttendPerson(String fdOtherAttendPerson) {
		this.fdOtherAttendPerson = fdOtherAttendPerson;
	}

	public String getFdOtherActualAttend() {
		return fdOtherActualAttend;
	}

	public void setFdOtherActualAttend(String fdOtherActualAttend) {
		this.fdOtherActualAttend = fdOtherActualAttend;
	}

	public String getFdSummaryCopyToIds() {
		return fdSummaryCopyToIds;
	}

	public void setFdSummaryCopyToIds(String fdSummaryCopyToIds) {
		this.fdSummaryCopyToIds = fdSummaryCopyToIds;
	}

	public String getFdSummaryCopyToNames() {
		return fdSummaryCopyToNames;
	}

	public void setFdSummaryCopyToNames(String fdSummaryCopyToNames) {
		this.fdSummaryCopyToNames = fdSummaryCopyToNames;
	}

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	/**
	 * Clears the summary fields before request values are bound. fdNotifyType,
	 * fdMeetingTemplateId, fdMeetingTemplateName and docReadCount are not cleared here, so they
	 * keep their values unless the request sets them.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.docCreatorId = null;
		this.docCreatorName = null;
		this.docCreateTime = null;
		this.docSubject = null;
		this.fdTemplateId = null;
		this.fdTemplateName = null;
		this.docStatus = null;
		this.fdHoldDate = null;
		this.fdPlanHoldDate = null;
		this.fdHoldTime = null;
		this.fdPlanHoldTime = null;
		this.fdEmceeId = null;
		this.fdEmceeName = null;
		this.fdOtherEmcee = null;
		this.fdHostId = null;
		this.fdHostName = null;
		this.fdOtherHost = null;
		this.fdOtherAttendPerson = null;
		this.fdOtherActualAttend = null;
		this.fdHoldPlaceId = null;
		this.fdHoldPlaceName = null;
		this.fdPlanHoldPlaceId = null;
		this.fdPlanHoldPlaceName = null;
		this.docContent = null;
		this.fdMainId = null;
		this.fdMainName = null;
		this.fdOtherHoldPlace = null;
		this.fdPlanOtherHoldPlace = null;
		this.fdOtherReaderIds = null;
		this.fdOtherReaderNames = null;
		this.fdSummaryCopyToIds = null;
		this.fdSummaryCopyToNames = null;
		this.fdSummaryAttendIds = null;
		this.fdSummaryAttendNames = null;
		this.fdSummaryActualIds = null;
		this.fdSummaryActualNames = null;
		// A new SysWfBusinessForm is created so that workflow values bound on an earlier request
		// do not carry over. It is replaced before super.reset runs.
		sysWfBusinessForm = new SysWfBusinessForm();
		super.reset(mapping, request);
	}

	/**
	 * Names the model class that this form converts to and from.
	 */
	public Class getModelClass() {
		return KmMeetingSummary.class;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getFdEmceeId() {
		return fdEmceeId;
	}

	public void setFdEmceeId(String fdEmceeId) {
		this.fdEmceeId = fdEmceeId;
	}

	public String getFdEmceeName() {
		return fdEmceeName;
	}

	public void setFdEmceeName(String fdEmceeName) {
		this.fdEmceeName = fdEmceeName;
	}

	public String getFdHostId() {
		return fdHostId;
	}

	public void setFdHostId(String fdHostId) {
		this.fdHostId = fdHostId;
	}

	public String getFdHostName() {
		return fdHostName;
	}

	public void setFdHostName(String fdHostName) {
		this.fdHostName = fdHostName;
	}

	public String getFdHoldPlaceId() {
		return fdHoldPlaceId;
	}

	public void setFdHoldPlaceId(String fdHoldPlaceId) {
		this.fdHoldPlaceId = fdHoldPlaceId;
	}

	public String getFdHoldPlaceName() {
		return fdHoldPlaceName;
	}

	public void setFdHoldPlaceName(String fdHoldPlaceName) {
		this.fdHoldPlaceName = fdHoldPlaceName;
	}

	public String getFdMainName() {
		return fdMainName;
	}

	public void setFdMainName(String fdMainName) {
		this.fdMainName = fdMainName;
	}

	public String getFdOtherEmcee() {
		return fdOtherEmcee;
	}

	public void setFdOtherEmcee(String fdOtherEmcee) {
		this.fdOtherEmcee = fdOtherEmcee;
	}

	public String getFdOtherHost() {
		return fdOtherHost;
	}

	public void setFdOtherHost(String fdOtherHost) {
		this.fdOtherHost = fdOtherHost;
	}

	public String getFdTemplateName() {
		return fdTemplateName;
	}

	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public String getFdMeetingTemplateId() {
		return fdMeetingTemplateId;
	}

	public void setFdMeetingTemplateId(String fdMeetingTemplateId) {
		this.fdMeetingTemplateId = fdMeetingTemplateId;
	}

	public String getFdMeetingTemplateName() {
		return fdMeetingTemplateName;
	}

	public void setFdMeetingTemplateName(String fdMeetingTemplateName) {
		this.fdMeetingTemplateName = fdMeetingTemplateName;
	}

	public String getFdSummaryAttendIds() {
		return fdSummaryAttendIds;
	}

	public void setFdSummaryAttendIds(String fdSummaryAttendIds) {
		this.fdSummaryAttendIds = fdSummaryAttendIds;
	}

	public String getFdSummaryAttendNames() {
		return fdSummaryAttendNames;
	}

	public void setFdSummaryAttendNames(String fdSummaryAttendNames) {
		this.fdSummaryAttendNames = fdSummaryAttendNames;
	}

	public String getFdSummaryActualIds() {
		return fdSummaryActualIds;
	}

	public void setFdSummaryActualIds(String fdSummaryActualIds) {
		this.fdSummaryActualIds = fdSummaryActualIds;
	}

	public String getFdSummaryActualNames() {
		return fdSummaryActualNames;
	}

	public void setFdSummaryActualNames(String fdSummaryActualNames) {
		this.fdSummaryActualNames = fdSummaryActualNames;
	}

	public String getFdOtherHoldPlace() {
		return fdOtherHoldPlace;
	}

	public void setFdOtherHoldPlace(String fdOtherHoldPlace) {
		this.fdOtherHoldPlace = fdOtherHoldPlace;
	}

	public String getFdOtherReaderIds() {
		return fdOtherReaderIds;
	}

	public void setFdOtherReaderIds(String fdOtherReaderIds) {
		this.fdOtherReaderIds = fdOtherReaderIds;
	}

	public String getFdOtherReaderNames() {
		return fdOtherReaderNames;
	}

	public void setFdOtherReaderNames(String fdOtherReaderNames) {
		this.fdOtherReaderNames = fdOtherReaderNames;
	}

	/**
	 * 附件表单列表
	 */
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	/**
	 * Returns the one attachment map created with this instance. It is built with
	 * AttachmentDetailsForm.class as its value type.
	 */
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	/**
	 * 流程
	 */
	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	/**
	 * Returns the current workflow business form. reset and the setter both replace it, so do not
	 * hold a reference across a reset.
	 */
	public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}

	/**
	 * Replaces the workflow business form outright. The new object is what the next
	 * getSysWfBusinessForm call returns.
	 */
	public void setSysWfBusinessForm(SysWfBusinessForm sysWfBusinessForm) {
		this.sysWfBusinessForm = sysWfBusinessForm;
	}

	public String getFdPlanHoldDate() {
		return fdPlanHoldDate;
	}

	public void setFdPlanHoldDate(String fdPlanHoldDate) {
		this.fdPlanHoldDate = fdPlanHoldDate;
	}

	public String getFdPlanHoldTime() {
		return fdPlanHoldTime;
	}

	public void setFdPlanHoldTime(String fdPlanHoldTime) {
		this.fdPlanHoldTime = fdPlanHoldTime;
	}

	public String getFdPlanOtherHoldPlace() {
		return fdPlanOtherHoldPlace;
	}

	public void setFdPlanOtherHoldPlace(String fdPlanOtherHoldPlace) {
		this.fdPlanOtherHoldPlace = fdPlanOtherHoldPlace;
	}

	public String getFdPlanHoldPlaceId() {
		return fdPlanHoldPlaceId;
	}

	public void setFdPlanHoldPlaceId(String fdPlanHoldPlaceId) {
		this.fdPlanHoldPlaceId = fdPlanHoldPlaceId;
	}

	public String getFdPlanHoldPlaceName() {
		return fdPlanHoldPlaceName;
	}

	public void setFdPlanHoldPlaceName(String fdPlanHoldPlaceName) {
		this.fdPlanHoldPlaceName = fdPlanHoldPlaceName;
	}

	/**
	 * 传阅机制
	 */
	public CirculationForm circulationForm = new CirculationForm();

	/**
	 * Returns the same object as the public circulationForm field, so changes made through either
	 * are shared.
	 */
	public CirculationForm getCirculationForm() {
		return this.circulationForm;
	}

	/**************** ASSOCIATION begin ****************/
	private String docReadCount = null;

	/**
	 * The read count is held as a String. reset does not clear it.
	 */
	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	private ReadLogForm readLogForm = new ReadLogForm();

	/**
	 * Returns the read-log sub-form created with this instance. No setter is shown, so the object
	 * is never replaced.
	 */
	public ReadLogForm getReadLogForm() {
		return readLogForm;
	}

	protected EvaluationForm evaluationForm = new EvaluationForm();
	/**
	 * Returns the evaluation sub-form created with this instance. reset does not replace it.
	 */
	public EvaluationForm getEvaluationForm() {
		return evaluationForm;
	}
	/**************** ASSOCIATION end **************/
}
