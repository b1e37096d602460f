/*
 * Holds one team's ranking row: the team, how many persons were counted, when it was last
 * computed, and four detail records for the week, the month, the year and all time. All four
 * details are of one type, unlike the person ranking, which uses a separate type for each period.
 * The team test builds such rows with a total score and riches on each detail, and it expects a
 * team with no persons to get a count of 0 and averages of 0. getToFormPropertyMap flattens the
 * team into its id and name and each detail into its id for the form.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralTeamRankForm;

import java.util.Date;

/**
 * 团队积分排行：每个团队一条，关联周、月、年及总计的团队积分明细
 */
public class KmsIntegralTeamRank extends BaseModel {

	/**
	 * 团队人数（计算平均分的除数）
	 */
	protected Integer fdPersonCount;

	/**
	 * Boxed, so it stays null until the calculation or a caller sets it.
	 */
	public Integer getFdPersonCount() {
		return fdPersonCount;
	}

	public void setFdPersonCount(Integer fdPersonCount) {
		this.fdPersonCount = fdPersonCount;
	}

	/**
	 * 最后统计时间
	 */
	protected Date fdLastTime;

	public Date getFdLastTime() {
		return fdLastTime;
	}

	public void setFdLastTime(Date fdLastTime) {
		this.fdLastTime = fdLastTime;
	}

	/**
	 * 团队
	 */
	protected KmsIntegralTeam fdTeam;

	public KmsIntegralTeam getFdTeam() {
		return fdTeam;
	}

	public void setFdTeam(KmsIntegralTeam fdTeam) {
		this.fdTeam = fdTeam;
	}

	/**
	 * 周积分
	 */
	protected KmsIntegralTeamRankDetail fdWeek;

	public KmsIntegralTeamRankDetail getFdWeek() {
		return fdWeek;
	}

	public void setFdWeek(KmsIntegralTeamRankDetail fdWeek) {
		this.fdWeek = fdWeek;
	}

	/**
	 * 月积分
	 */
	protected KmsIntegralTeamRankDetail fdMonth;

	public KmsIntegralTeamRankDetail getFdMonth() {
		return fdMonth;
	}

	public void setFdMonth(KmsIntegralTeamRankDetail fdMonth) {
		this.fdMonth = fdMonth;
	}

	/**
	 * 年积分
	 */
	protected KmsIntegralTeamRankDetail fdYear;

	public KmsIntegralTeamRankDetail getFdYear() {
		return fdYear;
	}

	public void setFdYear(KmsIntegralTeamRankDetail fdYear) {
		this.fdYear = fdYear;
	}

	/**
	 * 总积分
	 */
	protected KmsIntegralTeamRankDetail fdTotal;

	public KmsIntegralTeamRankDetail getFdTotal() {
		return fdTotal;
	}

	public void setFdTotal(KmsIntegralTeamRankDetail fdTotal) {
		this.fdTotal = fdTotal;
	}

	@Override
	public Class getFormClass() {
		return KmsIntegralTeamRankForm.class;
	}

	/**
	 * Filled on the first call to getToFormPropertyMap and shared by all instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdTeam.fdId", "fdTeamId");
			toFormPropertyMap.put("fdTeam.fdName", "fdTeamName");
			toFormPropertyMap.put("fdWeek.fdId", "fdWeekId");
			toFormPropertyMap.put("fdMonth.fdId", "fdMonthId");
			toFormPropertyMap.put("fdYear.fdId", "fdYearId");
			toFormPropertyMap.put("fdTotal.fdId", "fdTotalId");
		}
		return toFormPropertyMap;
	}
}
