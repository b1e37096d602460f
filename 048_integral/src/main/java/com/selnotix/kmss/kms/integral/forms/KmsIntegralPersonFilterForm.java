/*
 * Carries the criteria and results of a per-person points statistics query. That covers a counting
 * period with month and year bounds and a time unit, score and riches totals split into document,
 * experience and other parts, a creator, a set of departments and a list of per-person count rows.
 * All scalar values stay as text, and turning them into model objects is left to the conversion
 * map. getToModelPropertyMap registers converters for the creator id, the department ids and the
 * nested count forms. It then publishes the finished map once, shared by all instances.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonFilter;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 个人统计分析规则
 */
public class KmsIntegralPersonFilterForm extends ExtendForm {

	
	/**
	 * Start and end of the counting period, as text; this class does not check that the start
	 * comes before the end.
	 */
	protected String fdCountStartTime = null;

	public String getFdCountStartTime()
	{
		return this.fdCountStartTime;
	}

	public void setFdCountStartTime(String fdCountStartTime)
	{
		this.fdCountStartTime=fdCountStartTime;
	}
	
	
	protected String fdCountEndTime = null;

	public String getFdCountEndTime()
	{
		return this.fdCountEndTime;
	}

	public void setFdCountEndTime(String fdCountEndTime)
	{
		this.fdCountEndTime=fdCountEndTime;
	}
	
	protected String docSubject = null;

	public String getDocSubject()
	{
		return this.docSubject;
	}

	public void setDocSubject(String docSubject)
	{
		this.docSubject=docSubject;
	}
	
	
	protected String docCreateTime=null;
	
	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
	
	protected String docAlterTime = null;

	public String getDocAlterTime()
	{
		return this.docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime)
	{
		this.docAlterTime=docAlterTime;
	}
	
	/**
	 * Time unit selector kept as raw text; the month and year bounds below sit beside it with no
	 * validation here.
	 */
	protected String fdTimeUnit = null;

	public String getFdTimeUnit()
	{
		return this.fdTimeUnit;
	}

	public void setFdTimeUnit(String fdTimeUnit)
	{
		this.fdTimeUnit=fdTimeUnit;
	}

	protected String monthStartTime = null;

	public String getMonthStartTime()
	{
		return this.monthStartTime;
	}

	public void setMonthStartTime(String monthStartTime)
	{
		this.monthStartTime=monthStartTime;
	}
	
	
	protected String monthEndTime = null;

	public String getMonthEndTime()
	{
		return this.monthEndTime;
	}

	public void setMonthEndTime(String monthEndTime)
	{
		this.monthEndTime=monthEndTime;
	}
	
	
	protected String yearStartTime = null;

	public String getYearStartTime()
	{
		return this.yearStartTime;
	}

	public void setYearStartTime(String yearStartTime)
	{
		this.yearStartTime=yearStartTime;
	}
	
	
	protected String yearEndTime = null;

	public String getYearEndTime()
	{
		return this.yearEndTime;
	}

	public void setYearEndTime(String yearEndTime)
	{
		this.yearEndTime=yearEndTime;
	}
	
	
	/**
	 * The total score sits beside its document, experience and other parts, and nothing here keeps
	 * the total equal to their sum.
	 */
	protected String fdTotalScore = null;

	public String getFdTotalScore()
	{
		return this.fdTotalScore;
	}

	public void setFdTotalScore(String fdTotalScore)
	{
		this.fdTotalScore=fdTotalScore;
	}
	
	
	protected String fdDocScore = null;

	public String getFdDocScore()
	{
		return this.fdDocScore;
	}

	public void setFdDocScore(String fdDocScore)
	{
		this.fdDocScore=fdDocScore;
	}
	
	
	protected String fdExpScore = null;

	public String getFdExpScore()
	{
		return this.fdExpScore;
	}

	public void setFdExpScore(String fdExpScore)
	{
		this.fdExpScore=fdExpScore;
	}
	
	
	protected String fdOtherScore = null;

	public String getFdOtherScore()
	{
		return this.fdOtherScore;
	}

	public void setFdOtherScore(String fdOtherScore)
	{
		this.fdOtherScore=fdOtherScore;
	}
	
	
	/**
	 * The riches fields follow the same layout as the scores, again with no sum check.
	 */
	protected String fdTotalRiches = null;

	public String getFdTotalRiches()
	{
		return this.fdTotalRiches;
	}

	public void setFdTotalRiches(String fdTotalRiches)
	{
		this.fdTotalRiches=fdTotalRiches;
	}
	
	
	protected String fdDocRiches = null;

	public String getFdDocRiches()
	{
		return this.fdDocRiches;
	}

	public void setFdDocRiches(String fdDocRiches)
	{
		this.fdDocRiches=fdDocRiches;
	}
	
	
	protected String fdExpRiches = null;

	public String getFdExpRiches()
	{
		return this.fdExpRiches;
	}

	public void setFdExpRiches(String fdExpRiches)
	{
		this.fdExpRiches=fdExpRiches;
	}
	
	
	protected String fdOtherRiches = null;

	public String getFdOtherRiches()
	{
		return this.fdOtherRiches;
	}

	public void setFdOtherRiches(String fdOtherRiches)
	{
		this.fdOtherRiches=fdOtherRiches;
	}
	
	
	/**
	 * getToModelPropertyMap converts the creator id into a SysOrgElement under the name fdCreator;
	 * fdCreatorName has no converter.
	 */
	protected String fdCreatorId = null;

	public String getFdCreatorId()
	{
		return this.fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId)
	{
		this.fdCreatorId=fdCreatorId;
	}
	
	
	protected String fdCreatorName = null;

	public String getFdCreatorName()
	{
		return this.fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName)
	{
		this.fdCreatorName=fdCreatorName;
	}
	
	/**
	 * Department names for display, paired with fdDeptIds; only the ids are converted, into the
	 * model property allDepts.
	 */
	protected String fdDeptNames = null;
	public String getFdDeptNames() {
		return fdDeptNames;
	}
	public void setFdDeptNames(String fdDeptNames) {
		this.fdDeptNames = fdDeptNames;
	}
	protected String fdDeptIds = null;
	public String getFdDeptIds() {
		return fdDeptIds;
	}
	public void setFdDeptIds(String fdDeptIds) {
		this.fdDeptIds = fdDeptIds;
	}
	
	/**
	 * Nulls the 22 scalar fields before the parent's reset, so a request that omits some of them
	 * does not carry earlier values; fdPersonalCountList is not touched here.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		fdDeptNames = null;
		fdDeptIds = null;
		fdCountStartTime = null;
		fdCountEndTime = null;
		docSubject = null;
		docCreateTime = null;
		docAlterTime = null;
		fdTimeUnit = null;
		monthStartTime = null;
		monthEndTime = null;
		yearStartTime = null;
		yearEndTime = null;
		fdTotalScore = null;
		fdDocScore = null;
		fdExpScore = null;
		fdOtherScore = null;
		fdTotalRiches = null;
		fdDocRiches = null;
		fdExpRiches = null;
		fdOtherRiches = null;
		fdCreatorId = null;
		fdCreatorName = null;
	
		super.reset(mapping, request);
	}
	/**
	 * Nested per-person count rows, created as an AutoArrayList with KmsIntegralPersonCountForm as
	 * its element class. getToModelPropertyMap converts the list using the names
	 * fdPersonalCountList and fdPersonalFilter.
	 */
	protected List<KmsIntegralPersonCountForm> fdPersonalCountList = new AutoArrayList(KmsIntegralPersonCountForm.class);

	public List<KmsIntegralPersonCountForm> getFdPersonalCountList() {
		return fdPersonalCountList;
	}

	/**
	 * Replaces the list object itself; a list passed here is used as is, whatever its
	 * implementation.
	 */
	public void setFdPersonalCountList(
			List<KmsIntegralPersonCountForm> fdPersonalCountList) {
		this.fdPersonalCountList = fdPersonalCountList;
	}

	@Override
	public Class getModelClass() {
		return KmsIntegralPersonFilter.class;
	}

	/**
	 * Declared volatile so that a thread reading a non-null value also sees every entry put into
	 * the map before it was assigned.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap = null;

	/**
	 * Builds the map in a local variable: first a copy of the parent's entries, then three
	 * converters, and only then the assignment to the shared field. Two threads arriving together
	 * may each build a map; the later assignment wins, and both maps hold the same entries.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
		
			map.put("fdCreatorId",new FormConvertor_IDToModel("fdCreator", SysOrgElement.class));
			map.put("fdDeptIds", new FormConvertor_IDsToModelList("allDepts", SysOrgElement.class));
			map.put("fdPersonalCountList",
					new FormConvertor_FormListToModelList("fdPersonalCountList", "fdPersonalFilter"));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

}
