/*
 * Rolls integral calculation back to a chosen start date taken from the startDate request
 * parameter in yyyy-MM-dd form. resetIntegral first rewrites the update time of every started
 * server to that date. It then stores the date as both the month and the rank update time in the
 * integral config. Last, it deletes person and target detail rows created after the date, along
 * with person and team month reports from its month on.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.kms.integral.model.KmsIntegralConfig;
import com.selnotix.kmss.kms.integral.model.KmsIntegralServer;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralResetService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralServerService;
import com.selnotix.kmss.kms.integral.util.KmsIntegralUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;

public class KmsIntegralResetService implements IKmsIntegralResetService {

	private IKmsIntegralServerService kmsIntegralServerService = null;

	public void setKmsIntegralServerService(IKmsIntegralServerService kmsIntegralServerService) {
		this.kmsIntegralServerService = kmsIntegralServerService;
	}

	@Override
	public void resetIntegral(HttpServletRequest request) throws Exception {
		String strDate = request.getParameter("startDate");
		Date startDate = DateUtil.convertStringToDate(strDate, "yyyy-MM-dd");
		// 1.更新服务计划的更新时间
		List<KmsIntegralServer> serverList = kmsIntegralServerService.getAllStartServer();
		for (KmsIntegralServer server : serverList) {
			// Formatted with the date-time pattern under the resource key date.format.time.sec.
			server.setFdUpdateTime(DateUtil.convertDateToString(startDate, ResourceUtil.getString("date.format.time.sec")));
			kmsIntegralServerService.update(server);
		}
		// 2.更新计算时间
		updateTime(startDate);
		// 3.清空历史数据
		deleteDetail(startDate);
	}

	/** 清空明细表和月统计表 **/
	private void deleteDetail(Date startDate) throws Exception {
		Session session = kmsIntegralServerService.getBaseDao().getHibernateSession();
		// 目标明细
		String target_sql = "delete FROM kms_integral_target_detail where doc_create_time>:docCreateTime";
		session.createSQLQuery(target_sql).setDate("docCreateTime", startDate).executeUpdate();
		// 人员明细
		String person_sql = "delete FROM kms_integral_person_detail where doc_create_time>:docCreateTime";
		session.createSQLQuery(person_sql).setDate("docCreateTime", startDate).executeUpdate();
		// 月统计表
		Long yearMonth = KmsIntegralUtil.getYearAndMonth(startDate);
		String month_report_sql = "delete FROM kms_integral_month_report where fd_month>=:yearMonth";
		session.createSQLQuery(month_report_sql).setLong("yearMonth", yearMonth).executeUpdate();

		// 团队月统计表
		String month_team_report_sql = "delete FROM kms_integral_team_m_report where fd_month>=:yearMonth";
		session.createSQLQuery(month_team_report_sql).setLong("yearMonth", yearMonth).executeUpdate();
	}

	/** 设置执行时间 **/
	private void updateTime(Date startDate) throws Exception {
		// Both times get the same date so month and rank processing resume from it.
		KmsIntegralConfig config = new KmsIntegralConfig(false);
		config.setIntegralMonthUpdateTime(startDate);
		config.setIntegralRankUpdateTime(startDate);
		config.save();
	}

}
