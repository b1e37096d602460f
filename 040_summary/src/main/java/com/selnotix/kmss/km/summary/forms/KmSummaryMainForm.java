/*
 * Carries a work summary between a request and KmSummaryMain as strings. It holds the subject,
 * creator, alteror, author, department, posts, template, period, plan and summary texts, and
 * several further id fields. reset nulls every field before the base reset runs.
 * getToModelPropertyMap turns the author, creator, department, post and template ids into
 * organisation or template objects on the model.
 */
package com.selnotix.kmss.km.summary.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.summary.model.KmSummaryMain;
import com.selnotix.kmss.km.summary.model.KmSummaryTemplate;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 工作总结表单；fdPeriodLabel（周期类型的名称）只用于显示
 */
@SuppressWarnings("serial")
public class KmSummaryMainForm extends ExtendAuthForm {

	private String docSubject;

	private String docCreateTime;

	private String docCreatorId;

	/**
	 * docCreatorName, docAuthorName, fdDeptName, fdPostNames and fdTemplateName have no entry in
	 * this class's to-model map; only their id partners do.
	 */
	private String docCreatorName;

	/**
	 * Alteration time and alteror name only; with no alteror id field, nothing in this class maps
	 * an alteror back to the model.
	 */
	private String docAlterTime;

	private String docAlterorName;

	private String docAuthorId;

	private String docAuthorName;

	private String fdDeptId;

	private String fdDeptName;

	private String fdPostIds;

	private String fdPostNames;

	private String fdTemplateId;

	private String fdTemplateName;

	/**
	 * fdPeriod and fdPeriodId are plain strings with no converter in this class's map;
	 * fdPeriodLabel is the display field that goes with them.
	 */
	private String fdPeriod;

	private String fdPeriodId;

	private String fdPeriodLabel;

	private String fdThisPlan;

	private String fdThisSummary;

	private String fdNextPlan;

	private String fdSummaryDescription;

	private String fdPlanDescription;

	/**
	 * fdWorkId, fdModelId, fdModelName and fdPhaseId get no converter in this class's to-model
	 * map, so any mapping of them comes from the base map.
	 */
	private String fdWorkId;

	private String fdModelId;

	private String fdModelName;

	private String fdPhaseId;

	/**
	 * Stays a string like the other fields and has no converter in this class's map.
	 */
	private String docIsIntroduced;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocAuthorId() {
		return docAuthorId;
	}

	public void setDocAuthorId(String docAuthorId) {
		this.docAuthorId = docAuthorId;
	}

	public String getDocAuthorName() {
		return docAuthorName;
	}

	public void setDocAuthorName(String docAuthorName) {
		this.docAuthorName = docAuthorName;
	}

	public String getFdDeptId() {
		return fdDeptId;
	}

	public void setFdDeptId(String fdDeptId) {
		this.fdDeptId = fdDeptId;
	}

	public String getFdDeptName() {
		return fdDeptName;
	}

	public void setFdDeptName(String fdDeptName) {
		this.fdDeptName = fdDeptName;
	}

	public String getFdPostIds() {
		return fdPostIds;
	}

	public void setFdPostIds(String fdPostIds) {
		this.fdPostIds = fdPostIds;
	}

	public String getFdPostNames() {
		return fdPostNames;
	}

	public void setFdPostNames(String fdPostNames) {
		this.fdPostNames = fdPostNames;
	}

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getFdTemplateName() {
		return fdTemplateName;
	}

	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
	}

	public String getFdPeriod() {
		return fdPeriod;
	}

	public void setFdPeriod(String fdPeriod) {
		this.fdPeriod = fdPeriod;
	}

	public String getFdPeriodId() {
		return fdPeriodId;
	}

	public void setFdPeriodId(String fdPeriodId) {
		this.fdPeriodId = fdPeriodId;
	}

	public String getFdPeriodLabel() {
		return fdPeriodLabel;
	}

	public void setFdPeriodLabel(String fdPeriodLabel) {
		this.fdPeriodLabel = fdPeriodLabel;
	}

	public String getFdThisPlan() {
		return fdThisPlan;
	}

	public void setFdThisPlan(String fdThisPlan) {
		this.fdThisPlan = fdThisPlan;
	}

	public String getFdThisSummary() {
		return fdThisSummary;
	}

	public void setFdThisSummary(String fdThisSummary) {
		this.fdThisSummary = fdThisSummary;
	}

	public String getFdNextPlan() {
		return fdNextPlan;
	}

	public void setFdNextPlan(String fdNextPlan) {
		this.fdNextPlan = fdNextPlan;
	}

	public String getFdSummaryDescription() {
		return fdSummaryDescription;
	}

	public void setFdSummaryDescription(String fdSummaryDescription) {
		this.fdSummaryDescription = fdSummaryDescription;
	}

	public String getFdPlanDescription() {
		return fdPlanDescription;
	}

	public void setFdPlanDescription(String fdPlanDescription) {
		this.fdPlanDescription = fdPlanDescription;
	}

	public String getFdWorkId() {
		return fdWorkId;
	}

	public void setFdWorkId(String fdWorkId) {
		this.fdWorkId = fdWorkId;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdPhaseId() {
		return fdPhaseId;
	}

	public void setFdPhaseId(String fdPhaseId) {
		this.fdPhaseId = fdPhaseId;
	}

	public String getDocIsIntroduced() {
		return docIsIntroduced;
	}

	public void setDocIsIntroduced(String docIsIntroduced) {
		this.docIsIntroduced = docIsIntroduced;
	}

	/**
	 * Each of the 27 fields declared above is set to null, and then the base reset runs; a field
	 * added to this form must be added to this list too, or it keeps its last value across a
	 * reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docSubject = null;
		docCreateTime = null;
		docCreatorId = null;
		docCreatorName = null;
		docAlterTime = null;
		docAlterorName = null;
		docAuthorId = null;
		docAuthorName = null;
		fdDeptId = null;
		fdDeptName = null;
		fdPostIds = null;
		fdPostNames = null;
		fdTemplateId = null;
		fdTemplateName = null;
		fdPeriod = null;
		fdPeriodId = null;
		fdPeriodLabel = null;
		fdThisPlan = null;
		fdThisSummary = null;
		fdNextPlan = null;
		fdSummaryDescription = null;
		fdPlanDescription = null;
		fdWorkId = null;
		fdModelId = null;
		fdModelName = null;
		fdPhaseId = null;
		docIsIntroduced = null;
		super.reset(mapping, request);
	}

	/**
	 * The generic return type gives callers KmSummaryMain.class without a cast.
	 */
	@Override
	public Class<KmSummaryMain> getModelClass() {
		return KmSummaryMain.class;
	}

	/**
	 * Static, so one map serves every instance; it is built on the first getToModelPropertyMap
	 * call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The base entries go in first, and the five id converters are added after them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Each FormConvertor_IDToModel names the target model property and its class: here the
			// id in fdTemplateId becomes a KmSummaryTemplate set on kmSummaryTemplate.
			toModelPropertyMap.put("fdTemplateId", new FormConvertor_IDToModel("kmSummaryTemplate", KmSummaryTemplate.class));
			// docAuthorId, fdDeptId and docCreatorId all resolve to SysOrgElement rather than to a
			// person class.
			toModelPropertyMap.put("docAuthorId", new FormConvertor_IDToModel("docAuthor", SysOrgElement.class));
			toModelPropertyMap.put("fdDeptId", new FormConvertor_IDToModel("fdDept", SysOrgElement.class));
			// Takes a string of several ids; for two post ids, the model's fdPosts gets a list of
			// two SysOrgElement objects.
			toModelPropertyMap.put("fdPostIds", new FormConvertor_IDsToModelList("fdPosts", SysOrgElement.class));
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
