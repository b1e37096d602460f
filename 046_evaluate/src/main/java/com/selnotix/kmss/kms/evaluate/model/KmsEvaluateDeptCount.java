/*
 * Holds knowledge counts for one department (reads, evaluations, introductions, additions,
 * deletions and updates), linked to the KmsEvaluateDeptFilter configuration it belongs to. It
 * pairs with KmsEvaluateDeptCountForm, and its static model-to-form map exposes the department's
 * ID and name and the filter's ID as flat properties for that form.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateDeptCountForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

public class KmsEvaluateDeptCount extends BaseModel {
	/**
	 * 部门统计
	 */
	
	// 所属部门
	protected SysOrgElement fdDept;

	public SysOrgElement getFdDept() {
		return fdDept;
	}

	public void setFdDept(SysOrgElement fdDept) {
		this.fdDept = fdDept;
	}

	/**
	 * The read count is a Long while every other counter in this class is an Integer; all of them
	 * start at 0 rather than null.
	 */
	protected Long docReadCount = 0L;
	
	public Long getDocReadCount() {
		return docReadCount;
	}
	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}
	
	protected Integer docEvaluationCount = 0;
	public Integer getDocEvaluationCount() {
		return docEvaluationCount;
	}
	public void setDocEvaluationCount(Integer docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}
	protected Integer docIntroduceCount = 0;

	public Integer getDocIntroduceCount() {
		return docIntroduceCount;
	}

	public void setDocIntroduceCount(Integer docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}
	
	// 新增知识条数
	protected Integer docAddCount = 0;

	public Integer getDocAddCount() {
		return docAddCount;
	}

	public void setDocAddCount(Integer docAddCount) {
		this.docAddCount = docAddCount;
	}
	
	// 删除知识条数
	protected Integer docDeleteCount = 0;
	
	public Integer getDocDeleteCount() {
		return docDeleteCount;
	}

	public void setDocDeleteCount(Integer docDeleteCount) {
		this.docDeleteCount = docDeleteCount;
	}

	// 更新知识条数
	protected Integer docUpdateCount = 0;

	public Integer getDocUpdateCount() {
		return docUpdateCount;
	}

	public void setDocUpdateCount(Integer docUpdateCount) {
		this.docUpdateCount = docUpdateCount;
	}
	

	/**
	 * 所属统计部分配置
	 */
	// 部门统计筛选配置
	protected KmsEvaluateDeptFilter fdDeptFilter;

	

	/**
	 * Null until set; its ID reaches the form as fdDeptFilterId through getToFormPropertyMap.
	 */
	public KmsEvaluateDeptFilter getFdDeptFilter() {
		return fdDeptFilter;
	}

	public void setFdDeptFilter(KmsEvaluateDeptFilter fdDeptFilter) {
		this.fdDeptFilter = fdDeptFilter;
	}

	
	// 在页面获取form的类型
	@Override
	public Class getFormClass() {
		// Names KmsEvaluateDeptCountForm as the form class paired with this model.
		return KmsEvaluateDeptCountForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Created on the first call and kept in a static field for all instances; it adds fdDept.fdId
	 * as fdDeptId, fdDept.fdName as fdDeptName and fdDeptFilter.fdId as fdDeptFilterId after the
	 * parent's entries.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdDept.fdId","fdDeptId");
			toFormPropertyMap.put("fdDept.fdName","fdDeptName");
			toFormPropertyMap.put("fdDeptFilter.fdId","fdDeptFilterId");
			
		}
		return toFormPropertyMap;
	}

}
