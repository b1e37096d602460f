/*
 * Builds team monthly integral reports from a start date up to the current month. For each month,
 * every team's people and departments are summed through KmsIntegralScoreSumService and stored as
 * one report per team and month. An existing report for the same team and month is found first and
 * its id reused, so running the job again overwrites that report instead of adding a second one.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.model.KmsIntegralInfo;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeam;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeamMonthReport;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamMonthReportService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamService;
import com.selnotix.kmss.kms.integral.util.KmsIntegralUtil;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.Date;
import java.util.List;

/**
 * 团队积分月报 实现
 */
public class KmsIntegralTeamMonthReportServiceImp extends BaseServiceImp implements IKmsIntegralTeamMonthReportService {
	

	private IKmsIntegralTeamService kmsIntegralTeamService;
	
	private KmsIntegralScoreSumService kmsIntegralScoreSumService;
	
	public void setKmsIntegralTeamService(
			IKmsIntegralTeamService kmsIntegralTeamService) {
		this.kmsIntegralTeamService = kmsIntegralTeamService;
	}

	public void setKmsIntegralScoreSumService(
			KmsIntegralScoreSumService kmsIntegralScoreSumService) {
		this.kmsIntegralScoreSumService = kmsIntegralScoreSumService;
	}

	@Override
	public void monthScoreStatistic(Date startDate) throws Exception {
		List<KmsIntegralTeam> teamList = kmsIntegralTeamService.findList(null,null);
		// With no teams there is nothing to report, so no month is computed.
		if(ArrayUtil.isEmpty(teamList)){//所有组都为空,没有积分信息,不用计算
			return;
		}
		Long yearAndMonth = KmsIntegralUtil.getYearAndMonth(startDate);//开始月份
		// A null argument yields the current month, which ends the loop.
		Long nowYearMonth = KmsIntegralUtil.getYearAndMonth(null);// 当前月份(终点月份)
		// Both ends are inclusive: a start three months back gives four passes, ending with the
		// current month.
		while(nowYearMonth >= yearAndMonth){
			for (KmsIntegralTeam kmsIntegralTeam : teamList) {
				// 计算一个组
				calculate(kmsIntegralTeam, yearAndMonth,startDate);
			}
			// The date and the month key move on together; startDate picks the month that is
			// summed and yearAndMonth labels the report, so they must stay in step.
			startDate = KmsIntegralUtil.getNextMonth(startDate);
			yearAndMonth = KmsIntegralUtil.getNextLastYearAndMonth(yearAndMonth);
			
			
			
		}
	}
	/**
	 * 开始计算一个组的信息
	 * @param kmsIntegralTeam
	 * @param yearAndMonth
	 * @param startTime
	 * @throws Exception
	 */
	private void calculate(KmsIntegralTeam kmsIntegralTeam,
			Long yearAndMonth, Date startTime) throws Exception {
		// 得到团队积分信息
		KmsIntegralInfo info = kmsIntegralScoreSumService.teamMonthScoreSum(kmsIntegralTeam.getAllPersons(),startTime);
		// 保存团队月报
		saveModel(info, yearAndMonth, kmsIntegralTeam);
	}
	/**
	 * 根据一个组和年月,找出月报Id,找不到时返回null
	 */
	private String findCurrMonthReportId(String teamId, Long yearAndMonth) {
		// Looks up the report row by team id and month key and returns the first id found, or null
		// when the month has no report yet.
		List list = getBaseDao().getHibernateSession().createSQLQuery("select fd_id from kms_integral_team_m_report where fd_team=:fdTeam and fd_month=:fdMonth")
		    .setString("fdTeam", teamId).setLong("fdMonth", yearAndMonth).list();
	    if(!list.isEmpty())
	    	return list.get(0).toString();
	    return null;
	}
	private void saveModel(KmsIntegralInfo info, Long yearAndMonth,KmsIntegralTeam team) throws Exception{
		KmsIntegralTeamMonthReport monthReport = new KmsIntegralTeamMonthReport();
		// The id of an existing report for this team and month is reused, so the update below
		// writes over that report; fdLastTime records when the figures were computed.
		monthReport.setFdId(findCurrMonthReportId(team.getFdId(), yearAndMonth));
		monthReport.setFdDocScore(info.getFdDocScore());
		monthReport.setFdDocRiches(info.getFdDocRiches());
		monthReport.setFdExpScore(info.getFdExpScore());
		monthReport.setFdExpRiches(info.getFdExpRiches());
		monthReport.setFdOtherScore(info.getFdOtherScore());
		monthReport.setFdOtherRiches(info.getFdOtherRiches());
		monthReport.setFdMonth(yearAndMonth);
		monthReport.setFdLastTime(new Date());
		monthReport.setFdTeam(team);
		update(monthReport);
	}

	
	
}
