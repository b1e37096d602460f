/*
 * Aggregates kms_log_app activity into per-document counts of reads, evaluations and introductions
 * for the week, the month, the year and in total. execute selects the documents that no other
 * document names as its origin. For each one, getAllChildModelIds walks its chain of doc_Origin_id
 * links so that the counts cover every version. buildDocDetail then drops the detail rows of the
 * older versions and builds four rank objects and a detail, which it appends to the shared
 * KmsEvaluateContext. The allModels map is changed while the loop runs, so the order of documents
 * decides which chain claims a shared id.
 */
package com.selnotix.kmss.kms.evaluate.task;

import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocDetail;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocRank;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateDocDetailService;
import com.selnotix.kmss.kms.evaluate.util.KmsEvaluateUtil;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;

/**
 * Each execute call handles one window from lastTime to nowTime; the year and cumulative queries
 * exclude the window's end.
 */
public class KmsEvaluateKnowledgeCountService extends AbstractKmsLogAnalyzer {

	/**
	 * Picks documents with status above 29 that are the target of at least one log row from the
	 * given modules and that no document names as its origin, so each chain is entered from its
	 * newest member; GROUP BY removes duplicate ids.
	 */
	private static final String SELECT_SQL = "SELECT doc.doc_main_id FROM kms_log_doc_context doc "
			+ "WHERE doc.doc_main_id "
			+ "IN (SELECT logapp.fd_target_id FROM kms_log_app logapp "
			+ "WHERE doc.doc_main_id = logapp.fd_target_id AND "
			+ "logapp.model_name IN(:modelNames))"
			+ "AND doc.doc_status > 29 AND NOT EXISTS (SELECT 1 "
			+ "FROM kms_log_doc_context doc1 WHERE "
			+ "doc1.doc_Origin_id = doc.doc_main_id)"
			+ "GROUP BY doc.doc_main_id";

	/**
	 * The column order fixes the indexes read later: index 0 is the detail id, and indexes 2 to 5
	 * hold the ids of the week, month, year and cumulative rank rows.
	 */
	private static final String SELECT_DETAIL_SQL = "select fd_id,doc_create_time,doc_week_count,doc_month_count,doc_year_count,doc_cumulative_count from "
			+ "kms_evaluate_doc_detail where fd_model_id=:fdModelId";

	/**
	 * Index 0 is the status compared with "50", index 1 the subject and index 2 the creation time,
	 * which is copied into the detail.
	 */
	private static final String SELECT_CONTEXT_SQL = "select doc_status,doc_subject,doc_create_time,doc_main_id from "
			+ "kms_log_doc_context where doc_main_id=:fdModelId";

	/**
	 * Only these three values of fd_oprate_method are counted; log rows with any other method are
	 * ignored when ranks are built.
	 */
	private static final String EVALUATION = "evaluation";

	private static final String READ = "read";

	private static final String INTRODUCE = "introduce";

	private IKmsEvaluateDocDetailService kmsEvaluateDocDetailService;

	public void setKmsEvaluateDocDetailService(
			IKmsEvaluateDocDetailService kmsEvaluateDocDetailService) {
		this.kmsEvaluateDocDetailService = kmsEvaluateDocDetailService;
	}

	@Override
	public void execute(Date lastTime, Date nowTime,
			KmsEvaluateContext context) throws Exception {

		// The map is built once and shared by every iteration below. getAllChildModelIds marks
		// entries as claimed as it walks them, so an id already claimed by one chain is never added
		// to a later chain in the same run.
		Object[] modelArr = PluginUtil.getMainModels(1).toArray();

		List<String> modelList = createSQLQuery(SELECT_SQL)
				.setParameterList("modelNames", modelArr).list();

		Map<String, Object[]> allModels = getAllModels();

		for (String modelId : modelList) {
			if (StringUtil.isNull(modelId)) {
				continue;
			}
			// get all child models
			List<String> modelIds = getAllChildModelIds(modelId, allModels);
			// modelIds starts with modelId when that id was not claimed earlier, and
			// deleteOtherVerionDetail drops index 0 on that basis.
			buildDocDetail(modelId, modelIds, context, lastTime, nowTime);
		}
	}

	private Map<String, Object[]> getAllModels()
			throws HibernateException, Exception {
		// docMainId -> [docMainId, docOriginId], only documents with an origin
		Map<String, Object[]> map;
		String sql = "SELECT doc_main_id,doc_Origin_id FROM kms_log_doc_context";
		map = new HashMap<String, Object[]>(1024);
		List<?> list = SQLQuery(sql).list();
		for (int i = 0; i<list.size(); i++) {
			Object[] objs = (Object[]) list.get(i);
			// Rows whose origin is null or empty are left out, so a key that is absent from the
			// map marks the root of a chain.
			if (objs[1]!=null && !objs[1].equals("")) {
				map.put(objs[0].toString(), objs);
			}
		}
		return map;
	}

	/**
	 * Follows doc_Origin_id links from modelId: modelId first, then its origin, then that origin's
	 * origin. The walk stops at the first id with no stored origin, and that id is added unless
	 * it was already claimed. Marking each visited key as claimed also ends the loop if the links
	 * form a cycle.
	 */
	private List<String> getAllChildModelIds(String modelId,
			Map<String, Object[]> allModels) {
		List<String> list = new ArrayList<String>();
		String key = modelId;
		while (key != null) {
			Object[] objs = allModels.get(key);
			if (objs != null) {
				list.add(key);
				// Setting the value to null rather than removing the key keeps containsKey true,
				// which is how later walks recognise a claimed id.
				allModels.put(key, null);
				key = objs[1].toString();
			} else {
				// A key present with a null value was claimed earlier, so only an unseen root is
				// added. Example: with C->[C,B] and B->[B,A], walking from C yields [C, B, A] and
				// leaves all three mapped to null.
				if (!allModels.containsKey(key)) {
					list.add(key);
					allModels.put(key, null);
				}
				key = null;
			}
		}
		return list;
	}

	private void buildDocDetail(String modelId, List<String> modelIds,
			KmsEvaluateContext context, Date lastTime, Date nowTime)
			throws HibernateException, Exception {
		KmsEvaluateDocDetail docDetail = new KmsEvaluateDocDetail();
		// 删除其他版本的重复文档详细信息，只保留最新版本
		deleteOtherVerionDetail(modelIds);
		Object[] docContext = findContext(modelId);
		List<?> oldDetails = SQLQuery(SELECT_DETAIL_SQL)
				.setString("fdModelId", modelId).list();
		Object[] oldDetail = null;
		if (!oldDetails.isEmpty()) {
			oldDetail = (Object[]) oldDetails.get(0);
			docDetail.setFdId(oldDetail[0].toString());
		}
		// Counts are rebuilt when the context row exists and either no detail is stored yet or the
		// status is not "50"; otherwise the detail is deleted, carrying the stored fd_id when one
		// was found.
		if (docContext != null && (oldDetails.isEmpty() || !"50".equals(docContext[0]))) {
			// Passing the stored rank ids makes the new rank objects reuse them; with no stored
			// detail these ids stay null.
			String weekId = getIndexObjs(oldDetail, 2);
			docDetail.setDocWeekCount(newWeekDetail(weekId,modelIds));
			String monthId = getIndexObjs(oldDetail, 3);
			docDetail.setDocMonthCount(newMonthDetail(monthId,modelIds));
			String yearId = getIndexObjs(oldDetail, 4);
			docDetail.setDocYearCount(newYearDetail(yearId,modelIds,lastTime, nowTime));
			docDetail.setDocCumulativeCount(newCumulativeDetail(getIndexObjs(oldDetail, 5),modelIds,lastTime, nowTime));
			docDetail.setDocCreateTime((Date) docContext[2]);
			docDetail.setDocAlterTime(new Date());
			docDetail.setFdModelId(modelId);
			docDetail.setDocSubject((String) docContext[1]);
			sysnContext(context, docDetail);
		} else { // 无文档上下文，或状态为50且已有详细信息
			kmsEvaluateDocDetailService.delete(docDetail);
		}
	}

	private void deleteOtherVerionDetail(List<String> modelIds) throws Exception{
		// The method works on a copy so the caller's list keeps modelId at index 0; every
		// remaining id is an older version whose detail row is deleted.
		List<String> copy = new ArrayList<String>(modelIds);
		copy.remove(0); //keep current document id
		if (copy.size()>0){
			String sql="delete from kms_evaluate_doc_detail where fd_model_id in(:fdModels)";
			SQLQuery(sql)
			.setParameterList("fdModels",copy).executeUpdate();
		}
		
	}

	// 历史累计
	private KmsEvaluateDocRank newCumulativeDetail(String fdId,List<String> fdModelIds,
			Date lastTime, Date nowTime) throws Exception {
		// isCurrentYear is false here, so the counts from [lastTime, nowTime) are added onto the
		// totals stored under fdId. Example: 10 stored reads plus 3 new read rows give 13.
		return buildYearRank(fdId, findLogAppDetail(fdModelIds,lastTime, nowTime),
				false);
	}

	// 本年
	private KmsEvaluateDocRank newYearDetail(String fdId,List<String> fdModelIds, Date lastTime,
			Date nowTime) throws Exception {
		// The window starts at getYearFirstDate(lastTime); when isCurrentYear is true the fresh
		// counts replace the stored ones, otherwise they are added to them.
		List<?> list = findLogAppDetail(fdModelIds,getYearFirstDate(lastTime), nowTime);
		return buildYearRank(fdId, list, isCurrentYear(lastTime));
	}

	// 本周
	private KmsEvaluateDocRank newWeekDetail(String fdId,List<String> fdModelIds) throws Exception {
		// Week and month counts are recomputed from scratch on each run, from the start time given
		// by KmsEvaluateUtil with no upper bound.
		return buildRank(fdId, findLogAppDetail(fdModelIds,KmsEvaluateUtil.getWeekTime()));
	}

	// 本月
	private KmsEvaluateDocRank newMonthDetail(String fdId,List<String> fdModelIds) throws Exception {
		return buildRank(fdId, findLogAppDetail(fdModelIds,KmsEvaluateUtil.getMonthTime()));
	}

	/**
	 * The start is exclusive and there is no end bound, unlike the three-argument overload.
	 */
	private List<?> findLogAppDetail(List<String> fdModelIds, Date startTime)
			throws HibernateException, ParseException {
		return createSQLQuery(
				"select fd_oprate_method,count(*) from kms_log_app "
						+ "where fd_target_id in(:fdModelIds) and fd_create_time>:fdCreateTime group by fd_oprate_method")
				.setParameterList("fdModelIds", fdModelIds).setTimestamp(
						"fdCreateTime", startTime).list();
	}

	/**
	 * Counts rows from startTime up to, but not including, endTime, so a row stamped exactly at
	 * the end of one run's window is counted in the next run's window.
	 */
	private List<?> findLogAppDetail(List<String> fdModelIds, Date startTime , Date endTime)
			throws HibernateException, ParseException {
		return createSQLQuery(
				"select fd_oprate_method,count(*) from kms_log_app "
						+ "where fd_target_id in(:fdModelIds) and fd_create_time>=:lastTime and fd_create_time<:nowTime group by fd_oprate_method")
				.setParameterList("fdModelIds", fdModelIds).setTimestamp(
						"lastTime", startTime).setTimestamp("nowTime", endTime)
				.list();
	}

	private Object[] findContext(String modelId) throws HibernateException,
			Exception {
		List<?> cordList = SQLQuery(SELECT_CONTEXT_SQL).setString("fdModelId",
				modelId).list();
		if (!cordList.isEmpty()) {
			return (Object[]) cordList.get(0);
		}
		return null;
	}

	private boolean isCurrentYear(Date lastTime) {
		String nowYearDate = KmsEvaluateUtil.getCurrentYearFirst();
		// Only a result of -1 counts as the current year; 0 and 1 both make buildYearRank add onto
		// stored totals.
		if (KmsEvaluateUtil.compare_date(nowYearDate, lastTime) == -1) {
			return true;
		}
		return false;
	}

	private Date getYearFirstDate(Date lastTime) {
		String nowYearDate = KmsEvaluateUtil.getCurrentYearFirst();
		int timeIndex = KmsEvaluateUtil.compare_date(nowYearDate, lastTime);
		String yearLastDateTime = DateUtil.convertDateToString(lastTime,
				"yyyy-MM-dd HH:mm:ss");
		// A compare_date result of 1 keeps lastTime as the window start; any other result moves it
		// to the first day of the current year at 00:00:01.
		String lastDateTime = (timeIndex == 1) ? yearLastDateTime : nowYearDate
				+ " 00:00:01";
		return DateUtil.convertStringToDate(lastDateTime, "yyyy-MM-dd "
				+ "HH:mm:ss");
	}

	private SQLQuery SQLQuery(String sql) throws HibernateException, Exception {
		// Native SQL is created on the Hibernate session taken from the detail service's DAO.
		return kmsEvaluateDocDetailService.getBaseDao().getHibernateSession()
				.createSQLQuery(sql);
	}

	private KmsEvaluateDocRank buildRank(String fdId, List<?> docCountList)
			throws Exception {
		KmsEvaluateDocRank docRank = new KmsEvaluateDocRank();
		if (fdId != null) {
			docRank.setFdId(fdId);
		}
		// reset zeroes all three counts, so a method absent from the query result stays at 0.
		reset(docRank);
		for (int i = 0; i < docCountList.size(); i++) {
			Object[] obj = (Object[]) docCountList.get(i);
			if (EVALUATION.equals(obj[0])) {
				// count(*) is parsed from its string form, so a count beyond the int range throws
				// NumberFormatException for evaluations and introductions; reads are parsed as
				// long.
				docRank.setDocEvaluationCount(Integer.parseInt(obj[1]
						.toString()));
			} else if (INTRODUCE.equals(obj[0])) {
				docRank.setDocIntroduceCount(Integer.parseInt(obj[1].toString()));
			} else if (READ.equals(obj[0])) {
				docRank.setDocReadCount(Long.valueOf(obj[1].toString()));
			}
		}
		return docRank;
	}

	private KmsEvaluateDocRank buildYearRank(String fdId,
			List<?> docCountList, Boolean isCurrentYear) throws Exception {
		KmsEvaluateDocRank docRank = new KmsEvaluateDocRank();
		if (fdId != null) {
			docRank.setFdId(fdId.toString());
		}
		reset(docRank);
		// Stored totals are loaded only when adding; if no rank row matches fdId, the sum starts
		// from the zeros set by reset.
		if (!isCurrentYear.booleanValue()) {
			String sql = "select doc_read_count,doc_evaluation_count,doc_introduce_count "
					+ "from kms_evaluate_doc_rank where fd_id=:fdId";
			List<?> list = SQLQuery(sql).setString("fdId", fdId).list();
			if (!list.isEmpty()) {
				Object[] obj = (Object[]) list.get(0);
				docRank.setDocReadCount(toLong(obj[0]));
				docRank.setDocEvaluationCount(toInteger(obj[1]));
				docRank.setDocIntroduceCount(toInteger(obj[2]));
			}
		}
		for (int i = 0; i < docCountList.size(); i++) {
			Object[] obj = (Object[]) docCountList.get(i);
			if (EVALUATION.equals(obj[0])) {
				docRank.setDocEvaluationCount(!isCurrentYear.booleanValue() ? docRank.getDocEvaluationCount().intValue()
						+ toInteger(obj[1]).intValue() : toInteger(obj[1]).intValue());
			} else if (INTRODUCE.equals(obj[0])) {
				docRank.setDocIntroduceCount(!isCurrentYear.booleanValue() ? docRank.getDocIntroduceCount().intValue()
						+ toInteger(obj[1]).intValue() : toInteger(obj[1]).intValue());
			} else if (READ.equals(obj[0])) {
				docRank.setDocReadCount(!isCurrentYear.booleanValue() ? docRank.getDocReadCount().longValue()
						+ toLong(obj[1]).longValue() : toLong(obj[1]).longValue());
			}
		}
		return docRank;
	}

	private void reset(KmsEvaluateDocRank rank) {
		rank.setDocEvaluationCount(0);
		rank.setDocIntroduceCount(0);
		rank.setDocReadCount(0L);
	}

	private void sysnContext(KmsEvaluateContext context,
			KmsEvaluateDocDetail docDetail) {
		// Four ranks are appended in week, month, year, cumulative order, then the detail that
		// refers to them.
		context.getKmsEvaluateDocRankList().add(docDetail.getDocWeekCount());
		context.getKmsEvaluateDocRankList().add(docDetail.getDocMonthCount());
		context.getKmsEvaluateDocRankList().add(docDetail.getDocYearCount());
		context.getKmsEvaluateDocRankList().add(
				docDetail.getDocCumulativeCount());
		context.getKmsEvaluateDocDetailList().add(docDetail);
	}

	private Integer toInteger(Object obj) {
		return Integer.parseInt(obj.toString());
	}

	private Long toLong(Object obj) {
		return Long.valueOf(obj.toString());
	}

	private String getIndexObjs(Object[] oldDetail, int index) {
		// Returns the stored rank id at the given column as a string, or null when there was no
		// detail row.
		return oldDetail == null ? null : oldDetail[index].toString();
	}

}
