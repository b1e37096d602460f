/*
 * Holds one meeting record's request data as strings, plus several nested forms for attachments,
 * read log, workflow, circulation and news publishing. reset puts every field it names back to its
 * default, then hands over to the parent's reset. getToModelPropertyMap builds, once per class, a
 * table that turns id strings into references to organisation, resource, template and category
 * objects of KmMeetingMain. Two getters join separate date and time strings into one number when
 * both are present. Every form built from this class reads the one static map, and the nested
 * forms live only as long as reset does not replace them.
 */
package com.selnotix.kmss.km.meeting.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingTemplate;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfo;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.category.model.SysCategoryProperty;
import com.selnotix.kmss.sys.circulation.forms.CirculationForm;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationForm;
import com.selnotix.kmss.sys.news.forms.SysNewsPublishMainForm;
import com.selnotix.kmss.sys.news.interfaces.ISysNewsPublishMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.readlog.forms.ReadLogForm;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogForm;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * Implements five interfaces. Its nested forms come from getAttachmentForms, getReadLogForm,
 * getSysWfBusinessForm, getCirculationForm and getSysNewsPublishMainForm, and they sit beside the
 * flat string fields.
 */
public class KmMeetingMainForm extends ExtendAuthForm
		implements
			IAttachmentForm,
			ISysReadLogForm,
			ISysWfMainForm,
			ISysCirculationForm,
			ISysNewsPublishMainForm {

    /**
     * 流程中心会议id
     */
	private String fdWorkId = null;

    /**
     * 流程版本id
     */
	private String fdPhaseId = null;

	/**
	 * fdWorkId and fdPhaseId have plain accessors. reset does not clear them, and
	 * getToModelPropertyMap adds no entry for either, so they pass through unchanged.
	 */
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
     * reset does not clear fdModelId, so a value set earlier on this form stays after a reset.
     */
    private String fdModelId = null;
    /**模块ID**/
	public String getFdModelId() {
        return this.fdModelId;
    }
    /**模块ID**/
	public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }
    /**
     * Like fdModelId, fdModelName is left untouched by reset.
     */
    private String fdModelName = null;
    /**模块名称**/
	public String getFdModelName() {
        return this.fdModelName;
    }
    /**模块名称**/
	public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }
    /**
     * reset does not clear recount either, and no converter entry exists for it.
     */
    private String recount = null;

    /**
     * Created once per form. reset empties it in place with clear() and does not replace it, so
     * the list object stays the same across resets.
     */
    private java.util.List<String> fdAttendPersonTitles = new ArrayList<String>();

    /**
     * Same lifecycle as fdAttendPersonTitles: reset clears it in place and never reassigns it.
     */
    private java.util.List<String> fdAttendPersonNames = new ArrayList<String>();

    /**
     * Returns the live list, not a copy, so a caller that adds to it changes the form's state
     * directly.
     */
    public java.util.List<String> getFdAttendPersonTitles() {
        return fdAttendPersonTitles;
    }

    /**
     * Swaps in the caller's list itself. A later reset calls clear() on that same object, so the
     * caller's list is emptied too.
     */
    public void setFdAttendPersonTitles(
            java.util.List<String> fdAttendPersonTitles) {
        this.fdAttendPersonTitles = fdAttendPersonTitles;
    }

    public java.util.List<String> getFdAttendPersonNames() {
        return fdAttendPersonNames;
    }

    /**
     * Keeps the caller's list as is, and reset will later clear that very list.
     */
    public void setFdAttendPersonNames(
            java.util.List<String> fdAttendPersonNames) {
        this.fdAttendPersonNames = fdAttendPersonNames;
    }

    public String getRecount() {
        return recount;
    }

    public void setRecount(String recount) {
        this.recount = recount;
    }

    /**
	 * 会议主题
	 */
	private String docSubject = null;
	/**
	 * 组织部门编号
	 */
	private String docDeptId = null;
	/**
	 * 组织部门名称
	 */
	private String docDeptName = null;
	/**
	 * 协同办理部门编号
	 */
	private String fdAssistDeptId = null;
	/**
	 * 协同办理部门名称
	 */
	private String fdAssistDeptName = null;

	/**
	 * 会议模板编号
	 */
	private String fdTemplateId = null;
	/**
	 * 会议模板名称
	 */
	private String fdTemplateName = null;
	/**
	 * 召开日期
	 */
	private String fdHoldDate = null;
	/**
	 * 召开时间
	 */
	private String fdHoldTime = null;
	/**
	 * 结束日期
	 */
	private String fdFinishDate = null;
	/**
	 * 结束时间
	 */
	private String fdFinishTime = null;
	/**
	 * 其他会议物品
	 */
	private String fdOtherResource = null;
	/**
	 * 其他参会人员
	 */
	private String fdOtherAttendPerson = null;
	/**
	 * 主持人编号
	 */
	private String fdEmceeId = null;
	/**
	 * 主持人名称
	 */
	private String fdEmceeName = null;
	/**
	 * 其他主持人
	 */
	private String fdOtherEmcee = null;
	/**
	 * 记录人编号
	 */
	private String fdHostId = null;
	/**
	 * 记录人名称
	 */
	private String fdHostName = null;
	/**
	 * 其他记录人
	 */
	private String fdOtherHost = null;
	/**
	 * 是否延续
	 */
	private String fdSourceContinue = "false";
	/**
	 * 是否发布会议纪要
	 */
	private String fdSummaryFlag = null;
	/**
	 * 会议是否开始
	 */
	private String fdExcuteFlag = null;
	/**
	 * 是否需要变更单
	 */
	private String fdChangeMeetingFlag = null;
	/**
	 * 内容
	 */
	private String docContent = null;

	/**
	 * 纪要录入人编号
	 */
	private String fdSummaryInputPersonId = null;
	/**
	 * 纪要录入人名称
	 */
	private String fdSummaryInputPersonName = null;
	/**
	 * 催办纪要
	 */
	private String fdHurrySummary = null;
	/**
	 * 催办日期
	 */
	private String fdHurryDate = null;
	/**
	 * 纪要完成时间
	 */
	private String fdSummaryCompleteTime = null;
	/**
	 * 备注
	 */
	private String fdRemark = null;
	/**
	 * 申请人员编号
	 */
	private String docCreatorId = null;
	/**
	 * 申请人名称
	 */
	private String docCreatorName = null;
	/**
	 * 创建时间
	 */
	private String docCreateTime = null;
	/**
	 * 召开地点编号
	 */
	private String fdHoldPlaceId = null;
	/**
	 * 召开地点名称
	 */
	private String fdHoldPlaceName = null;
	/**
	 * 其他召开地点
	 */
	private String fdOtherHoldPlace = null;
	/**
	 * 会议资源编号
	 */
	private String fdResourceInfoIds = null;
	/**
	 * 会议资源名称
	 */
	private String fdResourceInfoNames = null;
	/**
	 * 岗位编号
	 */
	private String docPostIds = null;
	/**
	 * 岗位名称
	 */
	private String docPostNames = null;
	/**
	 * 标签编号
	 */
	private String docPropertyIds = null;
	/**
	 * 标签名称
	 */
	private String docPropertyNames = null;
	/**
	 * 参会人员编号
	 */
	private String fdKmMeetingMainAttendPersonIds = null;
	/**
	 * 参会人员名称
	 */
	private String fdKmMeetingMainAttendPersonNames = null;
	/**
	 * 抄送人员编号
	 */
	private String fdKmMeetingMainCopyToPersonIds = null;
	/**
	 * 抄送人员名称
	 */
	private String fdKmMeetingMainCopyToPersonNames = null;
	/**
	 * 限定阅读
	 */
	private String fdKmMeetingMainOtherReaderIds = null;
	/**
	 * 限定阅读名字
	 */
	private String fdKmMeetingMainOtherReaderNames = null;

	/**
	 * Reads fdTemplateSummaryType, which is declared just below its accessors. reset does not
	 * clear it.
	 */
	public String getFdTemplateSummaryType() {
		return fdTemplateSummaryType;
	}

	public void setFdTemplateSummaryType(String fdTemplateSummaryType) {
		this.fdTemplateSummaryType = fdTemplateSummaryType;
	}

	/**
	 * Starts null and keeps whatever is set until another set call, because reset skips it.
	 */
	private String fdTemplateSummaryType = null;

	public String getDocDeptId() {
		return docDeptId;
	}

	public void setDocDeptId(String docDeptId) {
		this.docDeptId = docDeptId;
	}

	public String getDocDeptName() {
		return docDeptName;
	}

	public void setDocDeptName(String docDeptName) {
		this.docDeptName = docDeptName;
	}

	public String getDocPostIds() {
		return docPostIds;
	}

	public void setDocPostIds(String docPostIds) {
		this.docPostIds = docPostIds;
	}

	public String getDocPostNames() {
		return docPostNames;
	}

	public void setDocPostNames(String docPostNames) {
		this.docPostNames = docPostNames;
	}

	public String getDocPropertyIds() {
		return docPropertyIds;
	}

	public void setDocPropertyIds(String docPropertyIds) {
		this.docPropertyIds = docPropertyIds;
	}

	public String getDocPropertyNames() {
		return docPropertyNames;
	}

	public void setDocPropertyNames(String docPropertyNames) {
		this.docPropertyNames = docPropertyNames;
	}

	public String getFdKmMeetingMainAttendPersonIds() {
		return fdKmMeetingMainAttendPersonIds;
	}

	public void setFdKmMeetingMainAttendPersonIds(
			String fdKmMeetingMainAttendPersonIds) {
		this.fdKmMeetingMainAttendPersonIds = fdKmMeetingMainAttendPersonIds;
	}

	public String getFdKmMeetingMainAttendPersonNames() {
		return fdKmMeetingMainAttendPersonNames;
	}

	public void setFdKmMeetingMainAttendPersonNames(
			String fdKmMeetingMainAttendPersonNames) {
		this.fdKmMeetingMainAttendPersonNames = fdKmMeetingMainAttendPersonNames;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdKmMeetingMainCopyToPersonIds() {
		return fdKmMeetingMainCopyToPersonIds;
	}

	public void setFdKmMeetingMainCopyToPersonIds(
			String fdKmMeetingMainCopyToPersonIds) {
		this.fdKmMeetingMainCopyToPersonIds = fdKmMeetingMainCopyToPersonIds;
	}

	public String getFdKmMeetingMainCopyToPersonNames() {
		return fdKmMeetingMainCopyToPersonNames;
	}

	public void setFdKmMeetingMainCopyToPersonNames(
			String fdKmMeetingMainCopyToPersonNames) {
		this.fdKmMeetingMainCopyToPersonNames = fdKmMeetingMainCopyToPersonNames;
	}

	public String getFdAssistDeptId() {
		return fdAssistDeptId;
	}

	public void setFdAssistDeptId(String fdAssistDeptId) {
		this.fdAssistDeptId = fdAssistDeptId;
	}

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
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

	public String getFdFinishDate() {
		return fdFinishDate;
	}

	public void setFdFinishDate(String fdFinishDate) {
		this.fdFinishDate = fdFinishDate;
	}

	public String getFdFinishTime() {
		return fdFinishTime;
	}

	public void setFdFinishTime(String fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}

	public String getFdOtherResource() {
		return fdOtherResource;
	}

	public void setFdOtherResource(String fdOtherResource) {
		this.fdOtherResource = fdOtherResource;
	}

	public String getFdOtherAttendPerson() {
		return fdOtherAttendPerson;
	}

	public void setFdOtherAttendPerson(String fdOtherAttendPerson) {
		this.fdOtherAttendPerson = fdOtherAttendPerson;
	}

	public String getFdEmceeId() {
		return fdEmceeId;
	}

	public void setFdEmceeId(String fdEmceeId) {
		this.fdEmceeId = fdEmceeId;
	}

	public String getFdHostId() {
		return fdHostId;
	}

	public void setFdHostId(String fdHostId) {
		this.fdHostId = fdHostId;
	}

	public String getFdSourceContinue() {
		return fdSourceContinue;
	}

	public void setFdSourceContinue(String fdSourceContinue) {
		this.fdSourceContinue = fdSourceContinue;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public String getFdHurrySummary() {
		return fdHurrySummary;
	}

	public void setFdHurrySummary(String fdHurrySummary) {
		this.fdHurrySummary = fdHurrySummary;
	}

	public String getFdHurryDate() {
		return fdHurryDate;
	}

	public void setFdHurryDate(String fdHurryDate) {
		this.fdHurryDate = fdHurryDate;
	}

	public String getFdSummaryCompleteTime() {
		return fdSummaryCompleteTime;
	}

	public void setFdSummaryCompleteTime(String fdSummaryCompleteTime) {
		this.fdSummaryCompleteTime = fdSummaryCompleteTime;
	}

	public String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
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
	/**
	 * Clears this form's own fields first and calls the parent's reset last, so the parent's work
	 * always comes after these assignments. Most fields go back to null, but three take fixed
	 * strings: fdSourceContinue "false", fdIsNeedSummaryFlag "true" and fdEndingMeetingFlag
	 * "false". The read-log and workflow forms are replaced with new objects, while the two
	 * attendee lists are emptied in place.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		docSubject = null;
		docDeptId = null;
		docDeptName = null;
		fdAssistDeptId = null;
		fdAssistDeptName = null;

		fdTemplateId = null;
		fdTemplateName = null;
		fdHoldDate = null;
		fdHoldTime = null;
		fdFinishDate = null;
		fdFinishTime = null;
		fdOtherResource = null;
		fdOtherAttendPerson = null;
		fdEmceeId = null;
		fdEmceeName = null;
		fdOtherEmcee = null;
		fdHostId = null;
		fdHostName = null;
		fdOtherHost = null;
		// Goes back to "false", the same value as its initializer, so a fresh form and a reset
		// form agree here.
		fdSourceContinue = "false";
		docContent = null;
		docStatus = null;
		docReadCount = null;
		// A new ReadLogForm replaces the old one. Any reference a caller kept to the old object
		// still holds its previous data.
		readLogForm = new ReadLogForm();

		fdSummaryInputPersonId = null;
		fdSummaryInputPersonName = null;
		fdHurrySummary = null;
		fdHurryDate = null;
		fdSummaryCompleteTime = null;
		fdRemark = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		fdHoldPlaceId = null;
		fdHoldPlaceName = null;
		fdResourceInfoIds = null;
		fdResourceInfoNames = null;
		docPostIds = null;
		docPostNames = null;
		docPropertyIds = null;
		docPropertyNames = null;
		fdKmMeetingMainAttendPersonIds = null;
		fdKmMeetingMainAttendPersonNames = null;
		fdKmMeetingMainCopyToPersonIds = null;
		fdKmMeetingMainCopyToPersonNames = null;
		fdOtherHoldPlace=null;
		fdKmMeetingMainOtherReaderIds=null;
		fdKmMeetingMainOtherReaderNames=null;
		fdSummaryFlag = null;
		fdExcuteFlag = null;
		fdChangeMeetingFlag = null;
		// fdCancelMeeting is declared near the end of the class but is still cleared to null here.
		fdCancelMeeting = null;
		// The field initializer is null but reset writes "true". A new form that has never been
		// reset therefore reports null, and after its first reset it reports "true".
		fdIsNeedSummaryFlag = "true";
		// The workflow form is rebuilt rather than cleared, in the same way as readLogForm above.
		sysWfBusinessForm = new SysWfBusinessForm();
		// clear() works on whatever list objects the setters last installed. Example: after
		// setFdAttendPersonNames(x), this line empties x itself.
		fdAttendPersonNames.clear();
		fdAttendPersonTitles.clear();
		// Goes back to "false", matching the initializer on its field declaration.
		this.fdEndingMeetingFlag = "false";
		// Runs last. The attachment map, circulationForm and the news publish form are not renewed
		// anywhere in this method, so their contents survive this reset.
		super.reset(mapping, request);
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getFdAssistDeptName() {
		return fdAssistDeptName;
	}

	public void setFdAssistDeptName(String fdAssistDeptName) {
		this.fdAssistDeptName = fdAssistDeptName;
	}

	public String getFdEmceeName() {
		return fdEmceeName;
	}

	public void setFdEmceeName(String fdEmceeName) {
		this.fdEmceeName = fdEmceeName;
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

	public String getFdResourceInfoIds() {
		return fdResourceInfoIds;
	}

	public void setFdResourceInfoIds(String fdResourceInfoIds) {
		this.fdResourceInfoIds = fdResourceInfoIds;
	}

	public String getFdResourceInfoNames() {
		return fdResourceInfoNames;
	}

	public void setFdResourceInfoNames(String fdResourceInfoNames) {
		this.fdResourceInfoNames = fdResourceInfoNames;
	}

	public String getFdSummaryInputPersonId() {
		return fdSummaryInputPersonId;
	}

	public void setFdSummaryInputPersonId(String fdSummaryInputPersonId) {
		this.fdSummaryInputPersonId = fdSummaryInputPersonId;
	}

	public String getFdSummaryInputPersonName() {
		return fdSummaryInputPersonName;
	}

	public void setFdSummaryInputPersonName(String fdSummaryInputPersonName) {
		this.fdSummaryInputPersonName = fdSummaryInputPersonName;
	}

	public String getFdTemplateName() {
		return fdTemplateName;
	}

	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
	}

	public String getFdOtherHoldPlace() {
		return fdOtherHoldPlace;
	}

	public void setFdOtherHoldPlace(String fdOtherHoldPlace) {
		this.fdOtherHoldPlace = fdOtherHoldPlace;
	}

	public String getFdKmMeetingMainOtherReaderIds() {
		return fdKmMeetingMainOtherReaderIds;
	}

	public void setFdKmMeetingMainOtherReaderIds(
			String fdKmMeetingMainOtherReaderIds) {
		this.fdKmMeetingMainOtherReaderIds = fdKmMeetingMainOtherReaderIds;
	}

	public String getFdKmMeetingMainOtherReaderNames() {
		return fdKmMeetingMainOtherReaderNames;
	}

	public void setFdKmMeetingMainOtherReaderNames(
			String fdKmMeetingMainOtherReaderNames) {
		this.fdKmMeetingMainOtherReaderNames = fdKmMeetingMainOtherReaderNames;
	}

	/**
	 * 用于查询所用 召开时间
	 */
	public Long fdHoldDateTimeValue = null;

	/**
	 * Works from the two strings, not from the public fdHoldDateTimeValue field, which this getter
	 * never reads. If either string is null the result is null; for example, with a hold date set
	 * but no hold time it returns null. Only null is checked, so an empty string still goes on to
	 * the conversion calls.
	 */
	public Long getFdHoldDateTimeValue() {
		Long rtnVal = null;
		if (getFdHoldDate() != null && getFdHoldTime() != null) {
			// The date string is parsed with the "date" pattern kind and the time string with the
			// "time" kind. getDateTimeNumber then joins them into one long, which is boxed into a
			// new Long.
			rtnVal = new Long(DateUtil.getDateTimeNumber(DateUtil
					.convertStringToDate(getFdHoldDate(), "date",
							null), DateUtil.convertStringToDate(
					getFdHoldTime(), "time", null)));
		}
		return rtnVal;
	}

	/**
	 * 用于查询所用 结束时间
	 */
	public Long fdFinishDateTimeValue = null;
	/**
	 * One static map is shared by every instance. It starts null and is filled on the first call
	 * to getToModelPropertyMap.
	 */
	private static FormToModelPropertyMap formToModelPropertyMap;

	/**
	 * Mirrors getFdHoldDateTimeValue for the finish date and time. It ignores the public
	 * fdFinishDateTimeValue field and returns null unless both strings are non-null.
	 */
	public Long getFdFinishDateTimeValue() {
		Long rtnVal = null;
		if (getFdFinishDate() != null && getFdFinishTime() != null) {
			rtnVal = new Long(DateUtil.getDateTimeNumber(DateUtil
					.convertStringToDate(getFdFinishDate(), "date",
							null), DateUtil.convertStringToDate(
					getFdFinishTime(), "time", null)));
		}
		return rtnVal;
	}
	/**
	 * Builds the map lazily inside a lock on the class object, so two threads making the first
	 * call cannot both build it. The parent's entries are copied first and this class's entries
	 * added after, so a key defined in both ends up with this class's converter. Because the map
	 * is built only once, a later change to the parent's map is never picked up. Example: the form
	 * value under "docDeptId" becomes the model property "docDept", resolved as a SysOrgElement.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Every call takes the class lock, including calls made after the map already exists.
		synchronized (KmMeetingMainForm.class) {
		if (formToModelPropertyMap == null) {
			formToModelPropertyMap = new FormToModelPropertyMap();
			// Copying the inherited entries before the puts below is what lets this class's keys
			// replace parent keys of the same name.
			formToModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Single-id fields use FormConvertor_IDToModel. The form key ends in "Id" and the
			// model property is the same name without that suffix, for example docDeptId to
			// docDept.
			formToModelPropertyMap.put("docDeptId",
											new FormConvertor_IDToModel(
																	"docDept",
																	SysOrgElement.class));

			formToModelPropertyMap
					.put(
							"fdAssistDeptId",
							new FormConvertor_IDToModel(
									"fdAssistDept",
									SysOrgElement.class));
			formToModelPropertyMap.put(
									"fdEmceeId",
									new FormConvertor_IDToModel("fdEmcee",
																	SysOrgElement.class));

			formToModelPropertyMap.put(
									"fdHostId",
									new FormConvertor_IDToModel("fdHost",
																	SysOrgElement.class));

			formToModelPropertyMap
					.put(
							"fdSummaryInputPersonId",
							new FormConvertor_IDToModel(
									"fdSummaryInputPerson",
									SysOrgElement.class));
			// Resolves docCreatorId as SysOrgPerson, while the other person and department ids
			// above are resolved as SysOrgElement.
			formToModelPropertyMap
					.put("docCreatorId",
		
					new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			// The hold place is one KmMeetingresInfo, while fdResourceInfoIds below maps to a list
			// of the same class.
			formToModelPropertyMap
					.put("fdHoldPlaceId",
		
					new FormConvertor_IDToModel("fdHoldPlace", KmMeetingresInfo.class));
			// Plural-id fields use FormConvertor_IDsToModelList. Here the single string
			// fdResourceInfoIds becomes the list property fdResourceInfos.
			formToModelPropertyMap
					.put("fdResourceInfoIds",
		
					new FormConvertor_IDsToModelList(
	
									"fdResourceInfos",
	
									KmMeetingresInfo.class));
			// The form key fdTemplateId maps to the differently named model property
			// fdMeetingTemplate.
			formToModelPropertyMap
					.put("fdTemplateId",
		
					new FormConvertor_IDToModel("fdMeetingTemplate",
	
							KmMeetingTemplate.class));
			// docPostIds becomes a list of SysOrgElement under docPosts, and docPropertyIds
			// becomes a list of SysCategoryProperty under docProperties.
			formToModelPropertyMap
					.put("docPostIds",
		
					new FormConvertor_IDsToModelList(
	
									"docPosts",
	
									SysOrgElement.class));
			formToModelPropertyMap
					.put("docPropertyIds",
		
					new FormConvertor_IDsToModelList(
	
									"docProperties",
	
									SysCategoryProperty.class));
			// Only the id fields get entries. The matching name fields, such as
			// fdKmMeetingMainAttendPersonNames, have no converter added here. The target property
			// for attendees is named fdKmMeetingMainAttendPerson.
			formToModelPropertyMap
					.put("fdKmMeetingMainAttendPersonIds",
		
					new FormConvertor_IDsToModelList(
	
									"fdKmMeetingMainAttendPerson",
	
									SysOrgElement.class));
			formToModelPropertyMap
					.put("fdKmMeetingMainCopyToPersonIds",
		
					new FormConvertor_IDsToModelList(
	
									"fdKmMeetingMainCopyToPerson",
	
									SysOrgElement.class));
			// Other reader ids map to the list property fdKmMeetingMainOtherReaders, a plural
			// name, unlike the attendee and copy-to properties above.
			formToModelPropertyMap
					.put("fdKmMeetingMainOtherReaderIds",
		
					new FormConvertor_IDsToModelList(
	
									"fdKmMeetingMainOtherReaders",
	
									SysOrgElement.class));

		}
		// Returned while the class lock is still held. Callers get the shared static map itself,
		// not a copy.
		return formToModelPropertyMap;
		}
	}

	/**
	 * Names KmMeetingMain as the model type that this form's data belongs to.
	 */
	public Class getModelClass() {
		return KmMeetingMain.class;
	}

	/**
	 * One map per form, created for AttachmentDetailsForm entries. The field is package-private,
	 * getAttachmentForms returns it directly, and reset never replaces it.
	 */
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}
	/**
	 * The notify flag has plain accessors and is not cleared by reset.
	 */
	private String fdNotifyflag;
    /**通知评审人方式**/
	public String getFdNotifyflag() {
		return fdNotifyflag;
	}
    /**通知评审人方式**/
	public void setFdNotifyflag(String fdNotifyflag) {
		this.fdNotifyflag = fdNotifyflag;
	}
	/**
	 * fdNotifyType is also skipped by reset, so it keeps its last value across resets.
	 */
	private String fdNotifyType = null;

    /**
     * 获取通知方式 (待办、邮件、手机短信)
     */
	public String getFdNotifyType() {
		return fdNotifyType;
	}

    /**
     * 设置通知方式 (待办、邮件、手机短信)
     */
	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	/**
	 * A protected field with a default instance. reset swaps in a new one, and setReadLogForm can
	 * replace it with any object, including null.
	 */
	protected ReadLogForm readLogForm = new ReadLogForm();

    /**
     * 日志信息
     */
	public ReadLogForm getReadLogForm() {
		return readLogForm;
	}
    /**
     * 日志信息
     */
	public void setReadLogForm(ReadLogForm readLogForm) {
		this.readLogForm = readLogForm;
	}

	/**
	 * docReadCount is cleared to null by reset, unlike the two notify fields above.
	 */
	private String docReadCount = null;

    /**
     * 阅读次数
     */
	public String getDocReadCount() {
		return docReadCount;
	}
    /**
     * 阅读次数
     */
	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	/**
	 * Starts with a new instance, and reset replaces it with another new one. The setter can
	 * install any object in between.
	 */
	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

    /**
     * 流程基本信息
     */
	public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}
    /**
     * 流程基本信息
     */
	public void setSysWfBusinessForm(SysWfBusinessForm sysWfBusinessForm) {
		this.sysWfBusinessForm = sysWfBusinessForm;
	}

	public String getFdExcuteFlag() {
		return fdExcuteFlag;
	}

	public void setFdExcuteFlag(String fdExcuteFlag) {
		this.fdExcuteFlag = fdExcuteFlag;
	}

	public String getFdSummaryFlag() {
		return fdSummaryFlag;
	}

	public void setFdSummaryFlag(String fdSummaryFlag) {
		this.fdSummaryFlag = fdSummaryFlag;
	}

	public String getFdChangeMeetingFlag() {
		return fdChangeMeetingFlag;
	}

	public void setFdChangeMeetingFlag(String fdChangeMeetingFlag) {
		this.fdChangeMeetingFlag = fdChangeMeetingFlag;
	}

	// 分发机制
	public CirculationForm circulationForm = new CirculationForm();

    /**
     * 分发机制
     */
	public CirculationForm getCirculationForm() {
		// Returns the public circulationForm field. There is no setter, and reset does not replace
		// it, so its contents last for the whole life of the form.
		return circulationForm;
	}

	public String getFdCancelMeeting() {
		return fdCancelMeeting;
	}

	public void setFdCancelMeeting(String fdCancelMeeting) {
		this.fdCancelMeeting = fdCancelMeeting;
	}

	
	/**
	 * Declared after its accessors. Cleared to null in reset.
	 */
	private String fdCancelMeeting = null;
	
	

	/**
	 * Starts null but is set to "true" on every reset.
	 */
	private String fdIsNeedSummaryFlag = null;

	/**
	 * fdCleanTodoFlag is not cleared by reset, so it keeps whatever was last set.
	 */
	private String fdCleanTodoFlag = null;

	public String getFdIsNeedSummaryFlag() {
		return fdIsNeedSummaryFlag;
	}

	public void setFdIsNeedSummaryFlag(String fdIsNeedSummaryFlag) {
		this.fdIsNeedSummaryFlag = fdIsNeedSummaryFlag;
	}
	
	public String getFdCleanTodoFlag() {
		return fdCleanTodoFlag;
	}

	public void setFdCleanTodoFlag(String fdCleanTodoFlag) {
		this.fdCleanTodoFlag = fdCleanTodoFlag;
	}

	/**
	 * A protected field with plain accessors, left untouched by reset.
	 */
	protected String docPublishTime;

	public String getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(String docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	public String getFdEndingMeetingFlag() {
		return fdEndingMeetingFlag;
	}

	public void setFdEndingMeetingFlag(String fdEndingMeetingFlag) {
		this.fdEndingMeetingFlag = fdEndingMeetingFlag;
	}
	
	/**
	 * Starts as "false", and reset writes "false" again.
	 */
	private String fdEndingMeetingFlag = "false";

	/**
	 * The field has the same name as its type. It is package-private, has no setter and is never
	 * renewed by reset, so one instance serves the form for its whole life.
	 */
	SysNewsPublishMainForm SysNewsPublishMainForm = new SysNewsPublishMainForm();

	public SysNewsPublishMainForm getSysNewsPublishMainForm() {
		return SysNewsPublishMainForm;
	}
}
