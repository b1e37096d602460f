/*
 * Holds a saved ranking filter for department integral totals as a persistent model. It keeps a
 * subject, creation and change times, a time unit, month and year start and end values held as
 * Long, and eight Boolean switches named after the eight counters of KmsIntegralDeptCount. It also
 * keeps a creator, a department scope list and the list of department counts tied to the filter.
 * Its property map copies the creator's id and name, turns the department list into id and name
 * strings, and converts the count list into a form list.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralDeptFilterForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 部门积分合计(排名过滤器)
 */
public class KmsIntegralDeptFilter extends BaseModel {
	/**
	 * 排名的名称
	 */
	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 创建日期
	 */
	protected Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 更新时间
	 */
	protected Date docAlterTime;

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * 统计维度
	 */
	protected Integer fdTimeUnit;

	/**
	 * An Integer with no default, so it is null until set; unboxing it without a check throws
	 * NullPointerException.
	 */
	public Integer getFdTimeUnit() {
		return fdTimeUnit;
	}

	public void setFdTimeUnit(Integer fdTimeUnit) {
		this.fdTimeUnit = fdTimeUnit;
	}

	/**
	 * 开始时间
	 */
	protected Long monthStartTime;

	/**
	 * The four period bounds are Long objects without defaults and are only stored here; nothing
	 * in this class checks that a start comes before its end.
	 */
	public Long getMonthStartTime() {
		return monthStartTime;
	}

	public void setMonthStartTime(Long monthStartTime) {
		this.monthStartTime = monthStartTime;
	}

	/**
	 * 结束时间
	 */
	protected Long monthEndTime;

	public Long getMonthEndTime() {
		return monthEndTime;
	}

	public void setMonthEndTime(Long monthEndTime) {
		this.monthEndTime = monthEndTime;
	}

	/**
	 * 开始时间
	 */
	protected Long yearStartTime;

	public Long getYearStartTime() {
		return yearStartTime;
	}

	public void setYearStartTime(Long yearStartTime) {
		this.yearStartTime = yearStartTime;
	}

	/**
	 * 结束时间
	 */
	protected Long yearEndTime;

	public Long getYearEndTime() {
		return yearEndTime;
	}

	public void setYearEndTime(Long yearEndTime) {
		this.yearEndTime = yearEndTime;
	}
	
//积分
	/**
	 * 总积分
	 */
	protected Boolean fdTotalScore;

	/**
	 * Unlike the counters in KmsIntegralDeptCount, these switches have no default and stay null
	 * until set, so code that tests them as booleans must handle null.
	 */
	public Boolean getFdTotalScore() {
		return fdTotalScore;
	}

	public void setFdTotalScore(Boolean fdTotalScore) {
		this.fdTotalScore = fdTotalScore;
	}
	//文档模块分数
		protected Boolean fdDocScore;

		public Boolean getFdDocScore() {
			return fdDocScore;
		}

		public void setFdDocScore(Boolean fdDocScore) {
			this.fdDocScore = fdDocScore;
		}
	//宝典模块分数
		protected Boolean fdExpScore;

		public Boolean getFdExpScore() {
			return fdExpScore;
		}

		public void setFdExpScore(Boolean fdExpScore) {
			this.fdExpScore = fdExpScore;
		}
	//其他模块分数
		protected Boolean  fdOtherScore;

		public Boolean getFdOtherScore() {
			return fdOtherScore;
		}

		public void setFdOtherScore(Boolean fdOtherScore) {
			this.fdOtherScore = fdOtherScore;
		}

		/**
		 * 总财富
		 */
		protected Boolean fdTotalRiches;

		/**
		 * Each riches switch has the same name as a Long counter in KmsIntegralDeptCount, as the
		 * score switches above do.
		 */
		public Boolean getFdTotalRiches() {
			return fdTotalRiches;
		}

		public void setFdTotalRiches(Boolean fdTotalRiches) {
			this.fdTotalRiches = fdTotalRiches;
		}
		//文档模块财富
			protected Boolean fdDocRiches;

			public Boolean getFdDocRiches() {
				return fdDocRiches;
			}

			public void setFdDocRiches(Boolean fdDocRiches) {
				this.fdDocRiches = fdDocRiches;
			}
		//宝典模块财富
			protected Boolean fdExpRiches;

			public Boolean getFdExpRiches() {
				return fdExpRiches;
			}

			public void setFdExpRiches(Boolean fdExpRiches) {
				this.fdExpRiches = fdExpRiches;
			}
		//其他模块财富
			protected Boolean  fdOtherRiches;

			public Boolean getFdOtherRiches() {
				return fdOtherRiches;
			}

			public void setFdOtherRiches(Boolean fdOtherRiches) {
				this.fdOtherRiches = fdOtherRiches;
			}

	/**
	 * 过滤器的创建者
	 */
	protected SysOrgElement fdCreator;

	public SysOrgElement getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	/**
	 * 所有发布范围
	 */
	protected List allDepts = new ArrayList();

	/**
	 * Returns the live list rather than a copy; it starts empty and becomes null only if the
	 * setter is given null.
	 */
	public List getAllDepts() {
		return allDepts;
	}

	public void setAllDepts(List allDepts) {
		this.allDepts = allDepts;
	}

	/**
	 * 部门统计数
	 */
	protected List<KmsIntegralDeptCount> fdDeptCountList = new ArrayList();

	/**
	 * Each count's own fdDeptFilter is a separate field, so filling this list does not point the
	 * counts back at this filter.
	 */
	public List<KmsIntegralDeptCount> getFdDeptCountList() {
		return fdDeptCountList;
	}

	public void setFdDeptCountList(List<KmsIntegralDeptCount> fdDeptCountList) {
		this.fdDeptCountList = fdDeptCountList;
	}

	@Override
	public Class getFormClass() {
		return KmsIntegralDeptFilterForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
			toFormPropertyMap.put("allDepts",
					new ModelConvertor_ModelListToString("fdDeptIds:fdDeptNames",
							"fdId:fdName"));
			// Unlike allDepts, which becomes two strings, the count list goes to a
			// list-to-form-list converter; KmsIntegralDeptCount defines its own map for the
			// department and filter fields of each element.
			toFormPropertyMap.put("fdDeptCountList",
					new ModelConvertor_ModelListToFormList("fdDeptCountList"));
		}
		return toFormPropertyMap;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;
}
