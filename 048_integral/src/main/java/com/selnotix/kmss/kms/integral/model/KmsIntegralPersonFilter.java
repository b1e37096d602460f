/*
 * Carries the settings of a personal points filter: a time unit, month and year start and end
 * values, creation and change times, a creator, selected departments and people, and eight Boolean
 * switches, one for each score or riches column of the itemised list. Plain getters and setters
 * hold the state. getToFormPropertyMap builds its table once per class; the table flattens the
 * creator into id and name form fields and turns both lists into their form shape. getFormClass
 * names the form type on the other side of that mapping.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralPersonFilterForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 个人积分-过滤器
 */
@SuppressWarnings("serial")
public class KmsIntegralPersonFilter extends BaseModel {
	/**
	 * 文档主题
	 */
	/**
	 * 文档主题
	 */
	protected String docSubject;

	/**
	 * 文档主题
	 *
	 * @return
	 */
	public String getDocSubject() {
		return docSubject;
	}

	/**
	 * 文档主题
	 *
	 */
	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 文档创建时间
	 */
	/**
	 * 文档创建时间
	 */
	protected Date docCreateTime;

	/**
	 * 文档创建时间
	 *
	 * @return
	 */
	public Date getDocCreateTime() {
		return docCreateTime;
	}

	/**
	 * 文档创建时间
	 *
	 */
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 文档修改时间
	 */
	/**
	 * 文档修改时间
	 */
	protected Date docAlterTime;

	/**
	 * 文档修改时间
	 *
	 * @return
	 */
	public Date getDocAlterTime() {
		return docAlterTime;
	}

	/**
	 * 文档修改时间
	 *
	 */
	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * 统计时间
	 */
	/**
	 * 统计时间
	 */
	protected Integer fdTimeUnit;

	/**
	 * 统计时间
	 *
	 * @return
	 */
	public Integer getFdTimeUnit() {
		// Returns null until a value is set; this class assigns no default time unit.
		return fdTimeUnit;
	}

	/**
	 * 统计时间
	 *
	 */
	public void setFdTimeUnit(Integer fdTimeUnit) {
		this.fdTimeUnit = fdTimeUnit;
	}

	/**
	 * 月开始时间
	 */
	/**
	 * 月开始时间
	 */
	protected Long monthStartTime;

	/**
	 * 月开始时间
	 *
	 * @return
	 */
	public Long getMonthStartTime() {
		// The month and year bounds are Long wrappers with no default, so any of the four may be
		// null, and nothing here checks that a start lies below its end.
		return monthStartTime;
	}

	/**
	 * 月开始时间
	 *
	 */
	public void setMonthStartTime(Long monthStartTime) {
		this.monthStartTime = monthStartTime;
	}

	/**
	 * 月结束时间
	 */
	/**
	 * 月结束时间
	 */
	protected Long monthEndTime;

	/**
	 * 月结束时间
	 *
	 * @return
	 */
	public Long getMonthEndTime() {
		return monthEndTime;
	}

	/**
	 * 月结束时间
	 *
	 */
	public void setMonthEndTime(Long monthEndTime) {
		this.monthEndTime = monthEndTime;
	}

	/**
	 * 年开始时间
	 */
	/**
	 * 年开始时间
	 */
	protected Long yearStartTime;

	/**
	 * 年开始时间
	 *
	 * @return
	 */
	public Long getYearStartTime() {
		return yearStartTime;
	}

	/**
	 * 年开始时间
	 *
	 */
	public void setYearStartTime(Long yearStartTime) {
		this.yearStartTime = yearStartTime;
	}

	/**
	 * 年结束时间
	 */
	/**
	 * 年结束时间
	 */
	protected Long yearEndTime;

	/**
	 * 年结束时间
	 *
	 * @return
	 */
	public Long getYearEndTime() {
		return yearEndTime;
	}

	/**
	 * 年结束时间
	 *
	 */
	public void setYearEndTime(Long yearEndTime) {
		this.yearEndTime = yearEndTime;
	}

	/**
	 * 分项统计列表-总经验值
	 */
	/**
	 * 分项统计列表-总经验值
	 */
	protected Boolean fdTotalScore;

	/**
	 * 分项统计列表-总经验值
	 *
	 * @return
	 */
	public Boolean getFdTotalScore() {
		// Each of the eight column switches is a Boolean wrapper rather than a primitive, so it
		// has three states: true, false, or null when it was never set.
		return fdTotalScore;
	}

	/**
	 * 分项统计列表-总经验值
	 *
	 */
	public void setFdTotalScore(Boolean fdTotalScore) {
		this.fdTotalScore = fdTotalScore;
	}

	/**
	 * 分项统计列表-文档经验值
	 */
	/**
	 * 分项统计列表-文档经验值
	 */
	protected Boolean fdDocScore;

	/**
	 * 分项统计列表-文档经验值
	 *
	 * @return
	 */
	public Boolean getFdDocScore() {
		return fdDocScore;
	}

	/**
	 * 分项统计列表-文档经验值
	 *
	 */
	public void setFdDocScore(Boolean fdDocScore) {
		this.fdDocScore = fdDocScore;
	}

	/**
	 * 分项统计列表-专家经验值
	 */
	/**
	 * 分项统计列表-专家经验值
	 */
	protected Boolean fdExpScore;

	/**
	 * 分项统计列表-专家经验值
	 *
	 * @return
	 */
	public Boolean getFdExpScore() {
		return fdExpScore;
	}

	/**
	 * 分项统计列表-专家经验值
	 *
	 */
	public void setFdExpScore(Boolean fdExpScore) {
		this.fdExpScore = fdExpScore;
	}

	/**
	 * 分项统计列表-其他经验值
	 */
	/**
	 * 分项统计列表-其他经验值
	 */
	protected Boolean fdOtherScore;

	/**
	 * 分项统计列表-其他经验值
	 *
	 * @return
	 */
	public Boolean getFdOtherScore() {
		return fdOtherScore;
	}

	/**
	 * 分项统计列表-其他经验值
	 *
	 */
	public void setFdOtherScore(Boolean fdOtherScore) {
		this.fdOtherScore = fdOtherScore;
	}

	/**
	 * 分项统计列表-总财富值
	 */
	/**
	 * 分项统计列表-总财富值
	 */
	protected Boolean fdTotalRiches;

	/**
	 * 分项统计列表-总财富值
	 *
	 * @return
	 */
	public Boolean getFdTotalRiches() {
		return fdTotalRiches;
	}

	/**
	 * 分项统计列表-总财富值
	 *
	 */
	public void setFdTotalRiches(Boolean fdTotalRiches) {
		this.fdTotalRiches = fdTotalRiches;
	}

	/**
	 * 分项统计列表-文档财富值
	 */
	/**
	 * 分项统计列表-文档财富值
	 */
	protected Boolean fdDocRiches;

	/**
	 * 分项统计列表-文档财富值
	 *
	 * @return
	 */
	public Boolean getFdDocRiches() {
		return fdDocRiches;
	}

	/**
	 * 分项统计列表-文档财富值
	 *
	 */
	public void setFdDocRiches(Boolean fdDocRiches) {
		this.fdDocRiches = fdDocRiches;
	}

	/**
	 * 分项统计列表-专家财富值
	 */
	/**
	 * 分项统计列表-专家财富值
	 */
	protected Boolean fdExpRiches;

	/**
	 * 分项统计列表-专家财富值
	 *
	 * @return
	 */
	public Boolean getFdExpRiches() {
		return fdExpRiches;
	}

	/**
	 * 分项统计列表-专家财富值
	 *
	 */
	public void setFdExpRiches(Boolean fdExpRiches) {
		this.fdExpRiches = fdExpRiches;
	}

	/**
	 * 分项统计列表-其他财富值
	 */
	/**
	 * 分项统计列表-其他财富值
	 */
	protected Boolean fdOtherRiches;

	/**
	 * 分项统计列表-其他财富值
	 *
	 * @return
	 */
	public Boolean getFdOtherRiches() {
		return fdOtherRiches;
	}

	/**
	 * 分项统计列表-其他财富值
	 *
	 */
	public void setFdOtherRiches(Boolean fdOtherRiches) {
		this.fdOtherRiches = fdOtherRiches;
	}

	/**
	 * 创建人
	 */
	/**
	 * 创建人
	 */
	protected SysOrgElement fdCreator;

	/**
	 * 创建人
	 *
	 * @return
	 */
	public SysOrgElement getFdCreator() {
		// Returns the organisation element itself; its fdId and fdName are the two values the form
		// mapping below reads.
		return fdCreator;
	}

	/**
	 * 创建人
	 *
	 */
	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	/**
	 * 所选择的部门封装集合,不对应数据库字段
	 */
	/**
	 * 所选择的部门封装集合,不对应数据库字段
	 */
	protected List allDepts = new ArrayList<KmsIntegralCategory>();

	/**
	 * 所选择的部门封装集合,不对应数据库字段
	 *
	 * @return
	 */
	public List getAllDepts() {
		// Returns the live list, not a copy, so a caller's changes show in this filter. The field
		// is a raw List, so the compiler checks no element type and any object can be added.
		return allDepts;
	}

	/**
	 * 所选择的部门封装集合,不对应数据库字段
	 *
	 */
	public void setAllDepts(List allDepts) {
		// Replaces the reference outright; passing null drops the empty default list, so later
		// getAllDepts calls return null.
		this.allDepts = allDepts;
	}

	/**
	 * 所选择的个人
	 */
	/**
	 * 所选择的个人
	 */
	protected List<KmsIntegralPersonCount> fdPersonalCountList = new ArrayList<KmsIntegralPersonCount>();

	/**
	 * 所选择的个人
	 *
	 * @return
	 */
	public List<KmsIntegralPersonCount> getFdPersonalCountList() {
		// Returns the live list, so additions by the caller change this filter directly.
		return fdPersonalCountList;
	}

	/**
	 * 所选择的个人
	 *
	 */
	public void setFdPersonalCountList(List<KmsIntegralPersonCount> fdPersonalCountList) {
		// Swaps in the caller's list reference; null here replaces the empty default list.
		this.fdPersonalCountList = fdPersonalCountList;
	}

	/**
	 * Names the form class this model is paired with.
	 */
	public Class getFormClass() {
		return KmsIntegralPersonFilterForm.class;
	}

	/**
	 * Static, so every instance of this class shares it; it stays null until the first
	 * getToFormPropertyMap call fills it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built only on the first call; each later call returns the same map, so the entries added
		// here stay fixed for the life of the class.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Base-class entries are copied in first, and this class's entries are put after them.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Pairs the model path fdCreator.fdId with the flat form name fdCreatorId; the next
			// line pairs the creator's name the same way.
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
			// The department list goes through a list-to-string convertor that is given the form
			// names fdDeptIds:fdDeptNames and the element properties fdId:fdName.
			toFormPropertyMap.put("allDepts", new ModelConvertor_ModelListToString(
					"fdDeptIds:fdDeptNames",
					"fdId:fdName"));
			// The person count list goes through a list-to-form-list convertor keyed by the same
			// property name, fdPersonalCountList.
			toFormPropertyMap.put("fdPersonalCountList", new ModelConvertor_ModelListToFormList("fdPersonalCountList"));
		}
		return toFormPropertyMap;
	}

}
