/*
 * Stores a questionnaire's computed statistics: a statistic text and a score text, both read and
 * written through BaseModel's lazy field helpers. It also keeps the time and count of the last
 * statistics run, and a statistic URL held as a plain field. The form map adds nothing to the base
 * map. getFormClass returns this model class itself, not a separate form class.
 */
package com.selnotix.kmss.km.pindagate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 问卷调查统计
 */
public class KmPindagateStatistic extends BaseModel implements InterceptFieldEnabled {

    /**
     * 问卷调查统计
     */
	public KmPindagateStatistic() {
	}


	protected String fdStatistic;

	/**
	 * 统计信息
	 */
	public String getFdStatistic() {
		// Read through readLazyField under the key "fdStatistic"; the key must match this
		// property's name.
		return (String) this.readLazyField("fdStatistic", this.fdStatistic);
	}

	public void setFdStatistic(String fdStatistic) {
		this.fdStatistic = (String) this.writeLazyField("fdStatistic", this.fdStatistic, fdStatistic);
	}

	protected Date fdLastStatTime;

	/**
	 * 最后统计时间
	 */
	public Date getFdLastStatTime() {
		return this.fdLastStatTime;
	}

	public void setFdLastStatTime(Date fdLastStatTime) {
		this.fdLastStatTime = fdLastStatTime;
	}

	/**
	 * Nullable Long, so "never counted" is null rather than 0.
	 */
	protected Long fdLastStatNum;

	/**
	 * 最后统计数
	 */
	public Long getFdLastStatNum() {
		return this.fdLastStatNum;
	}

	public void setFdLastStatNum(Long fdLastStatNum) {
		this.fdLastStatNum = fdLastStatNum;
	}

	protected String fdStatisticUrl;

	public String getFdStatisticUrl() {
		return fdStatisticUrl;
	}

	public void setFdStatisticUrl(String fdStatisticUrl) {
		this.fdStatisticUrl = fdStatisticUrl;
	}


	/**
	 * Read and written through the lazy helpers under "fdStatisticScore", like fdStatistic.
	 */
	protected String fdStatisticScore;

	public String getFdStatisticScore() {
		return (String) this.readLazyField("fdStatisticScore", this.fdStatisticScore);
	}

	public void setFdStatisticScore(String fdStatisticScore) {
		this.fdStatisticScore = (String) this.writeLazyField("fdStatisticScore", this.fdStatisticScore, fdStatisticScore);
	}


	public Class getFormClass() {
		// Returns the model's own class, so code asking for the form class gets
		// KmPindagateStatistic.
		return KmPindagateStatistic.class;
	}

    private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built only once, holding just the inherited mappings, since no extra entries are added.
		if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
      }
      return toFormPropertyMap;
	}
}
