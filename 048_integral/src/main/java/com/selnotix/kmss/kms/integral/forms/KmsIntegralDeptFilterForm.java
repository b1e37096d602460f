/*
 * Holds the text of a department score filter sent from a page: a count period, month and year
 * bounds, a time unit, and score and riches totals split into document, experience and other
 * parts. It also holds a creator, the chosen departments, and a list of per-department row forms.
 * getModelClass pairs the form with KmsIntegralDeptFilter, and getToModelPropertyMap adds
 * convertors for the creator id, the department id string and the row list. Both maps and lists
 * start empty or null, and reset returns every field to that state before the superclass reset
 * runs.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralDeptFilter;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 积分统计表单
 * 
 */
public class KmsIntegralDeptFilterForm extends ExtendForm {

	/**
	 * The start of the counting period, kept as the raw request text; this form does no parsing
	 * and does not check it against fdCountEndTime.
	 */
	protected String fdCountStartTime = null;

	public String getFdCountStartTime() {
		return fdCountStartTime;
	}
	public void setFdCountStartTime(String fdCountStartTime) {
		this.fdCountStartTime = fdCountStartTime;
	}
	protected String fdCountEndTime = null;

	public String getFdCountEndTime() {
		return fdCountEndTime;
	}
	public void setFdCountEndTime(String fdCountEndTime) {
		this.fdCountEndTime = fdCountEndTime;
	}
	/**
	 * 文档主题
	 */
	protected String docSubject = null;

	public String getDocSubject() {
		return this.docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 文档创建时间
	 */
	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return this.docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 文档更新时间
	 */
	protected String docAlterTime = null;

	public String getDocAlterTime() {
		return this.docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * 时间单位
	 */
	protected String fdTimeUnit = null;

	public String getFdTimeUnit() {
		return this.fdTimeUnit;
	}

	public void setFdTimeUnit(String fdTimeUnit) {
		this.fdTimeUnit = fdTimeUnit;
	}

	/**
	 * 月开始日期
	 */
	protected String monthStartTime = null;

	public String getMonthStartTime() {
		return this.monthStartTime;
	}

	public void setMonthStartTime(String monthStartTime) {
		this.monthStartTime = monthStartTime;
	}

	/**
	 * 月结束日期
	 */
	protected String monthEndTime = null;

	public String getMonthEndTime() {
		return this.monthEndTime;
	}

	public void setMonthEndTime(String monthEndTime) {
		this.monthEndTime = monthEndTime;
	}

	/**
	 * 年开始日期
	 */
	protected String yearStartTime = null;

	public String getYearStartTime() {
		return this.yearStartTime;
	}

	public void setYearStartTime(String yearStartTime) {
		this.yearStartTime = yearStartTime;
	}

	/**
	 * 年结束日期
	 */
	protected String yearEndTime = null;

	public String getYearEndTime() {
		return this.yearEndTime;
	}

	public void setYearEndTime(String yearEndTime) {
		this.yearEndTime = yearEndTime;
	}

	/**
	 * 积分
	 */
	protected String fdTotalScore = null;

	/**
	 * All score and riches values are plain strings, so nothing here checks that fdTotalScore
	 * equals the sum of the document, experience and other scores.
	 */
	public String getFdTotalScore() {
		return this.fdTotalScore;
	}

	public void setFdTotalScore(String fdTotalScore) {
		this.fdTotalScore = fdTotalScore;
	}

	/**
	 * 文档积分
	 */
	protected String fdDocScore = null;

	public String getFdDocScore() {
		return this.fdDocScore;
	}

	public void setFdDocScore(String fdDocScore) {
		this.fdDocScore = fdDocScore;
	}

	/**
	 * 经验
	 */
	protected String fdExpScore = null;

	public String getFdExpScore() {
		return this.fdExpScore;
	}

	public void setFdExpScore(String fdExpScore) {
		this.fdExpScore = fdExpScore;
	}

	/**
	 * 其他
	 */
	protected String fdOtherScore = null;

	public String getFdOtherScore() {
		return this.fdOtherScore;
	}

	public void setFdOtherScore(String fdOtherScore) {
		this.fdOtherScore = fdOtherScore;
	}

	/**
	 * 财富
	 */
	protected String fdTotalRiches = null;

	public String getFdTotalRiches() {
		return this.fdTotalRiches;
	}

	public void setFdTotalRiches(String fdTotalRiches) {
		this.fdTotalRiches = fdTotalRiches;
	}

	/**
	 * 文档财富
	 */
	protected String fdDocRiches = null;

	public String getFdDocRiches() {
		return this.fdDocRiches;
	}

	public void setFdDocRiches(String fdDocRiches) {
		this.fdDocRiches = fdDocRiches;
	}

	/**
	 * 经验财富
	 */
	protected String fdExpRiches = null;

	public String getFdExpRiches() {
		return this.fdExpRiches;
	}

	public void setFdExpRiches(String fdExpRiches) {
		this.fdExpRiches = fdExpRiches;
	}

	/**
	 * 其他财富
	 */
	protected String fdOtherRiches = null;

	public String getFdOtherRiches() {
		return this.fdOtherRiches;
	}

	public void setFdOtherRiches(String fdOtherRiches) {
		this.fdOtherRiches = fdOtherRiches;
	}

	/**
	 * 创建者
	 */
	protected String fdCreatorId = null;

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	/**
	 * 创建者
	 */
	protected String fdCreatorName = null;

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	/**
	 * 部门名称
	 */
	protected String fdDeptNames = null;

	public String getFdDeptNames() {
		return fdDeptNames;
	}

	public void setFdDeptNames(String fdDeptNames) {
		this.fdDeptNames = fdDeptNames;
	}

	/**
	 * 部门ID
	 */
	protected String fdDeptIds = null;

	/**
	 * One string carries every chosen department id. It is the only department value registered
	 * with a convertor (FormConvertor_IDsToModelList, model property allDepts); fdDeptNames has no
	 * entry of its own in getToModelPropertyMap.
	 */
	public String getFdDeptIds() {
		return fdDeptIds;
	}

	public void setFdDeptIds(String fdDeptIds) {
		this.fdDeptIds = fdDeptIds;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field goes back to null so that values from an earlier use of this form instance
		// do not remain.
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
		fdDeptIds = null;
		fdDeptNames = null;
		// The list is replaced rather than cleared, so a reference taken earlier from
		// getFdDeptCountList keeps its old rows and is no longer the form's list.
		fdDeptCountList = new AutoArrayList(
				KmsIntegralDeptCountForm.class);
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return KmsIntegralDeptFilter.class;
	}

	/**
	 * Starts as an empty AutoArrayList of KmsIntegralDeptCountForm, so a fresh instance never
	 * returns null here unless setFdDeptCountList is later given null.
	 */
	protected List<KmsIntegralDeptCountForm> fdDeptCountList = new AutoArrayList(
			KmsIntegralDeptCountForm.class);

	public List<KmsIntegralDeptCountForm> getFdDeptCountList() {
		return fdDeptCountList;
	}

	public void setFdDeptCountList(List<KmsIntegralDeptCountForm> fdDeptCountList) {
		this.fdDeptCountList = fdDeptCountList;
	}

	/**
	 * Static, so one map is shared by every instance of this form class; it stays null until the
	 * first call to getToModelPropertyMap.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built only on the first call and reused afterwards, so an entry added here
		// applies to every instance.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The superclass entries are copied in first, and the three entries below are added
			// after them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			// The form's creator id is paired with the model property fdCreator and the type
			// SysOrgElement.
			toModelPropertyMap.put("fdCreatorId",
					new FormConvertor_IDToModel("fdCreator",
							SysOrgElement.class));
			toModelPropertyMap.put("fdDeptIds",
					new FormConvertor_IDsToModelList("allDepts",
							SysOrgElement.class));
			// The row forms go to the model list of the same name, with fdDeptFilter given as the
			// convertor's second argument.
			toModelPropertyMap.put("fdDeptCountList",
					new FormConvertor_FormListToModelList("fdDeptCountList", "fdDeptFilter"));
		}
		return toModelPropertyMap;
	}

}
