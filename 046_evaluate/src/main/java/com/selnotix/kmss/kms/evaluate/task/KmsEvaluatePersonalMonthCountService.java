/*
 * Builds monthly activity records per operator for each calendar month from lastTime's month
 * onward and queues them on the context's month-count list. For each month it takes the first and
 * last instants from getFirstday_Lastday_Month and finds the operators with logs in that range. It
 * looks up an existing record for that operator and month to reuse its id, then fills per-method
 * counts through createForm and a separate add count. Each record is stamped with the month key
 * from getYearAndMonth and a creation time.
 */
package com.selnotix.kmss.kms.evaluate.task;

import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonMonthCount;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluatePersonMonthCountService;
import com.selnotix.kmss.kms.evaluate.util.KmsEvaluateUtil;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class KmsEvaluatePersonalMonthCountService extends
		AbstractKmsLogAnalyzer {
	/**
	 * Used only for its session, to find the id of an existing record for an operator and month.
	 */
	private IKmsEvaluatePersonMonthCountService kmsEvaluatePersonMonthCountService;

	/**
	 * Under JavaBeans naming this setter exposes the property kmsEvaluatePersonMonthCount, not the
	 * field's name.
	 */
	public void setKmsEvaluatePersonMonthCount(
			IKmsEvaluatePersonMonthCountService kmsEvaluatePersonMonthCount) {
		this.kmsEvaluatePersonMonthCountService = kmsEvaluatePersonMonthCount;
	}

	@Override
	public void execute(Date lastTime, Date newTime,
			KmsEvaluateContext kmsEvaluateContext) throws Exception {
		int lastYearMonth = KmsEvaluateUtil.getYearAndMonth(lastTime);
		int nowYearMonth = KmsEvaluateUtil.getYearAndMonth(null);
		List<String> recordList = null;
		List list = null;
		KmsEvaluatePersonMonthCount kmsEvaluatePersonMonthCount = null;
		SysOrgElement sysOrgElement = null;
		Object[] modelArr = PluginUtil.getMainModels(1).toArray();
		// A do-while, so lastTime's month is processed once even if its key exceeds nowYearMonth.
		// lastTime and lastYearMonth advance together at the end, so the bounds queried and the
		// docDate written refer to the same month.
		do {
			Map<String, Date> map = KmsEvaluateUtil
					.getFirstday_Lastday_Month(lastTime);
			Date firstTime = map.get("first");
			Date twoTime = map.get("last");
			// Operators come from all logs of the month, with no model filter and an inclusive
			// upper bound. The counts below filter by model and include twoTime. So an operator
			// can get a record with no counts set.
			recordList = createSQLQuery(
					"select fd_operator from kms_log_app where fd_create_time>=:lastTime and fd_create_time<=:newTime GROUP BY fd_operator")
					.setTimestamp("lastTime", firstTime)
					.setTimestamp("newTime", twoTime).list();
			for (String fdCreator : recordList) {
				// A match means a record already exists for this operator and month; only the
				// first row's fd_id is copied onto the new record.
				list = kmsEvaluatePersonMonthCountService
						.getBaseDao()
						.getHibernateSession()
						.createSQLQuery(
								"select fd_id from kms_evaluate_p_month_count where fd_creator=:fdCreator and doc_date=:docDate")
						.setString("fdCreator", fdCreator).setInteger(
								"docDate", lastYearMonth).list();
				kmsEvaluatePersonMonthCount = new KmsEvaluatePersonMonthCount();
				if (list != null && list.size() > 0) {
					kmsEvaluatePersonMonthCount.setFdId(list.get(0).toString());
				}
				// Both bounds are inclusive here, so instants equal to firstTime or twoTime are
				// counted.
				list = createSQLQuery(
						"select fd_oprate_method,count(*) from kms_log_app where fd_operator=:fdCreator and fd_create_time>=:lastTime and fd_create_time<=:newTime and model_name in(:modelNameArr) and fd_target_id in (select k.doc_main_id from kms_log_doc_context k where k.doc_main_id=fd_target_id)  GROUP BY fd_oprate_method")
						.setTimestamp("lastTime", firstTime).setTimestamp(
								"newTime", twoTime).setString("fdCreator",
								fdCreator).setParameterList("modelNameArr",
								modelArr).list();
				createForm(kmsEvaluatePersonMonthCount, list);
				// As in the personal counter, adds are counted separately by last update time and
				// doc_status above 29; an empty result leaves docAddCount as the new object set
				// it.
				list = createSQLQuery(
						"select count(*) from kms_log_app where fd_oprate_method='add' and fd_operator=:fdCreator and fd_last_update_date>=:lastTime and fd_last_update_date<=:newTime and model_name in(:modelNameArr) and fd_target_id in (select k.doc_main_id from kms_log_doc_context k where k.doc_main_id=fd_target_id and doc_status>29)  GROUP BY fd_oprate_method")
						.setTimestamp("lastTime", firstTime).setTimestamp(
								"newTime", twoTime).setString("fdCreator",
								fdCreator).setParameterList("modelNameArr",
								modelArr).list();
				if (!list.isEmpty()) {
					kmsEvaluatePersonMonthCount.setDocAddCount(Integer
							.parseInt(list.get(0).toString()));
				}
				sysOrgElement = new SysOrgElement();
				sysOrgElement.setFdId(fdCreator);
				kmsEvaluatePersonMonthCount.setFdCreator(sysOrgElement);
				kmsEvaluatePersonMonthCount.setDocDate(lastYearMonth);
				kmsEvaluatePersonMonthCount.setFdCreateTime(new Date());
				kmsEvaluateContext.getKmsEvaluatePersonMonthCountList().add(
						kmsEvaluatePersonMonthCount);
			}
			lastTime = KmsEvaluateUtil.getNextMonth(lastTime);
			// Keep these two steps together; advancing only one would write one month's counts
			// under another month's key.
			lastYearMonth = KmsEvaluateUtil.getNextLastYearAndMonth(lastYearMonth);
		} while (nowYearMonth >= lastYearMonth);
	}

	/**
	 * @Tile:封装查询的数据
	 */
	public void createForm(
			KmsEvaluatePersonMonthCount kmsEvaluatePersonMonthCount,
			List docCountList) {
		// Overwrites only, with no additive mode; rows for "add" or any other name are ignored,
		// and missing methods stay as the new object set them.
		for (int i = 0; i < docCountList.size(); i++) {
			Object[] obj = (Object[]) docCountList.get(i);
			if ("evaluation".equals(obj[0])) {
				kmsEvaluatePersonMonthCount.setDocEvaluationCount(Integer
						.parseInt(obj[1].toString()));
			} else if ("introduce".equals(obj[0])) {
				kmsEvaluatePersonMonthCount.setDocIntroduceCount(Integer
						.parseInt(obj[1].toString()));
			} else if ("read".equals(obj[0])) {
				kmsEvaluatePersonMonthCount.setDocReadCount(Long
						.valueOf(obj[1].toString()));
			} else if ("update".equals(obj[0])) {
				kmsEvaluatePersonMonthCount.setDocUpdateCount(Integer
						.parseInt(obj[1].toString()));
			} else if ("delete".equals(obj[0])) {
				kmsEvaluatePersonMonthCount.setDocDeleteCount(Integer
						.parseInt(obj[1].toString()));
			}
		}
	}
}
