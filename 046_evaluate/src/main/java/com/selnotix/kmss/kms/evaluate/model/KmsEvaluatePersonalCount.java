/*
 * Holds one person's totals for reads, evaluations, introductions, and added, updated and deleted
 * documents, linked to the creating org element and to a KmsEvaluatePersonalFilter. The filter
 * keeps a list of these objects in fdPersonalCountList, so a count and its filter refer to each
 * other from both sides, and callers must set each side themselves. The lazily built static map
 * adds the creator's id and name, plus the filter's id, to the inherited entries.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluatePersonalCountForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * 人员维度数据 对象
 */
public class KmsEvaluatePersonalCount extends BaseModel {

	/**
	 * 阅读总量 : 所有文档的阅读总量
	 */
	protected Long docReadCount = Long.valueOf(0);

	/**
	 * Defaults to 0L, so an unset total reads as zero rather than null; this counter is a Long
	 * while the other five are Integer.
	 */
	public Long getDocReadCount() {
		return this.docReadCount;
	}

	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}

	/**
	 * 评价次数 : 文档被评论的数量
	 */
	protected Integer docIntroduceCount = Integer.valueOf(0);

	public Integer getDocIntroduceCount() {
		return this.docIntroduceCount;
	}

	public void setDocIntroduceCount(Integer docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}

	/**
	 * 评价分数 : 所有文档累计得到评价分数的累计和
	 */
	protected Integer docEvaluationCount = Integer.valueOf(0);

	public Integer getDocEvaluationCount() {
		return this.docEvaluationCount;
	}

	public void setDocEvaluationCount(Integer docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}

	/**
	 * 增加知识 : 创建的知识文档的数量
	 */
	protected Integer docAddCount = Integer.valueOf(0);

	public Integer getDocAddCount() {
		return this.docAddCount;
	}

	public void setDocAddCount(Integer docAddCount) {
		this.docAddCount = docAddCount;
	}

	/**
	 * 更新知识 ：修改的知识文档的数量
	 */
	protected Integer docUpdateCount = Integer.valueOf(0);

	public Integer getDocUpdateCount() {
		return this.docUpdateCount;
	}

	public void setDocUpdateCount(Integer docUpdateCount) {
		this.docUpdateCount = docUpdateCount;
	}

	/**
	 * 删除知识 ：删除的知识文档的数量
	 */
	protected Integer docDeleteCount = Integer.valueOf(0);
	/**
	 * 文档创建者 : 关联系统的组织元素
	 */
	protected SysOrgElement fdCreator;

	public Integer getDocDeleteCount() {
		return this.docDeleteCount;
	}

	public void setDocDeleteCount(Integer docDeleteCount) {
		this.docDeleteCount = docDeleteCount;
	}

	public SysOrgElement getFdCreator() {
		return this.fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	public Class getFormClass() {
		return KmsEvaluatePersonalCountForm.class;
	}

	/**
	 * 时间查询过滤器 : 关联KmsEvaluatePersonalFilter
	 */
	protected KmsEvaluatePersonalFilter fdPersonalFilter;

	/**
	 * Only the filter's fdId reaches the form, as fdPersonalFilterId; none of the filter's own
	 * fields are flattened.
	 */
	public KmsEvaluatePersonalFilter getFdPersonalFilter() {
		return this.fdPersonalFilter;
	}

	public void setFdPersonalFilter(KmsEvaluatePersonalFilter fdPersonalFilter) {
		this.fdPersonalFilter = fdPersonalFilter;
	}

	private static com.selnotix.kmss.common.convertor.ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public com.selnotix.kmss.common.convertor.ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");

			toFormPropertyMap.put("fdPersonalFilter.fdId", "fdPersonalFilterId");
		}
		return toFormPropertyMap;
	}
}
