/*
 * Models a meeting summary document with planned and actual hold date, time and place, emcee and
 * host, attendee, present, copy-to and extra-reader lists, content, template and the source
 * KmMeetingMain. Through its interfaces it joins workflow, attachments, circulation, read logs,
 * evaluation and introduction. For these it keeps a SysWfBusinessModel, an attachment map, and the
 * separate strings and read count. getToFormPropertyMap builds one class-wide mapping to
 * KmMeetingSummaryForm fields and turns each person list into paired id and name fields.
 * recalculateReaderField widens the readers only once the status code starts at '3' or above.
 */
package com.selnotix.kmss.km.meeting.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.meeting.forms.KmMeetingSummaryForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.evaluation.interfaces.ISysEvaluationModel;
import com.selnotix.kmss.sys.introduce.interfaces.ISysIntroduceModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 会议纪要
 */
public class KmMeetingSummary extends ExtendAuthModel implements IAttachment,
		ISysWfMainModel, InterceptFieldEnabled,ISysCirculationModel,ISysReadLogAutoSaveModel,ISysEvaluationModel,ISysIntroduceModel {

	/**
	 * 标题
	 */
	protected String docSubject;

	/**
	 * 状态
	 */
	protected String docStatus;

	/**
	 * 实际召开时间
	 */
	protected Date fdHoldDate;

	/**
	 * 时刻
	 */
	protected Date fdHoldTime;

	/**
	 *主持人--其他
	 */
	protected String fdOtherEmcee;

	/**
	 * The fdOther* strings are text values kept next to the organisation-element fields; these
	 * accessors only read or store them.
	 */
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

	/**
	 * Starts as an empty list; recalculateReaderField merges it, and the form mapping splits it
	 * into fdOtherReaderIds and fdOtherReaderNames.
	 */
	protected List fdOtherReaders = new ArrayList();

	/**
	 *参会人--其他
	 */
	protected String fdOtherAttendPerson;

	/**
	 *实到人--其他
	 */
	protected String fdOtherActualAttend;

	/**
	 *主持人--其他
	 */
	protected String fdOtherHost;

	/**
	 * Planned place and planned text place, kept apart from the actual fdHoldPlace and
	 * fdOtherHoldPlace.
	 */
	protected KmMeetingresInfo fdPlanHoldPlace;
	protected String fdPlanOtherHoldPlace;

	/**
	 *实际会议地点
	 */
	protected KmMeetingresInfo fdHoldPlace;

	/**
	 *其它会议地点
	 */
	protected String fdOtherHoldPlace;

	/**
	 * 内容
	 */
	protected String docContent;

	/**
	 * 主持人
	 */
	protected SysOrgElement fdEmcee = null;

	/**
	 * 参会
	 */
	protected List fdSummaryAttends = new ArrayList();
	/**
	 * 出席
	 */
	protected List fdSummaryActuals = new ArrayList();
	/**
	 * 抄送人
	 */
	protected List fdSummaryCopyTos = new ArrayList();

	/**
	 * 会议主持人
	 */
	protected SysOrgElement fdHost = null;

	/**
	 * 会议
	 */
	protected KmMeetingMain fdMeetingMain = null;

	/**
	 * 会议模板
	 */
	protected KmMeetingTemplate fdMeetingTemplate = null;
	/**
	 * 已被推荐
	 */
	protected Boolean docIsIntroduced;
	/**
	 * 推荐分类
	 */
	protected String introduceSeparate;
	
	
	public Boolean getDocIsIntroduced() {
		return docIsIntroduced;
	}

	public String getIntroduceSeparate() {
		return introduceSeparate;
	}

	public void setDocIsIntroduced(Boolean docIsIntroduced) {
		this.docIsIntroduced = docIsIntroduced;
	}

	public void setIntroduceSeparate(String introduceSeparate) {
		this.introduceSeparate = introduceSeparate;
	}

	/**
	 * Static, so all summaries share one map built on the first getToFormPropertyMap call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once while null: inherited entries come first, then single related objects map to
		// flat id and name fields, e.g. fdPlanHoldPlace.fdName to fdPlanHoldPlaceName; the
		// meeting's docSubject becomes fdMainName.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdMeetingMain.fdId", "fdMainId");
			toFormPropertyMap.put("fdMeetingMain.docSubject", "fdMainName");
			toFormPropertyMap.put("fdMeetingTemplate.fdId",
					"fdMeetingTemplateId");
			toFormPropertyMap.put("fdMeetingTemplate.fdName",
					"fdMeetingTemplateName");
			toFormPropertyMap.put("fdPlanHoldPlace.fdId", "fdPlanHoldPlaceId");
			toFormPropertyMap
					.put("fdPlanHoldPlace.fdName", "fdPlanHoldPlaceName");
			toFormPropertyMap.put("fdHoldPlace.fdId", "fdHoldPlaceId");
			toFormPropertyMap.put("fdHoldPlace.fdName", "fdHoldPlaceName");
			toFormPropertyMap.put("fdEmcee.fdId", "fdEmceeId");
			toFormPropertyMap.put("fdEmcee.fdName", "fdEmceeName");
			toFormPropertyMap.put("fdHost.fdId", "fdHostId");
			toFormPropertyMap.put("fdHost.fdName", "fdHostName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// Each person list gets a ModelConvertor_ModelListToString that pairs two form fields
			// with two element properties in order; for fdSummaryAttends, fdSummaryAttendIds comes
			// from each element's fdId and fdSummaryAttendNames from its fdName.
			toFormPropertyMap
					.put("fdSummaryAttends",
							new ModelConvertor_ModelListToString(
									"fdSummaryAttendIds:fdSummaryAttendNames",
									"fdId:fdName"));
			toFormPropertyMap
					.put("fdSummaryCopyTos",
							new ModelConvertor_ModelListToString(
									"fdSummaryCopyToIds:fdSummaryCopyToNames",
									"fdId:fdName"));
			toFormPropertyMap
					.put("fdSummaryActuals",
							new ModelConvertor_ModelListToString(
									"fdSummaryActualIds:fdSummaryActualNames",
									"fdId:fdName"));
			toFormPropertyMap
					.put("fdOtherReaders",
							new ModelConvertor_ModelListToString(
									"fdOtherReaderIds:fdOtherReaderNames",
									"fdId:fdName"));
			// Planned and actual moments each use a date field and a time field, and the
			// converters format them with date and time types respectively.
			toFormPropertyMap.put("fdPlanHoldDate",new ModelConvertor_Common("fdPlanHoldDate")
							.setDateTimeType("date"));
			toFormPropertyMap.put("fdPlanHoldTime",new ModelConvertor_Common(
									"fdPlanHoldTime").setDateTimeType("time"));
			toFormPropertyMap.put("fdHoldDate",new ModelConvertor_Common(
							"fdHoldDate").setDateTimeType("date"));
			toFormPropertyMap.put("fdHoldTime",new ModelConvertor_Common(
							"fdHoldTime").setDateTimeType("time"));
		}
		return toFormPropertyMap;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	@Override
	public String getDocStatus() {
		return this.docStatus;
	}

	@Override
	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public Date getFdHoldDate() {
		return fdHoldDate;
	}

	public void setFdHoldDate(Date fdHoldDate) {
		this.fdHoldDate = fdHoldDate;
	}

	public Date getFdHoldTime() {
		return fdHoldTime;
	}

	public void setFdHoldTime(Date fdHoldTime) {
		this.fdHoldTime = fdHoldTime;
	}

	public KmMeetingresInfo getFdHoldPlace() {
		return fdHoldPlace;
	}

	public void setFdHoldPlace(KmMeetingresInfo fdHoldPlace) {
		this.fdHoldPlace = fdHoldPlace;
	}

	// 通知方式
	private String fdNotifyType = null;

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	/**
	 * Names the form class that the property map targets.
	 */
	public Class getFormClass() {
		return KmMeetingSummaryForm.class;
	}

	public SysOrgElement getFdEmcee() {
		return fdEmcee;
	}

	public void setFdEmcee(SysOrgElement fdEmcee) {
		this.fdEmcee = fdEmcee;
	}

	public SysOrgElement getFdHost() {
		return fdHost;
	}

	public void setFdHost(SysOrgElement fdHost) {
		this.fdHost = fdHost;
	}

	/**
	 * Returns the list itself rather than a copy, and recalculateReaderField passes it on
	 * unchanged.
	 */
	public List getFdSummaryActuals() {
		return fdSummaryActuals;
	}

	public void setFdSummaryActuals(List fdSummaryActuals) {
		this.fdSummaryActuals = fdSummaryActuals;
	}

	public List getFdSummaryAttends() {
		return fdSummaryAttends;
	}

	public List getFdSummaryCopyTos() {
		return fdSummaryCopyTos;
	}

	public void setFdSummaryCopyTos(List fdSummaryCopyTos) {
		this.fdSummaryCopyTos = fdSummaryCopyTos;
	}

	public void setFdSummaryAttends(List fdSummaryAttends) {
		this.fdSummaryAttends = fdSummaryAttends;
	}

	public KmMeetingMain getFdMeetingMain() {
		return fdMeetingMain;
	}

	public void setFdMeetingMain(KmMeetingMain fdMeetingMain) {
		this.fdMeetingMain = fdMeetingMain;
	}

	public KmMeetingTemplate getFdMeetingTemplate() {
		return fdMeetingTemplate;
	}

	public void setFdMeetingTemplate(KmMeetingTemplate fdMeetingTemplate) {
		this.fdMeetingTemplate = fdMeetingTemplate;
	}

	public String getFdOtherHoldPlace() {
		return fdOtherHoldPlace;
	}

	public void setFdOtherHoldPlace(String fdOtherHoldPlace) {
		this.fdOtherHoldPlace = fdOtherHoldPlace;
	}

	public List getFdOtherReaders() {
		return fdOtherReaders;
	}

	public void setFdOtherReaders(List fdOtherReaders) {
		this.fdOtherReaders = fdOtherReaders;
	}

	public String getDocContent() {
		// Passes the property name and current value to readLazyField instead of returning the
		// field directly.
		return (String) readLazyField("docContent", docContent);
	}

	public void setDocContent(String docContent) {
		// writeLazyField gets the old and new value, and its result is what is stored.
		this.docContent = (String) writeLazyField("docContent",
				this.docContent, docContent);
	}

	/**
	 * Package-private; getAttachmentForms returns this same instance.
	 */
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	/**
	 * 只读人员字段重新计算
	 */
	@Override
	protected void recalculateReaderField() {
		// The inherited calculation runs first; summary people are added only when
		// StringUtil.isNotNull accepts the status and its first character is '3' or higher, so
		// "30" qualifies and "20" does not.
		super.recalculateReaderField();
		String tempStatus = getDocStatus();
		if (StringUtil.isNotNull(tempStatus) && tempStatus.charAt(0) >= '3') {
			// The emcee is put in a new list and merged; the host is then appended to that same
			// list, so the second merge carries both emcee and host.
			List tmpList = new ArrayList();
			tmpList.add(getFdEmcee());
			if (!tmpList.isEmpty())
				ArrayUtil.concatTwoList(tmpList, authAllReaders);

			tmpList.add(getFdHost());
			if (!tmpList.isEmpty())
				ArrayUtil.concatTwoList(tmpList, authAllReaders);

			// The four person lists are passed directly, not copied, and each is skipped only when
			// null; an empty list is still passed.
			tmpList = getFdSummaryActuals();
			if (tmpList != null)
				ArrayUtil.concatTwoList(tmpList, authAllReaders);
			tmpList = getFdSummaryAttends();
			if (tmpList != null)
				ArrayUtil.concatTwoList(tmpList, authAllReaders);
			tmpList = getFdSummaryCopyTos();
			if (tmpList != null)
				ArrayUtil.concatTwoList(tmpList, authAllReaders);
			tmpList = getFdOtherReaders();
			if (tmpList != null)
				ArrayUtil.concatTwoList(tmpList, authAllReaders);

			// 增加创建者为可阅读者
			if (getFdMeetingMain() != null) {
				// A new list is needed because tmpList still refers to fdOtherReaders at this
				// point, and adding the creator to it would change that field.
				tmpList = new ArrayList();
				tmpList.add(getFdMeetingMain().getDocCreator());
				if (!tmpList.isEmpty())
					ArrayUtil.concatTwoList(tmpList, authAllReaders);
			}
		}

	}

	/**
	 * 流程支持
	 */
	private SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();

	/**
	 * Returns the workflow state object, which is created together with the instance.
	 */
	public SysWfBusinessModel getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

	public void setSysWfBusinessModel(SysWfBusinessModel sysWfBusinessModel) {
		this.sysWfBusinessModel = sysWfBusinessModel;
	}

	/**
	 * Always returns a new false Boolean.
	 */
	public Boolean getAuthReaderFlag() {
		return new Boolean(false);
	}

	/**
	 * Stays null until setDocReadCount is called.
	 */
	private Long docReadCount;

	/**
	 * Accessors for the planned date and time fields declared further down, which the form mapping
	 * converts as date and time.
	 */
	public Date getFdPlanHoldDate() {
		return fdPlanHoldDate;
	}

	public void setFdPlanHoldDate(Date fdPlanHoldDate) {
		this.fdPlanHoldDate = fdPlanHoldDate;
	}

	public Date getFdPlanHoldTime() {
		return fdPlanHoldTime;
	}

	public void setFdPlanHoldTime(Date fdPlanHoldTime) {
		this.fdPlanHoldTime = fdPlanHoldTime;
	}

	public KmMeetingresInfo getFdPlanHoldPlace() {
		return fdPlanHoldPlace;
	}

	public void setFdPlanHoldPlace(KmMeetingresInfo fdPlanHoldPlace) {
		this.fdPlanHoldPlace = fdPlanHoldPlace;
	}

	/**
	 *会议预计时间
	 */
	protected Date fdPlanHoldDate;

	/**
	 *预计召开时刻
	 */
	protected Date fdPlanHoldTime;

	public String getFdPlanOtherHoldPlace() {
		return fdPlanOtherHoldPlace;
	}

	public void setFdPlanOtherHoldPlace(String fdPlanOtherHoldPlace) {
		this.fdPlanOtherHoldPlace = fdPlanOtherHoldPlace;
	}

	/**
	 * The circulation separate value is not stored: the getter always returns null and the setter
	 * ignores its argument.
	 */
	public String getCirculationSeparate() {		
		return null;
	}

	public void setCirculationSeparate(String circulationSeparate) {
		
	}
	public Long getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}
	
	/**
	 * Starts as null; getReadLogSeparate returns it and setReadLogSSeparate writes it.
	 */
	private String readLogSSeparate = null;
	
	protected String evaluationSeparate;
	
	public String getReadLogSeparate() {
		return readLogSSeparate;
	}
	
	public void setReadLogSSeparate(String readLogSSeparate) {
		this.readLogSSeparate = readLogSSeparate;
	}

	public String getEvaluationSeparate() {
		return evaluationSeparate;
	}

	public void setEvaluationSeparate(String evaluationSeparate) {
		this.evaluationSeparate = evaluationSeparate;
	}
}
