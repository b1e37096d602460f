package com.selnotix.kmss.km.meeting.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.km.meeting.forms.KmMeetingMainForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.news.interfaces.ISysNewsPublishMainModel;
import com.selnotix.kmss.sys.news.model.SysNewsPublishMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 会议主信息表 KmMeetingMain entity.
 */
public class KmMeetingMain extends ExtendAuthModel implements IAttachment,
		ISysReadLogAutoSaveModel, ISysWfMainModel, InterceptFieldEnabled,
		 ISysCirculationModel,ISysNewsPublishMainModel,IDocSubjectModel{

	
	/**
	 * Work and phase ids are stored exactly as set; no method in this class reads or derives them.
	 */
	protected String fdWorkId = null;
	protected String fdPhaseId = null;

	public String getFdWorkId() {
		return fdWorkId;
	}

	public void setFdWorkId(String fdWorkId) {
		this.fdWorkId = fdWorkId;
	}
	public String getFdPhaseId() {
		return fdPhaseId;
	}

	public void setFdPhaseId(String fdPhaseId) {
		this.fdPhaseId = fdPhaseId;
	}

	/**
	 * Model id and name are plain strings with no checks; the setters take differently named
	 * parameters but assign the same fields.
	 */
	protected String fdModelId=null;

	public String getFdModelId() {
		return fdModelId;
	}
	public void setFdModelId(String modelId) {
			this.fdModelId = modelId;
	}

	protected String fdModelName=null;
	public String getFdModelName() {
		return fdModelName;
	}
	public void setFdModelName(String modelName) {
			this.fdModelName = modelName;
	}
	public String getDocSubject() {
		return docSubject;
	}
	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}
	protected String docSubject;
	/**
	 * The start is split in two: this field carries the date half and fdHoldTime the time half,
	 * and the form map formats them as "date" and "time" respectively.
	 */
	public Date getFdHoldDate() {
		return fdHoldDate;
	}
	public void setFdHoldDate(Date fdHoldDate) {
		this.fdHoldDate = fdHoldDate;
	}
	protected Date fdHoldDate;
	
	public Date getFdHoldTime() {
		return fdHoldTime;
	}
	public void setFdHoldTime(Date fdHoldTime) {
		this.fdHoldTime = fdHoldTime;
	}
	protected Date fdHoldTime;
	
	public Date getFdFinishDate() {
		return fdFinishDate;
	}
	public void setFdFinishDate(Date fdFinishDate) {
		this.fdFinishDate = fdFinishDate;
	}
	/**
	 * Same split as the start: fdFinishDate for the date half, fdFinishTime for the time half,
	 * each with its own Long accessor further down.
	 */
	protected Date fdFinishDate;
	
	public Date getFdFinishTime() {
		return fdFinishTime;
	}
	public void setFdFinishTime(Date fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}
	protected Date fdFinishTime;
	
	public String getFdOtherResource() {
		return fdOtherResource;
	}
	public void setFdOtherResource(String fdOtherResource) {
		this.fdOtherResource = fdOtherResource;
	}
	/**
	 * The fdOther* strings are free text kept beside the structured fields, such as fdOtherHost
	 * beside the fdHost organization element.
	 */
	protected String fdOtherResource;
	
	public String getFdOtherAttendPerson() {
		return fdOtherAttendPerson;
	}
	public void setFdOtherAttendPerson(String fdOtherAttendPerson) {
		this.fdOtherAttendPerson = fdOtherAttendPerson;
	}
	protected String fdOtherAttendPerson;
	
	public String getFdOtherEmcee() {
		return fdOtherEmcee;
	}
	public void setFdOtherEmcee(String fdOtherEmcee) {
		this.fdOtherEmcee = fdOtherEmcee;
	}
	protected String fdOtherEmcee;
	
	public String getFdOtherHost() {
		return fdOtherHost;
	}
	public void setFdOtherHost(String fdOtherHost) {
		this.fdOtherHost = fdOtherHost;
	}
	protected String fdOtherHost;
	
	public Boolean getFdSourceContinue() {
		return fdSourceContinue;
	}
	public void setFdSourceContinue(Boolean fdSourceContinue) {
		this.fdSourceContinue = fdSourceContinue;
	}
	protected Boolean fdSourceContinue;
	
	/**
	 * Content goes through readLazyField and writeLazyField from the superclass, keyed by the
	 * string "docContent", instead of touching the field directly; code that bypasses these
	 * accessors sees only the raw field.
	 */
	public String getDocContent() {
		return (String)readLazyField("docContent",docContent);
	}
	public void setDocContent(String docContent) {
		this.docContent=(String)writeLazyField("docContent",this.docContent,docContent);
	}

	protected String docContent;
	
	/**
	 * A null flag is replaced by false and stored, so after the first call the field itself is no
	 * longer null and this getter never returns null.
	 */
	public Boolean getFdHurrySummary() {
		if (fdHurrySummary == null) {
			fdHurrySummary=new Boolean(false);
		}
		return fdHurrySummary;
	}
	public void setFdHurrySummary(Boolean fdHurrySummary) {
		this.fdHurrySummary = fdHurrySummary;
	}
	protected Boolean fdHurrySummary;
	
	public Long getFdHurryDate() {
		return fdHurryDate;
	}
	public void setFdHurryDate(Long fdHurryDate) {
		this.fdHurryDate = fdHurryDate;
	}
	protected Long fdHurryDate;
	
	public Date getFdSummaryCompleteTime() {
		return fdSummaryCompleteTime;
	}
	public void setFdSummaryCompleteTime(Date fdSummaryCompleteTime) {
			this.fdSummaryCompleteTime = fdSummaryCompleteTime;
	}
	protected Date fdSummaryCompleteTime;
	protected String fdRemark;
	public String getFdRemark() {
		return fdRemark;
	}
	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}
	
	/**
	 * Organization references stay null until set; the form map reads fdId and fdName from each
	 * one, so a null reference gives nothing on the form for that role.
	 */
	protected SysOrgElement docDept=null;
	protected SysOrgElement fdAssistDept=null;
	protected SysOrgElement fdEmcee=null;
	protected SysOrgElement fdHost=null;
	protected SysOrgElement fdSummaryInputPerson=null;
	
	
	
	/**
	 * The hold place is a KmMeetingresInfo link, while fdOtherHoldPlace below holds a free-text
	 * place beside it.
	 */
	protected KmMeetingresInfo fdHoldPlace=null;
	public KmMeetingresInfo getFdHoldPlace() {
		return fdHoldPlace;
	}
	public void setFdHoldPlace(KmMeetingresInfo fdHoldPlace) {
		this.fdHoldPlace = fdHoldPlace;
	}
	protected String fdOtherHoldPlace=null;
	protected KmMeetingTemplate fdMeetingTemplate=null;
	protected Boolean fdSummaryFlag;
	protected Boolean fdExcuteFlag;
	protected Boolean fdCleanTodoFlag;
	protected Boolean fdChangeMeetingFlag;//是否变更会议

	public Boolean getFdCleanTodoFlag() {
		return fdCleanTodoFlag;
	}
	public void setFdCleanTodoFlag(Boolean fdCleanTodoFlag) {
		this.fdCleanTodoFlag = fdCleanTodoFlag;
	}
	
	public Date getDocPublishTime() {
		return docPublishTime;
	}
	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
	}
	protected Date docPublishTime;
	
	/**
	 * Every list field starts as an empty ArrayList, so its getter returns null only after a
	 * setter is handed null.
	 */
	protected List fdKmMeetingMainOtherReaders =new ArrayList();
	public List getFdKmMeetingMainOtherReaders() {
		return fdKmMeetingMainOtherReaders;
	}
	public void setFdKmMeetingMainOtherReaders(List fdKmMeetingMainOtherReaders) {
		this.fdKmMeetingMainOtherReaders = fdKmMeetingMainOtherReaders;
	}
	
	
	protected List docProperties = new ArrayList();
	
	public List getDocProperties() {
		return docProperties;
	}
	public void setDocProperties(List docProperties) {
		this.docProperties = docProperties;
	}
	
	protected List fdKmMeetingMainAttendPerson = new ArrayList();
	protected List fdKmMeetingMainCopyToPerson = new ArrayList();
	protected List fdResourceInfos =new ArrayList();
	public List getFdResourceInfos() {
		return fdResourceInfos;
	}
	public void setFdResourceInfos(List fdResourceInfos) {
		this.fdResourceInfos = fdResourceInfos;
	}
	/**
	 * A second setter with a lower-case prefix that assigns the same fdResourceInfos field as
	 * setFdResourceInfos.
	 */
	public void setfdResourceInfos(List fdResourceInfos) {
		this.fdResourceInfos = fdResourceInfos;
	}
	protected List docPosts=new ArrayList();
	
	public List getDocPosts() {
		return docPosts;
	}
	public void setDocPosts(List docPosts) {
		this.docPosts = docPosts;
	}
	/**
	 * Names the form class that the property map below converts this model into.
	 */
	public Class getFormClass() {
		return KmMeetingMainForm.class;
	}
	public SysOrgElement getDocDept() {
		return docDept;
	}
	public void setDocDept(SysOrgElement docDept) {
		this.docDept = docDept;
	}
	public SysOrgElement getFdAssistDept() {
		return fdAssistDept;
	}
	public void setFdAssistDept(SysOrgElement fdAssistDept) {
		this.fdAssistDept = fdAssistDept;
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
	public List getFdKmMeetingMainAttendPerson() {
		return fdKmMeetingMainAttendPerson;
	}
	public void setFdKmMeetingMainAttendPerson(List fdKmMeetingMainAttendPerson) {
		this.fdKmMeetingMainAttendPerson = fdKmMeetingMainAttendPerson;
	}
	public List getFdKmMeetingMainCopyToPerson() {
		return fdKmMeetingMainCopyToPerson;
	}
	public void setFdKmMeetingMainCopyToPerson(List fdKmMeetingMainCopyToPerson) {
		this.fdKmMeetingMainCopyToPerson = fdKmMeetingMainCopyToPerson;
	}
	public SysOrgElement getFdSummaryInputPerson() {
		return fdSummaryInputPerson;
	}
	public void setFdSummaryInputPerson(SysOrgElement fdSummaryInputPerson) {
		this.fdSummaryInputPerson = fdSummaryInputPerson;
	}
	public KmMeetingTemplate getFdMeetingTemplate() {
		return fdMeetingTemplate;
	}
	public void setFdMeetingTemplate(KmMeetingTemplate fdMeetingTemplate) {
		this.fdMeetingTemplate = fdMeetingTemplate;
	}
	/**
	 * Static, so one map is built and then shared by every KmMeetingMain instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Builds the map on the first call and returns the cached one afterwards. Simple entries map a
	 * dotted model path to a form field name, for example fdHost.fdName to fdHostName; other
	 * entries attach a converter object instead of a name.
	 */
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap==null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries are copied in first, so the puts below add to them or replace
			// them for this class.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docDept.fdId", "docDeptId");
			toFormPropertyMap.put("docDept.fdName", "docDeptName");
			toFormPropertyMap.put("fdAssistDept.fdId", "fdAssistDeptId");
			toFormPropertyMap.put("fdAssistDept.fdName", "fdAssistDeptName");
			toFormPropertyMap.put("fdSummaryInputPerson.fdId", "fdSummaryInputPersonId");
			toFormPropertyMap.put("fdSummaryInputPerson.fdName", "fdSummaryInputPersonName");
			toFormPropertyMap.put("fdHoldPlace.fdId", "fdHoldPlaceId");
			toFormPropertyMap.put("fdHoldPlace.fdName", "fdHoldPlaceName");
			toFormPropertyMap.put("fdMeetingTemplate.fdSummaryType", "fdTemplateSummaryType");	
			//主持人
			toFormPropertyMap.put("fdEmcee.fdId", "fdEmceeId");
			toFormPropertyMap.put("fdEmcee.fdName", "fdEmceeName");
			toFormPropertyMap.put("fdHost.fdId", "fdHostId");
			toFormPropertyMap.put("fdHost.fdName", "fdHostName");
			toFormPropertyMap.put("fdMeetingTemplate.fdId", "fdTemplateId");
			toFormPropertyMap.put("fdMeetingTemplate.fdName", "fdTemplateName");
			
			// Each list converter takes two colon-separated name pairs: the form fields to fill
			// and the element properties read from each list member, here fdId and fdName.
			toFormPropertyMap.put("fdResourceInfos", new ModelConvertor_ModelListToString(
					"fdResourceInfoIds:fdResourceInfoNames", "fdId:fdName"));
			toFormPropertyMap.put("docProperties", new ModelConvertor_ModelListToString(
					"docPropertyIds:docPropertyNames", "fdId:fdName"));
			toFormPropertyMap.put("fdKmMeetingMainOtherReaders", new ModelConvertor_ModelListToString(
					"fdKmMeetingMainOtherReaderIds:fdKmMeetingMainOtherReaderNames", "fdId:fdName"));
			toFormPropertyMap.put("fdKmMeetingMainAttendPerson", new ModelConvertor_ModelListToString(
					"fdKmMeetingMainAttendPersonIds:fdKmMeetingMainAttendPersonNames", "fdId:fdName"));
			toFormPropertyMap.put("fdKmMeetingMainCopyToPerson", new ModelConvertor_ModelListToString(
					"fdKmMeetingMainCopyToPersonIds:fdKmMeetingMainCopyToPersonNames", "fdId:fdName"));
			toFormPropertyMap.put("fdResourceInfos", new ModelConvertor_ModelListToString(
					"fdResourceInfoIds:fdResourceInfoNames", "fdId:fdName"));
			toFormPropertyMap.put("docPosts", new ModelConvertor_ModelListToString(
					"docPostIds:docPostNames", "fdId:fdName"));
			// The datetime, time and date type strings pick how much of each Date appears on the
			// form, which keeps the split date and time halves apart.
			toFormPropertyMap.put("docPublishTime", new ModelConvertor_Common("docPublishTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdHoldTime", new ModelConvertor_Common("fdHoldTime").setDateTimeType("time"));
			toFormPropertyMap.put("fdFinishTime", new ModelConvertor_Common("fdFinishTime").setDateTimeType("time"));
			toFormPropertyMap.put("fdHoldDate", new ModelConvertor_Common("fdHoldDate").setDateTimeType("date"));
			toFormPropertyMap.put("fdFinishDate", new ModelConvertor_Common("fdFinishDate").setDateTimeType("date"));
			toFormPropertyMap.put("fdSummaryCompleteTime", new ModelConvertor_Common("fdSummaryCompleteTime").setDateTimeType("date"));
		}
		return toFormPropertyMap;
	}
	public String getFdOtherHoldPlace() {
		return fdOtherHoldPlace;
	}
	public void setFdOtherHoldPlace(String fdOtherHoldPlace) {
		this.fdOtherHoldPlace = fdOtherHoldPlace;
	}
	
	private List fdFeedbackers = new ArrayList();

	public List getFdFeedbackers() {
		return fdFeedbackers;
	}
	public void setFdFeedbackers(List fdFeedbackers) {
		this.fdFeedbackers = fdFeedbackers;
	}
	
	private List fdIsAttend = new ArrayList();

	public List getFdIsAttend() {
		return fdIsAttend;
	}
	public void setFdIsAttend(List fdIsAttend) {
		this.fdIsAttend = fdIsAttend;
	}
	
	private List fdMeetingSummary = new ArrayList();

	public List getFdMeetingSummary() {
		return fdMeetingSummary;
	}
	public void setFdMeetingSummary(List fdMeetingSummary) {
		this.fdMeetingSummary = fdMeetingSummary;
	}
	
	private List fdMeetingMainExcute = new ArrayList();

	public List getFdMeetingMainExcute() {
		return fdMeetingMainExcute;
	}
	public void setFdMeetingMainExcute(List fdMeetingMainExcute) {
		this.fdMeetingMainExcute = fdMeetingMainExcute;
	}
	
	/**
	 * One AutoHashMap per instance, built with AttachmentDetailsForm as its class argument and
	 * exposed only through getAttachmentForms; there is no setter.
	 */
	private AutoHashMap autoHashMap =new AutoHashMap(AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}
	
	private String fdNotifyflag;
	
	public String getFdNotifyflag() {
		return fdNotifyflag;
	}
	public void setFdNotifyflag(String fdNotifyflag) {
		this.fdNotifyflag = fdNotifyflag;
	}
	/**
	 * Notify flag and notify type are plain strings stored as given.
	 */
	private String fdNotifyType = null;

	public String getFdNotifyType() {
		return fdNotifyType;
	}
	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}
	/**
	 * Returns null when no finish date is set; otherwise passes the date through
	 * DateUtil.getDateNumber and boxes the result.
	 */
	public Long getHbmFinishDate() {
		if (this.fdFinishDate == null)
			return null;
		return new Long(DateUtil.getDateNumber(fdFinishDate));
	}

	/**
	 * The incoming number is used directly as milliseconds for new Date; null clears the finish
	 * date.
	 */
	public void setHbmFinishDate(Long hbmFinishDate) {
		if (hbmFinishDate == null)
			this.fdFinishDate = null;
		else {
			this.fdFinishDate = new Date(hbmFinishDate.longValue());
		}
	}

	/**
	 * The time half is converted through DateUtil.getTimeNubmer, and the matching setter rebuilds
	 * it with DateUtil.getTimeByNubmer; null maps to null both ways.
	 */
	public Long getHbmFinishTime() {
		if (this.fdFinishTime == null)
			return null;
		return new Long(DateUtil.getTimeNubmer(fdFinishTime));
	}

	public void setHbmFinishTime(Long hbmFinishTime) {
		if (hbmFinishTime == null)
			this.fdFinishTime = null;
		else {
			this.fdFinishTime = DateUtil.getTimeByNubmer(hbmFinishTime);
		}
	}
	protected Long hbmHoldDate;

	/**
	 * Reads from fdHoldDate, not from the hbmHoldDate field declared above, so setting a date
	 * through either accessor pair changes the same value.
	 */
	public Long getHbmHoldDate() {
		if (this.fdHoldDate == null)
			return null;
		return new Long(DateUtil.getDateNumber(fdHoldDate));
	}
	public void setHbmHoldDate(Long hbmHoldDate) {
		if (hbmHoldDate == null)
			this.fdHoldDate = null;
		else {
			this.fdHoldDate = new Date(hbmHoldDate.longValue());
		}
	}
	/**
	 * Falls back to fdHoldDate when no combined date-time has been stored, so callers get the hold
	 * date alone rather than null.
	 */
	public Date getFdHoldDateTime() {
		if(this.fdHoldDateTime==null)
			return fdHoldDate;
		return fdHoldDateTime;
	}
	/**
	 * A null argument copies the current fdHoldDate, so the result depends on call order: set the
	 * hold date first, or the copy is null or out of date.
	 */
	public void setFdHoldDateTime(Date fdHoldDateTime) {
		if(fdHoldDateTime==null)
			this.fdHoldDateTime=fdHoldDate;
		else
			this.fdHoldDateTime = fdHoldDateTime;
	}
	protected Date fdHoldDateTime;

	public Long getHbmHoldTime() {
		if (this.fdHoldTime == null)
			return null;
		return new Long(DateUtil.getTimeNubmer(fdHoldTime));
	}
	public void setHbmHoldTime(Long hbmHoldTime) {
		if (hbmHoldTime == null)
			this.fdHoldTime = null;
		else {
			this.fdHoldTime = DateUtil.getTimeByNubmer(hbmHoldTime);
		}
	}

	/**
	 * Runs the parent's reader calculation first and then appends meeting participants to
	 * authAllReaders, gated on the first character of the document status.
	 */
	protected void recalculateReaderField() {
		super.recalculateReaderField();
		String tempStatus = getDocStatus();
		// The status is compared as a character: "30" passes because '3' is not below '3', while
		// "20" or an empty or null status skips every addition.
		if (StringUtil.isNotNull(tempStatus)
				&& tempStatus.charAt(0) >= '3') {
			List tmpList = new ArrayList();
			// Emcee and host are wrapped in a temporary list so they can go through the same
			// ArrayUtil.concatTwoList call as the role lists; the host is appended to the list
			// that already holds the emcee.
			tmpList.add(getFdEmcee());
			if (!tmpList.isEmpty()) {
				ArrayUtil.concatTwoList(tmpList, authAllReaders);
			}
			tmpList.add(getFdHost());
			if (!tmpList.isEmpty()) {
				ArrayUtil.concatTwoList(tmpList, authAllReaders);
			}
			// The attendee, copy-to and other-reader lists are passed as they are; the null checks
			// only matter if a setter stored null.
			tmpList = getFdKmMeetingMainAttendPerson();
			if (tmpList != null) {
				ArrayUtil.concatTwoList(tmpList, authAllReaders);
			}
			tmpList = getFdKmMeetingMainCopyToPerson();
			if (tmpList != null) {
				ArrayUtil.concatTwoList(tmpList, authAllReaders);
			}
			tmpList = getFdKmMeetingMainOtherReaders();
			if (tmpList != null) {
				ArrayUtil.concatTwoList(tmpList, authAllReaders);
			}
			// A fresh list is used so only the summary input person is passed in this last step.
			tmpList = new ArrayList();
			tmpList.add(getFdSummaryInputPerson());
			if (!tmpList.isEmpty()) {
				ArrayUtil.concatTwoList(tmpList, authAllReaders);
			}
		}
	}
	
	/**
	 * Read count is a nullable Long with no default.
	 */
	protected Long docReadCount;	//阅读数量
	public Long getDocReadCount() {
		return docReadCount;
	}
	public void setDocReadCount(Long docReadCount) {
		this.docReadCount=docReadCount;
	}
	/**
	 * Package-private field returned by both getReadLogSeparate and getReadLogSSeparate, and set
	 * only through setReadLogSSeparate.
	 */
	String readLogSSeparate = null;

	public String getReadLogSeparate() {
		return readLogSSeparate;
	}
	public void setReadLogSSeparate(String readLogSSeparate) {
		this.readLogSSeparate = readLogSSeparate;
	}
	/**
	 * Relation separator string, stored as given and null until set.
	 */
	String relationSeparate = null;
	public String getRelationSeparate() {
		return relationSeparate;
	}
	public void setRelationSeparate(String separate) {
		this.relationSeparate = separate;
	}
	
	public String getReadLogSSeparate() {
		return readLogSSeparate;
	}
	
	/**
	 * Always returns a new false Boolean; there is no field or setter behind it.
	 */
	public Boolean getAuthReaderFlag() {
		return new Boolean(false);
	}
	/**
	 * Each instance starts with its own empty SysWfBusinessModel, so the getter does not return
	 * null unless a setter replaces it with null.
	 */
	private SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();
	public SysWfBusinessModel getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}
	public void setSysWfBusinessModel(SysWfBusinessModel sysWfBusinessModel) {
		this.sysWfBusinessModel = sysWfBusinessModel;
	}
	
	public Boolean getFdExcuteFlag() {
		return fdExcuteFlag;
	}
	public Boolean getFdSummaryFlag() {
		return fdSummaryFlag;
	}
	public void setFdExcuteFlag(Boolean fdExcuteFlag) {
		this.fdExcuteFlag = fdExcuteFlag;
	}
	public void setFdSummaryFlag(Boolean fdSummaryFlag) {
		this.fdSummaryFlag = fdSummaryFlag;
	}
	public Boolean getFdChangeMeetingFlag() {
		return fdChangeMeetingFlag;
	}
	public void setFdChangeMeetingFlag(Boolean fdChangeMeetingFlag) {
		this.fdChangeMeetingFlag = fdChangeMeetingFlag;
	}

	/**
	 * The circulation separator is never stored: the getter always returns null and the setter
	 * discards its argument.
	 */
	public String getCirculationSeparate() {
		return null;
	}

	public void setCirculationSeparate(String circulationSeparate) {
	}
	/**
	 * Accessed lazily in the same way as docContent, with "fdCancelMeeting" as the key.
	 */
	public String getFdCancelMeeting() {
		return (String)readLazyField("fdCancelMeeting",fdCancelMeeting);
	}
	public void setFdCancelMeeting(String fdCancelMeeting) {
		this.fdCancelMeeting=(String)writeLazyField("fdCancelMeeting",this.fdCancelMeeting,fdCancelMeeting);
	}
	protected String fdCancelMeeting;
	
	/**
	 * Stays null until a news publish record is attached through the setter.
	 */
	private SysNewsPublishMain sysNewsPublishMain = null;

	public SysNewsPublishMain getSysNewsPublishMain() {
		return sysNewsPublishMain;
	}

	public void setSysNewsPublishMain(SysNewsPublishMain sysNewsPublishMain) {
		this.sysNewsPublishMain = sysNewsPublishMain;
	}
}
