/*
 * Abstract base model for operation targets: holds a target id and name plus read, use, finish,
 * bookmark, praise and evaluation counts and an evaluation score, each with plain accessors.
 * Subclasses inherit a model-to-form map that is built once from BaseModel's map and then shared
 * by all instances.
 */
package com.selnotix.kmss.kms.lservice.interfaces.loperation;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;

/**
 * 运营目标，公共模块
 */
public abstract class KmsLoperationTargetBaseModel extends BaseModel {

	protected String fdTargetId;

	protected String fdTargetName;

	/**
	 * The read count is a Long, unlike the Integer counters below, so callers must not treat it as
	 * an Integer.
	 */
	protected Long fdReadNum;

	protected Integer fdUsedNum;

	/**
	 * The only counter with a default: a fresh model reports zero finishes, while the other
	 * counters stay null until set.
	 */
	protected Integer fdFinishNum = new Integer(0);

	protected Integer fdBookmarkdNum;

	protected Integer fdPraiseNum;

	protected Integer fdEvalNum;

	protected Double fdEvalScore;

	public String getFdTargetId() {
		return fdTargetId;
	}

	public void setFdTargetId(String fdTargetId) {
		this.fdTargetId = fdTargetId;
	}

	public String getFdTargetName() {
		return fdTargetName;
	}

	public void setFdTargetName(String fdTargetName) {
		this.fdTargetName = fdTargetName;
	}

	public Long getFdReadNum() {
		return fdReadNum;
	}

	public void setFdReadNum(Long fdReadNum) {
		this.fdReadNum = fdReadNum;
	}

	public Integer getFdUsedNum() {
		return fdUsedNum;
	}

	public void setFdUsedNum(Integer fdUsedNum) {
		this.fdUsedNum = fdUsedNum;
	}

	public Integer getFdBookmarkdNum() {
		return fdBookmarkdNum;
	}

	public void setFdBookmarkdNum(Integer fdBookmarkdNum) {
		this.fdBookmarkdNum = fdBookmarkdNum;
	}

	public Integer getFdPraiseNum() {
		return fdPraiseNum;
	}

	public void setFdPraiseNum(Integer fdPraiseNum) {
		this.fdPraiseNum = fdPraiseNum;
	}

	public Integer getFdEvalNum() {
		return fdEvalNum;
	}

	public void setFdEvalNum(Integer fdEvalNum) {
		this.fdEvalNum = fdEvalNum;
	}

	public Double getFdEvalScore() {
		return fdEvalScore;
	}

	public void setFdEvalScore(Double fdEvalScore) {
		this.fdEvalScore = fdEvalScore;
	}

	public Integer getFdFinishNum() {
		return fdFinishNum;
	}

	public void setFdFinishNum(Integer fdFinishNum) {
		this.fdFinishNum = fdFinishNum;
	}

	/**
	 * Static and lazily filled: the first call copies the inherited map, and every later call,
	 * from any subclass instance, returns that same object.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

}
