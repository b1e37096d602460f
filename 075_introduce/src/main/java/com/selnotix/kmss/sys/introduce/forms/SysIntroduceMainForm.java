/*
 * Web form for a SysIntroduceMain record. It carries string fields for the reason, grade, targets,
 * notification and news publishing, together with a workflow sub-form and attachment forms. Its
 * form-to-model map adds one conversion: the goal IDs, split on ";", become SysIntroduceGoal
 * objects stored in hbmIntroduceGoalList. Each of those objects has its sysOrgElement field set to
 * the organization element loaded by ID. reset prefills the introducer name and time from the
 * current user and clock and clears the per-request fields.
 */
package com.selnotix.kmss.sys.introduce.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.introduce.convert.FormConvert_IDsToModelListTragetBeanProperty;
import com.selnotix.kmss.sys.introduce.model.SysIntroduceGoal;
import com.selnotix.kmss.sys.introduce.model.SysIntroduceMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class SysIntroduceMainForm extends BaseCoreInnerForm implements
		ISysWfMainForm, IAttachmentForm {

	private String fdNotifyType;

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	private String fdIntroducerName = null;
	
	private String fdIntroduceTime = null;
	
	private String fdIntroduceReason = null;
	
	private String fdIntroduceGrade = null;
	
	private String fdIntroduceGoalNames = null;
	
	/**
	 * Target flags are strings that default to "0"; reset does not touch this field, the person
	 * flag or the news flag.
	 */
	private String fdIntroduceToEssence = "0";
	
	private String fdIntroduceToPerson = "0";
	
	private String fdIntroduceToNews = "0";

	private String fdNewsTitle = null;

	private String fdOriginalAuthorName = null;

	private String fdOriginalDocSubject = null;
	
	private String fdNewsImportance = null;

	private String fdNewsCategoryId = null;

	private String fdNewsCategoryName = null;

	/**
	 * Delimited organization element IDs. The entry in getToModelPropertyMap converts them; a
	 * blank value empties the goal list, and null leaves it unchanged.
	 */
	private String fdIntroduceGoalIds = null;

	private String fdIsNotify = "0";

	private String docSubject = null;

	private String fdLinkUrl = null;

	/**
	 * Defaults to 0. The count in SysIntroduceMainDaoImp includes only records whose cancel flag
	 * is 0.
	 */
	private Integer fdCancelFlag = 0;

	public String getFdLinkUrl() {
		return fdLinkUrl;
	}

	public void setFdLinkUrl(String fdLinkUrl) {
		this.fdLinkUrl = fdLinkUrl;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdIsNotify() {
		return fdIsNotify;
	}

	public void setFdIsNotify(String fdIsNotify) {
		this.fdIsNotify = fdIsNotify;
	}

	public String getFdNewsTitle() {
		return fdNewsTitle;
	}

	public String getFdOriginalDocSubject() {
		return fdOriginalDocSubject;
	}

	public void setFdOriginalDocSubject(String fdOriginalDocSubject) {
		this.fdOriginalDocSubject = fdOriginalDocSubject;
	}
	
	public String getFdOriginalAuthorName() {
		return fdOriginalAuthorName;
	}

	public void setFdOriginalAuthorName(String fdOriginalAuthorName) {
		this.fdOriginalAuthorName = fdOriginalAuthorName;
	}

	public void setFdNewsTitle(String fdNewsTitle) {
		this.fdNewsTitle = fdNewsTitle;
	}

	public String getFdNewsImportance() {
		return fdNewsImportance;
	}
	
	public void setFdNewsImportance(String fdNewsImportance) {
		this.fdNewsImportance = fdNewsImportance;
	}
	
	public String getFdNewsCategoryId() {
		return fdNewsCategoryId;
	}

	public void setFdNewsCategoryId(String fdNewsCategoryId) {
		this.fdNewsCategoryId = fdNewsCategoryId;
	}

	public String getFdNewsCategoryName() {
		return fdNewsCategoryName;
	}

	public void setFdNewsCategoryName(String fdNewsCategoryName) {
		this.fdNewsCategoryName = fdNewsCategoryName;
	}


	/**
	 * Kept as the string "false" or "true". reset does not restore it, so a reused form instance
	 * keeps the previous value.
	 */
	private String fdIsIntroduced = "false";

	public String getFdIsIntroduced() {
		return fdIsIntroduced;
	}

	public void setFdIsIntroduced(String fdIsIntroduced) {
		this.fdIsIntroduced = fdIsIntroduced;
	}
	public String getFdIntroduceGrade() {
		return fdIntroduceGrade;
	}

	public void setFdIntroduceGrade(String fdIntroduceGrade) {
		this.fdIntroduceGrade = fdIntroduceGrade;
	}
	
	public String getFdIntroduceToNews() {
		return fdIntroduceToNews;
	}

	public void setFdIntroduceToNews(String fdIntroduceToNews) {
		this.fdIntroduceToNews = fdIntroduceToNews;
	}
	public String getFdIntroduceTime() {
		return fdIntroduceTime;
	}

	public void setFdIntroduceTime(String fdIntroduceTime) {
		this.fdIntroduceTime = fdIntroduceTime;
	}

	public String getFdIntroduceReason() {
		return fdIntroduceReason;
	}

	public void setFdIntroduceReason(String fdIntroduceReason) {
		this.fdIntroduceReason = fdIntroduceReason;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Requires a current user, and getFdName is called on it directly. The time is formatted
		// as "datetime" in the request's locale.
		fdIntroducerName = UserUtil.getUser().getFdName();
		fdIntroduceTime = DateUtil.convertDateToString(new Date(),
				"datetime", request.getLocale());
		fdIntroduceReason = null;
		// The grade resets to "0" rather than null.
		fdIntroduceGrade = "0";
		fdIntroduceGoalIds = null;
		fdIntroduceGoalNames = null;
		fdNotifyType = null;
		fdIsNotify = "0";
		// fdIp is declared further down, but it is cleared here along with the other per-request
		// fields.
		fdIp = null;
		docSubject = null;
		fdCancelFlag = 0;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysIntroduceMain.class;
	}

	public String getFdIntroducerName() {
		return fdIntroducerName;
	}

	public void setFdIntroducerName(String fdIntroducerName) {
		this.fdIntroducerName = fdIntroducerName;
	}

	public String getFdIntroduceGoalIds() {
		return fdIntroduceGoalIds;
	}

	public void setFdIntroduceGoalIds(String fdIntroduceGoalIds) {
		this.fdIntroduceGoalIds = fdIntroduceGoalIds;
	}

	public String getFdIntroduceGoalNames() {
		return fdIntroduceGoalNames;
	}

	private String fdIsNewVersion = null;
	/**
	 * A single map shared by every instance of this form and built lazily on first use.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	public String getFdIsNewVersion() {
		return fdIsNewVersion;
	}

	public void setFdIsNewVersion(String isNewVersion) {
		this.fdIsNewVersion = isNewVersion;
	}

	public void setFdIntroduceGoalNames(String fdIntroduceGoalNames) {
		this.fdIntroduceGoalNames = fdIntroduceGoalNames;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// This check is not locked, so concurrent first calls may each build a map. The maps are
		// equivalent, the last assignment wins, and volatile makes the published map visible to
		// other threads.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's entries are copied first, so the goal entry below replaces any
			// inherited entry with the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			// For example, "x1;x2" produces two SysIntroduceGoal objects whose sysOrgElement
			// fields hold the SysOrgElement records x1 and x2. IDs with no record are skipped.
			toModelPropertyMap
					.put(
							"fdIntroduceGoalIds",
							new FormConvert_IDsToModelListTragetBeanProperty(
									"hbmIntroduceGoalList",
									SysIntroduceGoal.class,
									SysOrgElement.class, "sysOrgElement"));
			// The field is assigned only after the local map is complete, so other threads never
			// see a partly filled map.
			SysIntroduceMainForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}
	
	public String getFdIntroduceToEssence() {
		return fdIntroduceToEssence;
	}

	public void setFdIntroduceToEssence(String fdIntroduceToEssence) {
		this.fdIntroduceToEssence = fdIntroduceToEssence;
	}

	public String getFdIntroduceToPerson() {
		return fdIntroduceToPerson;
	}

	public void setFdIntroduceToPerson(String fdIntroduceToPerson) {
		this.fdIntroduceToPerson = fdIntroduceToPerson;
	}
	
	// 流程表单
	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	/**
	 * Replaces the workflow sub-form created at field initialization.
	 */
	public void setSysWfBusinessForm(SysWfBusinessForm sysWfBusinessForm) {
		this.sysWfBusinessForm = sysWfBusinessForm;
	}
	
	@Override
	public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}
	// 附件表单
	@SuppressWarnings("unchecked")
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	/**
	 * The DAO count treats status "30" or null as active for both kinds of target, and also
	 * accepts "20" for person targets.
	 */
	protected String docStatus = null;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}
	
	protected String fdIp = null;

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	public Integer getFdCancelFlag() {
		return fdCancelFlag;
	}

	public void setFdCancelFlag(Integer fdCancelFlag) {
		this.fdCancelFlag = fdCancelFlag;
	}

}
