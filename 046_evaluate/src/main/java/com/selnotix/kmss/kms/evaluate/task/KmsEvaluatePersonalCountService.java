/*
 * Rebuilds four activity tallies for each operator found in the application log for the main
 * models: week, month, year and cumulative. It queues them, with a detail record, on the shared
 * KmsEvaluateContext. execute reads the operator's stored detail row and seeds each tally through
 * getCountContent. It then fills week and month with createCountList, and year and cumulative with
 * createAllCountList. Week and month are recounted from their period start. Cumulative, and year
 * when compare_date returns -1, pass the new window's counts to the additive branch of createForm
 * and calculationNumber. Nothing is written to the database here; the context lists collect one
 * detail and four tallies per operator.
 */
package com.selnotix.kmss.kms.evaluate.task;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonalDetail;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonalRank;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluatePersonalDetailService;
import com.selnotix.kmss.kms.evaluate.util.KmsEvaluateUtil;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;

import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;

/**
 * 知识管理-个人每周、月、年个人统计数据服务类
 */

public class KmsEvaluatePersonalCountService extends AbstractKmsLogAnalyzer {
	/**
	 * Used only for its Hibernate session, to read stored detail and tally rows by SQL, both here
	 * and in getCountContent.
	 */
	private IKmsEvaluatePersonalDetailService kmsEvaluatePersonalDetailService;

	public void setKmsEvaluatePersonalDetailService(
			IKmsEvaluatePersonalDetailService kmsEvaluatePersonalDetailService) {
		this.kmsEvaluatePersonalDetailService = kmsEvaluatePersonalDetailService;
	}

	@Override
	public void execute(Date lastTime, Date nowTime,
			KmsEvaluateContext kmsEvaluateContext) throws Exception {
		// The model names from PluginUtil.getMainModels(1); the same array filters every log query
		// below, so operators and counts cover only these models.
		Object[] modelArr = PluginUtil.getMainModels(1).toArray();
		// One row per distinct operator with any log for these models, with no time limit, so an
		// operator with no activity in the current window is still recounted and queued.
		List<String> list = createSQLQuery(
				"select fd_operator from kms_log_app where model_name in(:modelNameArr) GROUP BY fd_operator")
				.setParameterList("modelNameArr", modelArr).list();
		KmsEvaluatePersonalRank docWeekCount = null;
		KmsEvaluatePersonalRank docMonthCount = null;
		KmsEvaluatePersonalRank docYearCount = null;
		KmsEvaluatePersonalRank docCumulativeCount = null;
		KmsEvaluatePersonalDetail kmsEvaluatePersonalDetail = null;
		String nowYearDate = KmsEvaluateUtil.getCurrentYearFirst();
		// The compare_date result chooses the year window. -1 keeps lastTime as its start and
		// makes the year tally additive. Any other result starts it at nowYearDate plus "
		// 00:00:01" and recounts from zero.
		int timeIndex = KmsEvaluateUtil.compare_date(nowYearDate, lastTime);
		String yearLastDateTime = DateUtil.convertDateToString(lastTime,
				"yyyy-MM-dd HH:mm:ss");
		String lastDateTime = timeIndex == -1 ? yearLastDateTime
				: nowYearDate + " 00:00:01";
		// Because of the shared pattern, nowYearDate must be a yyyy-MM-dd string for the combined
		// value to match it.
		Date lastDate = DateUtil.convertStringToDate(lastDateTime,
				"yyyy-MM-dd HH:mm:ss");
		List detailList = null;
		Object[] obj = (Object[]) null;
		for (String fdCreator : list) {
			// A fresh detail per operator, with a create time of now unless a stored row exists;
			// in that case the stored id and create time are carried over.
			kmsEvaluatePersonalDetail = new KmsEvaluatePersonalDetail();
			kmsEvaluatePersonalDetail.setDocCreateTime(new Date());
			// Only the first matching row is used; columns 2 to 5 hold the ids of the stored week,
			// month, year and cumulative tally rows, which getCountContent looks up.
			detailList = kmsEvaluatePersonalDetailService
					.getBaseDao()
					.getHibernateSession()
					.createSQLQuery("select fd_id,doc_create_time,doc_week_count,doc_month_count,doc_year_count,doc_cumulative_count from kms_evaluate_personal_detail where fd_creator=:fdCreator")
					.setString("fdCreator", fdCreator).list();
			// New tally objects each pass; without a stored detail they get no id, and each count
			// keeps whatever a new KmsEvaluatePersonalRank holds until the queries below set it.
			docWeekCount = new KmsEvaluatePersonalRank();
			docMonthCount = new KmsEvaluatePersonalRank();
			docYearCount = new KmsEvaluatePersonalRank();
			docCumulativeCount = new KmsEvaluatePersonalRank();
			if (detailList.size() > 0) {
				obj = (Object[]) detailList.get(0);
				kmsEvaluatePersonalDetail.setFdId(obj[0].toString());
				kmsEvaluatePersonalDetail.setDocCreateTime((Date) obj[1]);
				// Week and month are zeroed because they are recounted in full below. Cumulative,
				// and year when timeIndex is -1, load their stored counts so the new window can be
				// added to them; otherwise year is zeroed and recounted from the year start.
				getCountContent(docWeekCount, obj[2].toString(),
						kmsEvaluatePersonalDetailService, false);
				getCountContent(docMonthCount, obj[3].toString(),
						kmsEvaluatePersonalDetailService, false);
				getCountContent(docYearCount, obj[4].toString(),
						kmsEvaluatePersonalDetailService, timeIndex == -1);
				getCountContent(docCumulativeCount, obj[5].toString(),
						kmsEvaluatePersonalDetailService, true);
			}
			// Week and month pass only a start time, so they count every log from that point on,
			// with no upper bound at nowTime.
			createCountList(fdCreator, KmsEvaluateUtil.getWeekTime(), modelArr,
					docWeekCount, kmsEvaluateContext);
			createCountList(fdCreator, KmsEvaluateUtil.getMonthTime(),
					modelArr, docMonthCount, kmsEvaluateContext);
			// Year starts at lastDate and cumulative at lastTime; both windows stop before
			// nowTime, which is excluded.
			createAllCountList(fdCreator, lastDate, nowTime, modelArr,
					docYearCount, kmsEvaluateContext, timeIndex == -1);
			createAllCountList(fdCreator, lastTime, nowTime, modelArr,
					docCumulativeCount, kmsEvaluateContext, true);
			saveModel(fdCreator, docWeekCount, docMonthCount, docYearCount,
					docCumulativeCount, kmsEvaluatePersonalDetail,
					kmsEvaluateContext);
		}
	}

	/**
	 * Seeds a tally with the stored id fdId. When flag is true it loads the six stored counts from
	 * the rank row with that id, so later additive counts build on them; cordList.get(0) throws
	 * IndexOutOfBoundsException if no such row exists. When flag is false all six become zero, so
	 * a method absent from the next count query reads zero, not its old value.
	 */
	private void getCountContent(KmsEvaluatePersonalRank docCount, String fdId,
			IBaseService baseService, Boolean flag)
			throws HibernateException, Exception {
		docCount.setFdId(fdId);
		List cordList;
		Object[] obj;
		if (flag) {
			cordList = baseService
					.getBaseDao()
					.getHibernateSession()
					.createSQLQuery(
							"select doc_read_count,doc_evaluation_count,doc_introduce_count,doc_add_count,doc_update_count,doc_delete_count from Kms_Evaluate_Personal_Rank where fd_id=:fdId")
					.setString("fdId", fdId).list();
			obj = (Object[]) cordList.get(0);
			docCount.setDocReadCount(Long.parseLong(obj[0].toString()));
			docCount.setDocEvaluationCount(Integer.parseInt(obj[1].toString()));
			docCount
					.setDocIntroduceCount(Integer.parseInt(obj[2].toString()));
			docCount.setDocAddCount(Integer.parseInt(obj[3].toString()));
			docCount.setDocUpdateCount(Integer.parseInt(obj[4].toString()));
			docCount.setDocDeleteCount(Integer.parseInt(obj[5].toString()));
		} else {
			docCount.setDocReadCount(0L);
			docCount.setDocEvaluationCount(0);
			docCount.setDocIntroduceCount(0);
			docCount.setDocAddCount(0);
			docCount.setDocUpdateCount(0);
			docCount.setDocDeleteCount(0);
		}
	}

	/**
	 * Attaches the four tallies and an alteration time to the detail and sets the creator to an
	 * organisation element that carries only the operator id. It then appends the detail to the
	 * context's detail list; the tallies were already appended to the rank list by createCountList
	 * and createAllCountList.
	 */
	private void saveModel(String fdCreator,
			KmsEvaluatePersonalRank docWeekCount,
			KmsEvaluatePersonalRank docMonthCount,
			KmsEvaluatePersonalRank docYearCount,
			KmsEvaluatePersonalRank docCumulativeCount,
			KmsEvaluatePersonalDetail kmsEvaluatePersonalDetail,
			KmsEvaluateContext kmsEvaluateContext) throws Exception {
		kmsEvaluatePersonalDetail.setDocWeekCount(docWeekCount);
		kmsEvaluatePersonalDetail.setDocMonthCount(docMonthCount);
		kmsEvaluatePersonalDetail.setDocYearCount(docYearCount);
		kmsEvaluatePersonalDetail.setDocCumulativeCount(docCumulativeCount);
		kmsEvaluatePersonalDetail.setDocAlterTime(new Date());
		SysOrgElement sysOrgElement = new SysOrgElement();
		sysOrgElement.setFdId(fdCreator);
		kmsEvaluatePersonalDetail.setFdCreator(sysOrgElement);
		kmsEvaluateContext.getKmsEvaluatePersonalDetailList().add(
				kmsEvaluatePersonalDetail);
		kmsEvaluatePersonalDetail = null;
	}

	private void createCountList(String fdCreator, Date fdCreateTime,
			Object[] modelArr, KmsEvaluatePersonalRank docCount,
			KmsEvaluateContext kmsEvaluateContext) throws Exception {
		// Per-method counts for the operator since fdCreateTime, limited to the chosen models and
		// to targets present in kms_log_doc_context; with isAdditive false, createForm replaces
		// each returned method's count.
		List docCountList = createSQLQuery(
				"select fd_oprate_method,count(*) from kms_log_app where fd_operator=:fdCreator and fd_create_time>=:fdCreateTime and model_name in(:modelNameArr) and fd_target_id in(select k.doc_main_id from kms_log_doc_context k where k.doc_main_id=fd_target_id) GROUP BY fd_oprate_method")
				.setString("fdCreator", fdCreator)
				.setTimestamp("fdCreateTime", fdCreateTime)
				.setParameterList("modelNameArr", modelArr).list();
		createForm(docCount, docCountList, false);
		// Add counts are measured separately, by fd_last_update_date and only for targets with
		// doc_status above 29; createForm ignores an "add" row, so this query alone sets
		// docAddCount. The fixed method filter leaves at most one group, so get(0) is the whole
		// count, and an empty result leaves the seeded value.
		docCountList = createSQLQuery(
				"select count(*) from kms_log_app where fd_oprate_method='add' and fd_operator=:fdCreator and fd_last_update_date>=:fdCreateTime and model_name in(:modelNameArr) and fd_target_id in(select k.doc_main_id from kms_log_doc_context k where k.doc_main_id=fd_target_id and doc_status>29) GROUP BY fd_oprate_method")
				.setString("fdCreator", fdCreator)
				.setTimestamp("fdCreateTime", fdCreateTime)
				.setParameterList("modelNameArr", modelArr).list();// 添加
		if (!docCountList.isEmpty()) {
			docCount.setDocAddCount(Integer.parseInt(docCountList.get(0)
					.toString()));
		}
		// Each call appends one tally, so every operator adds four entries to the rank list.
		kmsEvaluateContext.getKmsEvaluatePersonalRankList().add(docCount);
	}

	/**
	 * Runs the same two queries as createCountList, but over the half-open window from
	 * startCreateTime up to endCreateTime. flag decides whether the results are added to the
	 * seeded counts or replace them.
	 */
	private void createAllCountList(String fdCreator, Date startCreateTime,
			Date endCreateTime, Object[] modelArr,
			KmsEvaluatePersonalRank docCount,
			KmsEvaluateContext kmsEvaluateContext, Boolean flag)
			throws Exception {
		List docCountList = createSQLQuery(
				"select fd_oprate_method,count(*) from kms_log_app where fd_operator=:fdCreator and fd_create_time>=:lastTime and fd_create_time<:nowTime and model_name in(:modelNameArr) and fd_target_id in(select k.doc_main_id from kms_log_doc_context k where k.doc_main_id=fd_target_id) GROUP BY fd_oprate_method")
				.setString("fdCreator", fdCreator)
				.setTimestamp("lastTime", startCreateTime)
				.setTimestamp("nowTime", endCreateTime)
				.setParameterList("modelNameArr", modelArr).list();
		createForm(docCount, docCountList, flag);
		docCountList = createSQLQuery(
				"select count(*) from kms_log_app where fd_oprate_method='add' and fd_operator=:fdCreator and fd_last_update_date>=:lastTime and fd_last_update_date<:nowTime and model_name in(:modelNameArr) and fd_target_id in(select k.doc_main_id from kms_log_doc_context k where k.doc_main_id=fd_target_id and doc_status>29) GROUP BY fd_oprate_method")
				.setString("fdCreator", fdCreator)
				.setTimestamp("lastTime", startCreateTime)
				.setTimestamp("nowTime", endCreateTime)
				.setParameterList("modelNameArr", modelArr).list();// 添加
		if (!docCountList.isEmpty()) {
			// Example with flag false: a seeded add count of 0 and a query result of 4 gives 4;
			// with flag true both values go to calculationNumber's additive branch.
			docCount.setDocAddCount(calculationNumber(
					docCount.getDocAddCount(),
					Integer.parseInt(docCountList.get(0).toString()), flag));
		}
		kmsEvaluateContext.getKmsEvaluatePersonalRankList().add(docCount);
	}

	/**
	 * @Tile:封装对象
	 */
	public void createForm(KmsEvaluatePersonalRank kmsEvaluatePersonal,
			List docCountList, Boolean isAdditive) {
		// Each row is a method name and its count; only evaluation, introduce, read, update and
		// delete are mapped, any other name is skipped, and a method with no row keeps its current
		// value.
		for (int i = 0; i < docCountList.size(); i++) {
			Object[] obj = (Object[]) docCountList.get(i);
			if ("evaluation".equals(obj[0])) {
				kmsEvaluatePersonal.setDocEvaluationCount(calculationNumber(
						kmsEvaluatePersonal.getDocEvaluationCount(), Integer
								.parseInt(obj[1].toString()), isAdditive));
			} else if ("introduce".equals(obj[0])) {
				kmsEvaluatePersonal.setDocIntroduceCount(calculationNumber(
						kmsEvaluatePersonal.getDocIntroduceCount(), Integer
								.parseInt(obj[1].toString()), isAdditive));
			} else if ("read".equals(obj[0])) {
				kmsEvaluatePersonal.setDocReadCount(calculationLongNumber(
						kmsEvaluatePersonal.getDocReadCount(),
						Long.valueOf(obj[1].toString()), isAdditive));
			} else if ("update".equals(obj[0])) {
				kmsEvaluatePersonal.setDocUpdateCount(calculationNumber(
						kmsEvaluatePersonal.getDocUpdateCount(), Integer
								.parseInt(obj[1].toString()), isAdditive));
			} else if ("delete".equals(obj[0])) {
				kmsEvaluatePersonal.setDocDeleteCount(calculationNumber(
						kmsEvaluatePersonal.getDocDeleteCount(), Integer
								.parseInt(obj[1].toString()), isAdditive));
			}
		}
	}

	/**
	 * @Tile:计算数据个或者Long型 isAdditive=true,原始数据+最新的数据;isAdditive=false只取最新的数据
	 */
	public Integer calculationNumber(Integer originalNum, Integer newNum,
			Boolean isAdditive) {
		// With isAdditive true the stored and new counts go to KmsEvaluateUtil.checkIntegerIsNull;
		// with false the stored count is dropped, so a stored 7 and a new 3 give 3.
		if (isAdditive) {
			return KmsEvaluateUtil.checkIntegerIsNull(originalNum, newNum);
		} else {
			return newNum;
		}
	}

	public Long calculationLongNumber(Long originalNum, Long newNum,
			Boolean isAdditive) {
		// Long counterpart used for read counts; the additive case goes to
		// KmsEvaluateUtil.chceckLongIsNull.
		if (isAdditive) {
			return KmsEvaluateUtil.chceckLongIsNull(originalNum, newNum);
		} else {
			return newNum;
		}
	}
}
