/*
 * Brings personal monthly integral reports up to date. calculate() lets only one run proceed at a
 * time. It reads the range start from the config's stored month update time and stops when the
 * start and end dates match or either is missing. It then runs the person, team and module sums in
 * that order and saves the end date as the new update time. personSum steps month by month from
 * the start date, sums each person's month, and writes one report row per person and month.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.model.KmsIntegralConfig;
import com.selnotix.kmss.kms.integral.model.KmsIntegralInfo;
import com.selnotix.kmss.kms.integral.model.KmsIntegralMonthReport;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralMonthReportService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamMonthReportService;
import com.selnotix.kmss.kms.integral.util.KmsIntegralUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;

public class KmsIntegralMonthReportServiceImp extends BaseServiceImp implements IKmsIntegralMonthReportService{
	
	private KmsIntegralModuleScoreSumService kmsIntegralModuleScoreSumService;
	
	private KmsIntegralScoreSumService kmsIntegralScoreSumService;
	
	private IKmsIntegralTeamMonthReportService kmsIntegralTeamMonthReportService;
	
	public void setKmsIntegralModuleScoreSumService(
			KmsIntegralModuleScoreSumService kmsIntegralModuleScoreSumService) {
		this.kmsIntegralModuleScoreSumService = kmsIntegralModuleScoreSumService;
	}
	
	public void setKmsIntegralScoreSumService(
			KmsIntegralScoreSumService kmsIntegralScoreSumService) {
		this.kmsIntegralScoreSumService = kmsIntegralScoreSumService;
	}


	public void setKmsIntegralTeamMonthReportService(
			IKmsIntegralTeamMonthReportService kmsIntegralTeamMonthReportService) {
		this.kmsIntegralTeamMonthReportService = kmsIntegralTeamMonthReportService;
	}

	private static Log logger = LogFactory
			.getLog(KmsIntegralMonthReportServiceImp.class);

	/**
	 * Set and tested under the instance monitor and cleared in finally, so a second concurrent
	 * calculate() logs and returns instead of running the sums twice.
	 */
	private volatile boolean locked = false;

	public void calculate() throws Exception {
		// The test and the set happen in one synchronized block; without it, two threads could
		// both read false and both start.
		synchronized (this) {
			if (locked) {
				logger.debug("个人月份积分已在执行中，本次操作无效");
				return;
			}
			locked = true;
		}
		try {
			// 获取月统计时间
			KmsIntegralConfig config = new KmsIntegralConfig(true);
			Date startDate = kmsIntegralScoreSumService.getStartDate(config
					.getIntegralMonthUpdateTime());
			Date endDate = kmsIntegralScoreSumService.getEndDate();
			// Both a null date and identical timestamps count as equal here, so a run with nothing
			// to cover does no work and leaves the config untouched.
			if(equals(startDate,endDate)) {
				return;
			}
			// The update time is saved only after all three sums finish. An exception is caught
			// and logged below, so the stored time stays put and the next run starts again from
			// the same date.
			personSum(startDate);
			teamSum(startDate);
			//个人模块统计
			personModuleSum(startDate);
			//更新月份统计更新时间
			config.setIntegralMonthUpdateTime(endDate);
			config.save();
		} catch (Exception e) {
			logger.error("个人月份积分计算执行异常", e);
			e.printStackTrace();
		} finally {
			// Runs on the early return above too, so the flag never stays stuck at true.
			locked = false;
		}
	}
	
	private void personModuleSum(Date startDate) throws HibernateException, Exception {
		kmsIntegralModuleScoreSumService.scoreSum(startDate);
	}


	private void teamSum(Date startDate) throws Exception {
		//组月统计
		kmsIntegralTeamMonthReportService.monthScoreStatistic(startDate);
	}


	/**
	 * Returns true when either date is null, which the caller treats as "skip this run".
	 */
	private boolean equals(Date startDate, Date endDate) {
		if(startDate == null || endDate == null) {
			return true;
		}
		if(startDate.getTime() != endDate.getTime()) {
			return false;
		}
		return true;
	}


	/**
	 * Loops while the month key of the current step is not greater than the key returned for null,
	 * calling calculate for every person on each month.
	 */
	public void personSum(Date startDate) throws Exception {
		Long yearAndMonth = KmsIntegralUtil.getYearAndMonth(startDate);
		Long currMonth = KmsIntegralUtil.getYearAndMonth(null);
		// Person ids are read once, so every month in the loop uses the same set of persons.
		List<String> orgIds = kmsIntegralScoreSumService.findAllPersonIds();
		while(true) {
			if(currMonth < yearAndMonth) {
				break;
			}
			for (String orgId : orgIds) {
				calculate(orgId,yearAndMonth,startDate);
			}
			// The date and the month key advance together and must stay in step, since calculate
			// sums by date but stores by key.
			startDate = KmsIntegralUtil.getNextMonth(startDate);
			yearAndMonth = KmsIntegralUtil.getNextLastYearAndMonth(yearAndMonth);
		}
	}

	private void calculate(String orgId,Long yearAndMonth,Date startDate) throws Exception {
		KmsIntegralInfo kmsIntegralInfo = kmsIntegralScoreSumService.personMonthScoreSum(orgId,startDate);
		saveModel(kmsIntegralInfo,yearAndMonth,orgId);
	}
	
	/**
	 * Returns the first matching fd_id, or null when the person has no row for that month yet.
	 */
	private String findCurrMonthReportId(String orgId,Long yearAndMonth) {
		List list = this.getBaseDao().getHibernateSession().createSQLQuery("select fd_id from kms_integral_month_report where fd_person=:fdPerson and fd_month=:fdMonth").setString("fdPerson", orgId).setLong("fdMonth", yearAndMonth).list();
		if(!list.isEmpty()) {
			return list.get(0).toString();
		}
		return null;
	}
	
	private void saveModel(KmsIntegralInfo info, Long yearAndMonth,String orgId) throws Exception {
		SysOrgElement org = kmsIntegralScoreSumService.findPerson(orgId);
		KmsIntegralMonthReport monthReport = new KmsIntegralMonthReport();
		// The id is looked up with the loaded element's id rather than the raw orgId. When no row
		// exists, a null id is passed on to update.
		monthReport.setFdId(this.findCurrMonthReportId(org.getFdId(),yearAndMonth));
		monthReport.setFdDocScore(info.getFdDocScore());
		monthReport.setFdDocRiches(info.getFdDocRiches());
		monthReport.setFdExpScore(info.getFdExpScore());
		monthReport.setFdExpRiches(info.getFdExpRiches());
		monthReport.setFdOtherScore(info.getFdOtherScore());
		monthReport.setFdOtherRiches(info.getFdOtherRiches());
		monthReport.setFdLastTime(new Date());
		monthReport.setFdMonth(yearAndMonth);
		monthReport.setFdPerson(org);
		this.update(monthReport);
	}
	
}
