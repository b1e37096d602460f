/*
 * Builds per-person ask monthly counts from the app log, one month at a time, from the month of
 * lastTime through the current month. Each pass groups the month's ask log entries by operator,
 * model and method, then merges them into one record per operator. Each record reuses the id of
 * any stored record for that person and month and gets a best-answer count. The records are
 * appended to the context's ask person list.
 */
package com.selnotix.kmss.kms.evaluate.task;

import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskPMCount;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateAskPMCountService;
import com.selnotix.kmss.kms.evaluate.util.KmsEvaluateUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 问答个人月统计
 */
public class KmsEvaluateAskPersonMonthCountService extends
		AbstractKmsLogAnalyzer {
	private IKmsEvaluateAskPMCountService kmsEvaluateAskPMCountService;

	public void setKmsEvaluateAskPMCountService(
			IKmsEvaluateAskPMCountService kmsEvaluateAskPMCountService) {
		this.kmsEvaluateAskPMCountService = kmsEvaluateAskPMCountService;
	}

	@Override
	public void execute(Date lastTime, Date newTime,
			KmsEvaluateContext kmsEvaluateContext) throws Exception {

		List<Object[]> recordList = null;
		kmsEvaluateAskPMCountService.clearHibernateSession();
		// 写月统计记录
		// 获得时间段内的年月
		int lastYearMonth = KmsEvaluateUtil.getYearAndMonth(lastTime);
		int nowYearMonth = KmsEvaluateUtil.getYearAndMonth(null);
		List list = null;
		KmsEvaluateAskPMCount kmsEvaluateAskPMCount = null;
		SysOrgElement sysOrgElement = null;
		do {
			Map<String, Date> map = KmsEvaluateUtil
					.getFirstday_Lastday_Month(lastTime);
			Date firstTime = map.get("first");
			Date twoTime = map.get("last");

			// A new map is created for each month, so records never mix months.
			Map<String, KmsEvaluateAskPMCount> countMap = new HashMap<String, KmsEvaluateAskPMCount>();
			// 按人员、模型和操作统计当月问答日志
			recordList = createSQLQuery(
					"select fd_operator,model_name,fd_oprate_method,count(*) from kms_log_app " +
							"where module_key='com.selnotix.kmss.kms.ask.model.KmsAskTopic' " +
									"and fd_create_time>=:lastTime and fd_create_time<=:newTime" +
									" group by fd_operator,model_name,fd_oprate_method")
					.setTimestamp("lastTime", firstTime).setTimestamp(
							"newTime", twoTime).list();
			// Rows are [operator, model name, method, count]. An operator with several model and
			// method pairs gives several rows, which are merged under the operator id.
			for (Object[] obj : recordList) {
				if (countMap.size() > 0
						&& countMap.containsKey(obj[0].toString())) {
					kmsEvaluateAskPMCount = countMap.get(obj[0].toString());
				} else {
					// On an operator's first row, the stored record for that person and month is
					// looked up. When one exists, its id is copied and the topic and post counts
					// start at 0, so the new object carries the stored record's id.
					list = kmsEvaluateAskPMCountService
							.getBaseDao()
							.getHibernateSession()
							.createSQLQuery("select fd_id from  kms_evaluate_ask_p_m_count where fd_creator=:fdCreator and doc_date=:docDate")
							.setString("fdCreator", obj[0].toString()).setInteger("docDate", lastYearMonth)
							.list();
					kmsEvaluateAskPMCount = new KmsEvaluateAskPMCount();
					if (!ArrayUtil.isEmpty(list) && list.size() > 0) {
						kmsEvaluateAskPMCount.setFdId(list.get(0).toString());
						kmsEvaluateAskPMCount.setFdTopicCount(0);
						kmsEvaluateAskPMCount.setFdPostCount(0);
					}
				}
				if ("com.selnotix.kmss.kms.ask.model.KmsAskTopic".equals(obj[1])
						&& "add".equals(obj[2])) {
					kmsEvaluateAskPMCount.setFdTopicCount(kmsEvaluateAskPMCount
							.getFdTopicCount()
							+ Integer.parseInt(obj[3].toString()));
				} else if ("com.selnotix.kmss.kms.ask.model.KmsAskPost"
						.equals(obj[1])
						&& "add".equals(obj[2])) {
					kmsEvaluateAskPMCount.setFdPostCount(kmsEvaluateAskPMCount
							.getFdPostCount()
							+ Integer.parseInt(obj[3].toString()));
				}
				// Overwritten with the same value on each row for the operator. It counts the
				// month's updateBestAnswer entries on KmsAskPost whose target is a doc_status '1'
				// ask context created in the month with fd_creator equal to the operator.
				kmsEvaluateAskPMCount.setFdBestAnswerCount(Integer
						.parseInt(createSQLQuery(
								"select count(*) from kms_log_app where model_name=:modelName and fd_oprate_method='updateBestAnswer' and fd_create_time>=:lastTime " +
										"and fd_create_time<=:newTime  and fd_target_id in(select doc_main_id from kms_log_ask_context " +
										" k2 where k2.doc_status='1' and k2.fd_creator=:fdOperator and k2.doc_create_time>=:lastTime and k2.doc_create_time<=:newTime)")
								.setString("modelName",
										"com.selnotix.kmss.kms.ask.model.KmsAskPost")
								.setTimestamp("lastTime", firstTime)
								.setTimestamp("newTime", twoTime)
								.setString("fdOperator", obj[0].toString())
								.list().get(0).toString()));
				// Only the id is set on the creator element, which then serves as a reference to
				// the person.
				sysOrgElement = new SysOrgElement();
				sysOrgElement.setFdId(obj[0].toString());
				kmsEvaluateAskPMCount.setFdCreator(sysOrgElement);
				kmsEvaluateAskPMCount.setDocCreateTime(new Date());
				kmsEvaluateAskPMCount.setDocDate(lastYearMonth);
				countMap.put(obj[0].toString(), kmsEvaluateAskPMCount);
			}
			// Records are appended in HashMap iteration order, which is not fixed.
			Iterator it = countMap.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				kmsEvaluateContext.getKmsEvaluateAskPMCountList().add(
						countMap.get(key));
			}
			countMap.clear();
			// These calls advance the date and the year-month counter together; the loop stops
			// once the counter passes the current year-month.
			lastTime = KmsEvaluateUtil.getNextMonth(lastTime);
			lastYearMonth = KmsEvaluateUtil.getNextLastYearAndMonth(lastYearMonth);
		} while (nowYearMonth >= lastYearMonth);
	}
}
