/*
 * Holds one work summary as a persisted model: its subject, author, department, posts, template,
 * period type and period number, the three texts of plan, summary and next plan, two descriptions,
 * the ids of a linked source, and who altered it last. getFormClass pairs it with
 * KmSummaryMainForm, and getToFormPropertyMap tells the form conversion which nested model paths
 * become which flat form fields. KmSummaryUtil.getPrePlan queries these rows by template, period
 * number and author, and reads fdNextPlan from the newest match to fill the following period's
 * plan.
 */
package com.selnotix.kmss.km.summary.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.summary.forms.KmSummaryMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 工作总结：一位作者在一个周期里按模板写的总结（本期计划、本期总结、下期计划），可关联到来源文档
 */
@SuppressWarnings("serial")
public class KmSummaryMain extends ExtendAuthModel {

	/**
	 * Title of the summary; list pages print it as cell text, which is how the jobs test picks out
	 * its summaries.
	 */
	protected String docSubject;

	/**
	 * Writer of the summary; getPrePlan matches earlier summaries on this element's fdId, and the
	 * form carries it as docAuthorId and docAuthorName.
	 */
	protected SysOrgElement docAuthor;

	/**
	 * Department, which reaches the form as fdDeptId and fdDeptName.
	 */
	protected SysOrgElement fdDept;

	/**
	 * Starts as an empty list, so a new summary has no posts rather than a null list; the whole
	 * list becomes the form's fdPostIds and fdPostNames.
	 */
	protected List<SysOrgElement> fdPosts = new ArrayList<SysOrgElement>();

	/**
	 * Template the summary was written from; getPrePlan requires the earlier summary to share its
	 * fdId, and the form sees it as fdTemplateId and fdTemplateName.
	 */
	protected KmSummaryTemplate kmSummaryTemplate;

	/** 周期类型（PeriodTypeModel），0为不按周期 */
	protected Integer fdPeriod;

	/** 周期ID（PeriodTypeModel的周期编号） */
	protected Integer fdPeriodId;

	/** 本期计划（上一期总结的下期计划） */
	protected String fdThisPlan;

	/** 本期总结 */
	protected String fdThisSummary;

	/** 下期计划 */
	protected String fdNextPlan;

	protected String fdSummaryDescription;

	protected String fdPlanDescription;

	/** 关联的来源：工作、文档、阶段 */
	protected String fdWorkId;

	/**
	 * Kept as a plain string, not as an association, like fdModelName and fdPhaseId beside it.
	 */
	protected String fdModelId;

	protected String fdModelName;

	protected String fdPhaseId;

	protected Boolean docIsIntroduced;

	/**
	 * Last alterer; only its name reaches the form, as docAlterorName.
	 */
	protected SysOrgElement docAlteror;

	protected Date docAlterTime;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public SysOrgElement getDocAuthor() {
		return docAuthor;
	}

	public void setDocAuthor(SysOrgElement docAuthor) {
		this.docAuthor = docAuthor;
	}

	public SysOrgElement getFdDept() {
		return fdDept;
	}

	public void setFdDept(SysOrgElement fdDept) {
		this.fdDept = fdDept;
	}

	public List<SysOrgElement> getFdPosts() {
		return fdPosts;
	}

	public void setFdPosts(List<SysOrgElement> fdPosts) {
		this.fdPosts = fdPosts;
	}

	public KmSummaryTemplate getKmSummaryTemplate() {
		return kmSummaryTemplate;
	}

	public void setKmSummaryTemplate(KmSummaryTemplate kmSummaryTemplate) {
		this.kmSummaryTemplate = kmSummaryTemplate;
	}

	public Integer getFdPeriod() {
		return fdPeriod;
	}

	public void setFdPeriod(Integer fdPeriod) {
		this.fdPeriod = fdPeriod;
	}

	public Integer getFdPeriodId() {
		return fdPeriodId;
	}

	public void setFdPeriodId(Integer fdPeriodId) {
		this.fdPeriodId = fdPeriodId;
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

	public Boolean getDocIsIntroduced() {
		return docIsIntroduced;
	}

	public void setDocIsIntroduced(Boolean docIsIntroduced) {
		this.docIsIntroduced = docIsIntroduced;
	}

	public SysOrgElement getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgElement docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	@Override
	public Class<KmSummaryMainForm> getFormClass() {
		return KmSummaryMainForm.class;
	}

	/**
	 * Static, so the map is built once and then shared by every KmSummaryMain instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Only the first call fills the map; later calls return the same object, so the entries
		// below are fixed for the life of the class.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's mappings go in first, so the entries below are added to them and
			// replace any parent entry that has the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("kmSummaryTemplate.fdId", "fdTemplateId");
			toFormPropertyMap.put("kmSummaryTemplate.fdName", "fdTemplateName");
			toFormPropertyMap.put("docAuthor.fdId", "docAuthorId");
			toFormPropertyMap.put("docAuthor.fdName", "docAuthorName");
			toFormPropertyMap.put("fdDept.fdId", "fdDeptId");
			toFormPropertyMap.put("fdDept.fdName", "fdDeptName");
			// The posts list maps to two form fields at once: by the paired patterns, each post's
			// fdId feeds fdPostIds and its fdName feeds fdPostNames.
			toFormPropertyMap.put("fdPosts", new ModelConvertor_ModelListToString("fdPostIds:fdPostNames", "fdId:fdName"));
			// docCreator is not declared in this class; its id and name come from the inherited
			// creator field.
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
		}
		return toFormPropertyMap;
	}
}
