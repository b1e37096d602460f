/*
 * Rebuilds ask-category monthly counts from the app log, one month at a time, from the month of
 * lastTime through the current month. For each month it deletes that month's stored rows and
 * groups the month's ask log entries by category. It then tallies added topics and posts, computes
 * a best-answer count over the category hierarchy, and appends the records to the context's ask
 * category list instead of saving them here.
 */
package com.selnotix.kmss.kms.evaluate.task;

import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskCMCount;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateAskCMCountService;
import com.selnotix.kmss.kms.evaluate.util.KmsEvaluateUtil;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.kms.log.service.IKmsLogContextCategoryService;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 问答栏目统计
 */
public class KmsEvaluateAskCateMonthCountService extends
		AbstractKmsLogAnalyzer {
	private IKmsEvaluateAskCMCountService kmsEvaluateAskCMCountService;

	public void setKmsEvaluateAskCMCountService(
			IKmsEvaluateAskCMCountService kmsEvaluateAskCMCountService) {
		this.kmsEvaluateAskCMCountService = kmsEvaluateAskCMCountService;
	}

	private IKmsLogContextCategoryService kmsLogContextCategoryService;

	public void setKmsLogContextCategoryService(
			IKmsLogContextCategoryService kmsLogContextCategoryService) {
		this.kmsLogContextCategoryService = kmsLogContextCategoryService;
	}

	@Override
	public void execute(Date lastTime, Date newTime,
			KmsEvaluateContext kmsEvaluateContext) throws Exception {
		// 获得上次执行统计月的时间
		int lastYearMonth = KmsEvaluateUtil.getYearAndMonth(lastTime);
		// 获得当前系统时间
		int nowYearMonth = KmsEvaluateUtil.getYearAndMonth(null);

		// The do-while runs at least once. For example, a lastTime two months back gives three
		// passes: that month, the next one, and the current month.
		List<Object[]> recordList = null;
		List list = null;
		KmsEvaluateAskCMCount kmsEvaluateAskCMCount = null;
		Map<String, KmsEvaluateAskCMCount> askPMCountMap = new HashMap<String, KmsEvaluateAskCMCount>();

		KmsLogContextCategory kmsLogContextCategory = null;
		do {
			// 取指定月第一天和最后一天时间
			Map<String, Date> map = KmsEvaluateUtil
					.getFirstday_Lastday_Month(lastTime);
			// Each pass queries between the month's first and last dates taken from this map;
			// newTime does not bound the window.
			Date firstTime = map.get("first");
			Date twoTime = map.get("last");

			// 清空月统计数据
			this.kmsEvaluateAskCMCountService.getBaseDao().getHibernateSession().createSQLQuery(
							"delete from kms_evaluate_ask_c_m_count where doc_date =:docDate")
					.setInteger("docDate", lastYearMonth).executeUpdate();

			// 查询此时间段内产生得话题，增加记录，回复增加记录和最佳答案记录
			recordList = createSQLQuery(
					"select fd_category,k1.model_name,k1.fd_oprate_method,count(*),fd_target_id from kms_log_app k1 "
							+ "left outer join kms_log_ask_context k2 on k1.fd_target_id=k2.doc_main_id "
							+ "where k1.module_key='com.selnotix.kmss.kms.ask.model.KmsAskTopic' and fd_category is not null " +
									"and fd_oprate_method!='updateBestAnswer' and fd_create_time>=:lastTime " +
									"and fd_create_time<=:newTime " +
									" group by k2.fd_category,k1.model_name,k1.fd_oprate_method,fd_target_id")
					.setTimestamp("lastTime", firstTime)
					.setTimestamp("newTime", twoTime).list();
			// Rows are [category, model name, method, count, target]. Because the target is in the
			// GROUP BY, one category can yield several rows, and the map merges them by category
			// id.
			for (Object[] obj : recordList) {
				kmsLogContextCategory = new KmsLogContextCategory();
				kmsLogContextCategory.setFdId(obj[0].toString());
				// A category's first row starts a record with zero topic and post counts; later
				// rows reuse that record, so the counts add up.
				if (askPMCountMap.size() > 0
						&& askPMCountMap.containsKey(obj[0].toString())) {
					kmsEvaluateAskCMCount = askPMCountMap.get(obj[0].toString());
				} else {
					kmsEvaluateAskCMCount = new KmsEvaluateAskCMCount();
					kmsEvaluateAskCMCount.setFdTopicCount(0);
					kmsEvaluateAskCMCount.setFdPostCount(0);
				}
				// Only added topics and added posts are counted; rows with any other method just
				// refresh the best-answer count.
				if ("com.selnotix.kmss.kms.ask.model.KmsAskTopic"
						.equals(obj[1])
						&& "add".equals(obj[2])) {
					kmsEvaluateAskCMCount.setFdTopicCount(kmsEvaluateAskCMCount.getFdTopicCount() + Integer.parseInt(obj[3].toString()));
				} else if ("com.selnotix.kmss.kms.ask.model.KmsAskPost"
						.equals(obj[1])
						&& "add".equals(obj[2])) {
					kmsEvaluateAskCMCount.setFdPostCount(kmsEvaluateAskCMCount.getFdPostCount() + Integer.parseInt(obj[3].toString()));
				}
				// 获得当前栏目id表达式，查询改父节点，子节点中得最佳记录
				list = this.createSQLQuery("select fd_hierarchy_id from kms_log_context_category where fd_id=:fdId")
						.setString("fdId", obj[0].toString()).list();
				
				// Recomputed and overwritten on every row of the category, not summed. It counts
				// the month's updateBestAnswer entries for KmsAskPost whose target is a doc_status
				// '1' ask context in a category whose hierarchy id starts with this one's. A
				// category with no kms_log_context_category row makes list.get(0) throw
				// IndexOutOfBoundsException.
				kmsEvaluateAskCMCount.setFdBestAnswerCount(Integer.parseInt(createSQLQuery(
						"select count(*) from kms_log_app where model_name=:modelName and fd_oprate_method='updateBestAnswer' and fd_create_time>=:lastTime and fd_create_time<=:newTime " +
						"and fd_target_id in(select doc_main_id from kms_log_ask_context where doc_status='1' and fd_create_time>=:lastTime and fd_create_time<=:newTime " +
						"and fd_category in(select fd_id from kms_log_context_category where fd_hierarchy_id like(:fdHierarchyId)))")
						.setString("modelName", "com.selnotix.kmss.kms.ask.model.KmsAskPost")
						.setTimestamp("lastTime", firstTime)
						.setString("fdHierarchyId",list.get(0).toString() + '%')
						.setTimestamp("newTime", twoTime).list().get(0).toString()));
				kmsEvaluateAskCMCount.setDocCreateTime(new Date());
				kmsEvaluateAskCMCount.setDocCategory(kmsLogContextCategory);
				kmsEvaluateAskCMCount.setDocDate(lastYearMonth);
				askPMCountMap.put(obj[0].toString(), kmsEvaluateAskCMCount);
			}
		
			// The month's records move into the context, and the map is cleared so the next month
			// starts with fresh records.
			Iterator it = askPMCountMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next().toString();
				kmsEvaluateContext.getKmsEvaluateAskCMCountList().add(askPMCountMap.get(key));
			}
			askPMCountMap.clear();
			lastTime = KmsEvaluateUtil.getNextMonth(lastTime);
			lastYearMonth = KmsEvaluateUtil.getNextLastYearAndMonth(lastYearMonth);
		} while (nowYearMonth >= lastYearMonth);
	}
}
