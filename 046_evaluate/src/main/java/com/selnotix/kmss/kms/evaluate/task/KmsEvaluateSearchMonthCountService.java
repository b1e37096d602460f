/*
 * Produces search statistics per month from lastTime's month onward: one record per operator who
 * searched in that month, queued on the context's search-month list. A single grouped query per
 * month yields each operator's search count, opened-result count and count of searches with an
 * opened result. An existing record for the operator and month supplies the id to reuse.
 */
package com.selnotix.kmss.kms.evaluate.task;

import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateSearchMCount;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateSearchMCountService;
import com.selnotix.kmss.kms.evaluate.util.KmsEvaluateUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 月搜索分析
 * 
 */
public class KmsEvaluateSearchMonthCountService extends
		AbstractKmsLogAnalyzer {

	/**
	 * Provides the session that is cleared before the loop and used to look up existing record
	 * ids.
	 */
	private IKmsEvaluateSearchMCountService kmsEvaluateSearchMCountService;

	public void setKmsEvaluateSearchMCountService(
			IKmsEvaluateSearchMCountService kmsEvaluateSearchMCountService) {
		this.kmsEvaluateSearchMCountService = kmsEvaluateSearchMCountService;
	}

	/**
	 * Column order matters because execute reads by index. [0] is the operator. a is the
	 * operator's searches in the window. b is the kms_log_search_doc rows linked to those
	 * searches. c is the operator's searches with at least one such row. Each named parameter
	 * appears several times, and one setTimestamp call binds every occurrence.
	 */
	private static String SELECT_SQL = "select k1.fd_operator,"
			+ "COUNT(*) as a,"
			+ "(select count(*) from kms_log_search_doc where fd_search_id in("
			+ "select k2.fd_id from kms_log_search k2 where k2.fd_operator=k1.fd_operator and fd_create_time>=:lastTime "
			+ "and fd_create_time<=:newTime)) as b , (select count(*) from kms_log_search k3 where "
			+ "k3.fd_operator=k1.fd_operator and fd_create_time>=:lastTime and "
			+ "fd_create_time<=:newTime and k3.fd_id in(select k4.fd_search_id "
			+ "from kms_log_search_doc k4 where k4.fd_search_id=k3.fd_id)) as c from kms_log_search k1 "
			+ "where fd_create_time>=:lastTime and fd_create_time<=:newTime group by fd_operator";

	@Override
	public void execute(Date lastTime, Date newTime,
			KmsEvaluateContext kmsEvaluateContext) throws Exception {

		int nowYearMontg = KmsEvaluateUtil.getYearAndMonth(null);
		kmsEvaluateSearchMCountService.clearHibernateSession();
		int lastYearMonth = KmsEvaluateUtil.getYearAndMonth(lastTime);
		KmsEvaluateSearchMCount searchCount = null;
		List<Object[]> recordList = null;
		List searchMCountList = null;
		SysOrgElement sysOrgElement = null;
		// Same month stepping as the personal month counter: at least one pass, with lastTime and
		// lastYearMonth advanced together so docDate matches the queried month.
		do {
			Map<String, Date> map = KmsEvaluateUtil
					.getFirstday_Lastday_Month(lastTime);
			Date firstTime = map.get("first");
			Date twoTime = map.get("last");
			recordList = createSQLQuery(SELECT_SQL).setTimestamp("lastTime",
					firstTime).setTimestamp("newTime", twoTime).list();
			for (int i = 0; i < recordList.size(); i++) {
				Object[] record = recordList.get(i);
				searchMCountList = kmsEvaluateSearchMCountService
						.getBaseDao()
						.getHibernateSession()
						.createSQLQuery(
								"select fd_Id from kms_evaluate_search_m_count where fd_creator=:fdCreator and doc_date=:docDate")
						.setString("fdCreator", record[0].toString())
						.setInteger("docDate", lastYearMonth).list();
				searchCount = new KmsEvaluateSearchMCount();
				if (searchMCountList != null && searchMCountList.size() > 0) {
					searchCount
							.setFdId(searchMCountList.get(0).toString());
				}
				// Indexes 1 to 3 take columns a, b and c. Each is parsed from its string form, so
				// a count beyond int range would fail with NumberFormatException.
				searchCount
						.setFdSearchCount(Integer.parseInt(record[1].toString()));
				searchCount
						.setOpenDocCount(Integer.parseInt(record[2].toString()));
				searchCount.setOpenSearchKeyCount(Integer.parseInt(record[3]
						.toString()));
				searchCount.setDocDate(lastYearMonth);
				sysOrgElement = new SysOrgElement();
				sysOrgElement.setFdId(record[0].toString());
				searchCount.setDocCreateTime(new Date());
				searchCount.setFdCreator(sysOrgElement);
				kmsEvaluateContext.getKmsEvaluateSearchMCountList().add(
						searchCount);
			}
			lastTime = KmsEvaluateUtil.getNextMonth(lastTime);
			lastYearMonth = KmsEvaluateUtil.getNextLastYearAndMonth(lastYearMonth);
		} while (nowYearMontg >= lastYearMonth);
	}

}
