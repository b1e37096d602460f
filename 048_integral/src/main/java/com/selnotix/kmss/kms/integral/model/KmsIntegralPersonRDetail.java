/*
 * Holds one person's points breakdown as Long values that start at 0L. It covers the total,
 * document, expert and other parts of both experience score and riches, plus used score and used
 * riches. The month, week, year and total detail classes extend it without adding members, so they
 * share these fields, its form class and its static form mapping table.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralPersonRDetailForm;

/**
 * 经验、财富值个人明细表
 */
@SuppressWarnings("serial")
public class KmsIntegralPersonRDetail extends BaseModel {
	/**
	 * 总经验值
	 */
	/**
	 * 总经验值
	 */
	protected Long fdTotalScore = 0L;

	/**
	 * 总经验值
	 *
	 * @return
	 */
	public Long getFdTotalScore() {
		// Each counter starts at 0L, so a fresh instance reads zero instead of null; a getter
		// returns null only after its setter was given null.
		return fdTotalScore;
	}

	/**
	 * 总经验值
	 *
	 */
	public void setFdTotalScore(Long fdTotalScore) {
		// Stores the value as given. Nothing here keeps the total equal to the sum of its parts;
		// for example, document 5, expert 3 and other 2 can sit beside a total of 0.
		this.fdTotalScore = fdTotalScore;
	}

	/**
	 * 总财富值
	 */
	/**
	 * 总财富值
	 */
	protected Long fdTotalRiches = 0L;

	/**
	 * 总财富值
	 *
	 * @return
	 */
	public Long getFdTotalRiches() {
		return fdTotalRiches;
	}

	/**
	 * 总财富值
	 *
	 */
	public void setFdTotalRiches(Long fdTotalRiches) {
		this.fdTotalRiches = fdTotalRiches;
	}

	/**
	 * 文档经验值
	 */
	/**
	 * 文档经验值
	 */
	protected Long fdDocScore = 0L;

	/**
	 * 文档经验值
	 *
	 * @return
	 */
	public Long getFdDocScore() {
		return fdDocScore;
	}

	/**
	 * 文档经验值
	 *
	 */
	public void setFdDocScore(Long fdDocScore) {
		this.fdDocScore = fdDocScore;
	}

	/**
	 * 文档财富值
	 */
	/**
	 * 文档财富值
	 */
	protected Long fdDocRiches = 0L;

	/**
	 * 文档财富值
	 *
	 * @return
	 */
	public Long getFdDocRiches() {
		return fdDocRiches;
	}

	/**
	 * 文档财富值
	 *
	 */
	public void setFdDocRiches(Long fdDocRiches) {
		this.fdDocRiches = fdDocRiches;
	}

	/**
	 * 专家经验值
	 */
	/**
	 * 专家经验值
	 */
	protected Long fdExpScore = 0L;

	/**
	 * 专家经验值
	 *
	 * @return
	 */
	public Long getFdExpScore() {
		return fdExpScore;
	}

	/**
	 * 专家经验值
	 *
	 */
	public void setFdExpScore(Long fdExpScore) {
		this.fdExpScore = fdExpScore;
	}

	/**
	 * 专家财富值
	 */
	/**
	 * 专家财富值
	 */
	protected Long fdExpRiches = 0L;

	/**
	 * 专家财富值
	 *
	 * @return
	 */
	public Long getFdExpRiches() {
		return fdExpRiches;
	}

	/**
	 * 专家财富值
	 *
	 */
	public void setFdExpRiches(Long fdExpRiches) {
		this.fdExpRiches = fdExpRiches;
	}

	/**
	 * 已消费财富值
	 */
	/**
	 * 已消费财富值
	 */
	protected Long fdUsedRiches = 0L;

	/**
	 * 已消费财富值
	 *
	 * @return
	 */
	public Long getFdUsedRiches() {
		// Used riches is held apart from the totals, and this class does not subtract it from
		// fdTotalRiches.
		return fdUsedRiches;
	}

	/**
	 * 已消费财富值
	 *
	 */
	public void setFdUsedRiches(Long fdUsedRiches) {
		this.fdUsedRiches = fdUsedRiches;
	}

	/**
	 * 已消费经验值
	 */
	/**
	 * 已消费经验值
	 */
	protected Long fdUsedScore = 0L;

	/**
	 * 已消费经验值
	 *
	 * @return
	 */
	public Long getFdUsedScore() {
		return fdUsedScore;
	}

	/**
	 * 已消费经验值
	 *
	 */
	public void setFdUsedScore(Long fdUsedScore) {
		this.fdUsedScore = fdUsedScore;
	}

	/**
	 * 其他经验值
	 */
	/**
	 * 其他经验值
	 */
	protected Long fdOtherScore = 0L;

	/**
	 * 其他经验值
	 *
	 * @return
	 */
	public Long getFdOtherScore() {
		return fdOtherScore;
	}

	/**
	 * 其他经验值
	 *
	 */
	public void setFdOtherScore(Long fdOtherScore) {
		this.fdOtherScore = fdOtherScore;
	}

	/**
	 * 其他财富值
	 */
	/**
	 * 其他财富值
	 */
	protected Long fdOtherRiches = 0L;

	/**
	 * 其他财富值
	 *
	 * @return
	 */
	public Long getFdOtherRiches() {
		return fdOtherRiches;
	}

	/**
	 * 其他财富值
	 *
	 */
	public void setFdOtherRiches(Long fdOtherRiches) {
		this.fdOtherRiches = fdOtherRiches;
	}

	/**
	 * The subclasses inherit this method, so the month, week, year and total details all return
	 * the same form class.
	 */
	public Class getFormClass() {
		return KmsIntegralPersonRDetailForm.class;
	}

	/**
	 * Static and private to this class. The four subclasses do not override getToFormPropertyMap,
	 * so they all use this one table.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Filled on the first call only. It holds just the base-class entries; nothing is added
		// for the counters.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

}
