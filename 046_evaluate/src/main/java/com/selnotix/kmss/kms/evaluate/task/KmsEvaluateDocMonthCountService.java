/*
 * Builds monthly activity records for each document from the application log, walking month by
 * month from the month containing lastTime. For each month it selects the documents that have log
 * entries in that month and a doc-context status above 29. It reuses the stored record for that
 * document and month or starts a new one, then fills in the operation counts and the created and
 * deleted flags. Records are not persisted here; they only accumulate in the shared context's
 * document-month list.
 */
package com.selnotix.kmss.kms.evaluate.task;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocMonthCount;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateDocMonthCountService;
import com.selnotix.kmss.kms.evaluate.util.KmsEvaluateUtil;
import com.selnotix.kmss.kms.log.util.PluginUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class KmsEvaluateDocMonthCountService extends AbstractKmsLogAnalyzer {
	private IKmsEvaluateDocMonthCountService kmsEvaluateDocMonthCountService;

	public void setKmsEvaluateDocMonthCountService(
			IKmsEvaluateDocMonthCountService kmsEvaluateDocMonthCountService) {
		this.kmsEvaluateDocMonthCountService = kmsEvaluateDocMonthCountService;
	}

	@Override
	public void execute(Date lastTime, Date newTime,
			KmsEvaluateContext kmsEvaluateContext) throws Exception {
		// Year-month key of the month being processed; it advances in step with lastTime and is
		// stored as docDate.
		int startYearMonth = KmsEvaluateUtil.getYearAndMonth(lastTime);
		int currYearMonth = KmsEvaluateUtil.getYearAndMonth(null);

		Object[] modelArr = PluginUtil.getMainModels(1).toArray();
		String querySql = "select fd_target_id from kms_log_app "
				+ "where model_name in(:modelNameArr) "
				+ "and fd_create_time>=:lastTime "
				+ "and fd_create_time<=:newTime "
				+"and fd_target_id in (select k.doc_main_id from kms_log_doc_context k where k.doc_main_id=fd_target_id and k.doc_status>29) "
				+ "group by fd_target_id";

		// Gives per-operation counts for one document. Unlike the other two queries it has no
		// doc_status filter, so it counts rows for any document present in the doc context.
		String operateCountsSql = "select fd_oprate_method,count(*) from kms_log_app "
				+ "where fd_target_id=:fdModelId " + "and fd_create_time>=:lastTime and fd_create_time<=:newTime "
				+ "and model_name in(:modelNameArr) and fd_target_id in(select k.doc_main_id from kms_log_doc_context k where k.doc_main_id=fd_target_id) "
				+ "GROUP BY fd_oprate_method";
		// Counts add operations by fd_last_update_date rather than fd_create_time. Because it is
		// filtered to a single method, it yields at most one row, or none when there were no adds.
		String countSql = "select count(*) from kms_log_app "
				+ "where fd_oprate_method='add' and fd_target_id=:fdModelId "
				+ "and fd_last_update_date>=:lastTime and fd_last_update_date<=:newTime "
				+ "and model_name in(:modelNameArr) and fd_target_id in(select k.doc_main_id from kms_log_doc_context k where k.doc_main_id=fd_target_id and doc_status>29 )  "
		        + "GROUP BY fd_oprate_method";
		// As a do-while, the loop always processes the month of lastTime, even when that month
		// lies after currYearMonth. It stops once the advanced key passes currYearMonth.
		do {
			Map<String, Date> map = KmsEvaluateUtil.getFirstday_Lastday_Month(lastTime);
			Date firstTime = map.get("first");
			Date twoTime = map.get("last");
			// Bounds come from the month's first and last dates, not from lastTime or newTime, so
			// each pass covers the whole calendar month.
			List<String> recordList = createSQLQuery(querySql).setTimestamp("lastTime", firstTime)
					.setTimestamp("newTime", twoTime).setParameterList("modelNameArr", modelArr).list();
			for (String modelId : recordList) {
				if (modelId == null) {
					continue;
				}
				// An existing record is updated in place. Counts are overwritten, and counts for
				// operations that are absent this month keep their stored values.
				KmsEvaluateDocMonthCount model = loadModel(modelId, startYearMonth);
				List operateCounts = createSQLQuery(operateCountsSql).setTimestamp("lastTime", firstTime)
						.setTimestamp("newTime", twoTime).setString("fdModelId", modelId)
						.setParameterList("modelNameArr", modelArr).list();
				createForm(model,operateCounts);
				List count = createSQLQuery(countSql).setTimestamp("lastTime", firstTime)
						.setTimestamp("newTime", twoTime).setString("fdModelId", modelId)
						.setParameterList("modelNameArr", modelArr).list();
				// This flag is only ever set to true here and never reset, so a reused record
				// keeps a true value.
				if(!count.isEmpty() && toIntValue(count.get(0)) > 0) {
					model.setIsNowMonthCreate(true);
				}
				model.setFdCreateTime(new Date());
				model.setFdModelId(modelId);
				model.setDocDate(startYearMonth);
				kmsEvaluateContext.getKmsEvaluateDocMonthCountList().add(model);
			}
			lastTime = KmsEvaluateUtil.getNextMonth(lastTime);
			startYearMonth = KmsEvaluateUtil.getNextLastYearAndMonth(startYearMonth);
		} while (currYearMonth >= startYearMonth);
	}

	private KmsEvaluateDocMonthCount loadModel(String modelId, int startYearMonth) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdModelId=:fdModelId and docDate=:docDate");
		hqlInfo.setParameter("fdModelId", modelId);
		hqlInfo.setParameter("docDate", startYearMonth);
		List<?> list = kmsEvaluateDocMonthCountService.findList(hqlInfo);
		if (!list.isEmpty()) {
			return (KmsEvaluateDocMonthCount) list.get(0);
		}

		return new KmsEvaluateDocMonthCount();
	}

	/**
	 * Maps each [operation, count] row onto the matching field and ignores unknown operation
	 * names. For example, {"read", 42} sets docReadCount to 42L, and a "delete" row sets the
	 * deleted flag whatever its count.
	 */
	private void createForm(KmsEvaluateDocMonthCount kmsEvaluateDocMonthCount, List docCountList) {
		for (int i = 0; i < docCountList.size(); i++) {
			Object[] obj = (Object[]) docCountList.get(i);
			if ("evaluation".equals(obj[0])) {
				kmsEvaluateDocMonthCount.setDocEvaluationCount(toIntValue(obj[1]));
			} else if ("introduce".equals(obj[0])) {
				kmsEvaluateDocMonthCount.setDocIntroduceCount(toIntValue(obj[1]));
			} else if ("read".equals(obj[0])) {
				kmsEvaluateDocMonthCount.setDocReadCount(toLongValue(obj[1]));
			} else if ("update".equals(obj[0])) {
				kmsEvaluateDocMonthCount.setDocUpdateCount(toIntValue(obj[1]));
			}else if ("delete".equals(obj[0])) {
				kmsEvaluateDocMonthCount.setIsNowMonthDelete(true);
			}
		}
	}

	/**
	 * Parses through toString, so any numeric type returned for count(*) is accepted. A count
	 * above the int range throws NumberFormatException.
	 */
	private int toIntValue(Object val) {
		return Integer.parseInt(val.toString());
	}

	private long toLongValue(Object val) {
		return Long.parseLong(val.toString());
	}

}
