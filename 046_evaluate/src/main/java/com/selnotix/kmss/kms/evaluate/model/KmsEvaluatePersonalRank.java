/*
 * Holds one set of six counters for a person's statistics; KmsEvaluatePersonalDetail refers to
 * four instances of it, for week, month, year and cumulative periods. It carries no creator or
 * time of its own, so an instance is identified only by its fdId and by which detail field points
 * to it. Its property map contributes no entries beyond the inherited ones.
 */
package com.selnotix.kmss.kms.evaluate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluatePersonalRankForm;

/**
 * 个人维度数据的排行 对象
 */
public class KmsEvaluatePersonalRank extends BaseModel {

	/**
	 * 阅读总量 : 所有文档的阅读总量
	 */
	protected Long docReadCount = Long.valueOf(0);

	/**
	 * Defaults to 0L; the property map in KmsEvaluatePersonalDetail pairs this value of each
	 * referenced rank with a form field ending in Name.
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
	protected Integer docEvaluationCount = Integer.valueOf(0);

	public Integer getDocEvaluationCount() {
		return this.docEvaluationCount;
	}

	public void setDocEvaluationCount(Integer docEvaluationCount) {
		this.docEvaluationCount = docEvaluationCount;
	}

	/**
	 * 评价分数：所有文档的评价分数总和
	 */
	protected Integer docIntroduceCount = Integer.valueOf(0);

	public Integer getDocIntroduceCount() {
		return this.docIntroduceCount;
	}

	public void setDocIntroduceCount(Integer docIntroduceCount) {
		this.docIntroduceCount = docIntroduceCount;
	}

	/**
	 * 增加知识 : 新增知识的文档的次数
	 */
	protected Integer docAddCount = Integer.valueOf(0);

	public Integer getDocAddCount() {
		return this.docAddCount;
	}

	public void setDocAddCount(Integer docAddCount) {
		this.docAddCount = docAddCount;
	}

	/**
	 * 更新知识 ：更新知识的文档的次数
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
	 * Zero on a fresh instance, like the other Integer counters; the setters accept any value,
	 * including null or negative numbers.
	 */
	public Integer getDocDeleteCount() {
		return this.docDeleteCount;
	}

	public void setDocDeleteCount(Integer docDeleteCount) {
		this.docDeleteCount = docDeleteCount;
	}

	public Class getFormClass() {
		return KmsEvaluatePersonalRankForm.class;
	}

	private static com.selnotix.kmss.common.convertor.ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public com.selnotix.kmss.common.convertor.ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new com.selnotix.kmss.common.convertor.ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

}
