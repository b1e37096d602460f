/*
 * Brings knowledge-management log data up to date one day at a time, starting from the last stored
 * update time and ending at a cut-off, and separately computes team information over a time range.
 * updateLog and updateLogWithDate both take the shared sync flag through tryLock and then hand the
 * cut-off to updateLogMark. For each one-day window, updateLogMark refreshes the application and
 * search logs, runs the per-record handles through updateLogHandle and saveData, backs up and
 * prunes logs, stores the window end as the new update time, and adds integral elements. All of
 * this for a window happens in one transaction, so after a failure the next run resumes from the
 * last committed window end. addTeamInfo walks the same kind of daily windows under its own flag
 * and its own stored progress time, and it never goes past the log update time.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.common.util.KmsRuntimeException;
import com.selnotix.kmss.kms.log.constant.KmsLogConstant;
import com.selnotix.kmss.kms.log.handle.IKmsLogHandle;
import com.selnotix.kmss.kms.log.handle.KmsLogContextInfo;
import com.selnotix.kmss.kms.log.handle.KmsLogHandleFactory;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogAskContext;
import com.selnotix.kmss.kms.log.model.KmsLogCommonContext;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.kms.log.model.KmsLogContextModule;
import com.selnotix.kmss.kms.log.model.KmsLogDocContext;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.kms.log.service.IKmsLogAskContextService;
import com.selnotix.kmss.kms.log.service.IKmsLogCommonContextService;
import com.selnotix.kmss.kms.log.service.IKmsLogContextCategoryService;
import com.selnotix.kmss.kms.log.service.IKmsLogContextModuleService;
import com.selnotix.kmss.kms.log.service.IKmsLogDocContextService;
import com.selnotix.kmss.kms.log.service.IKmsLogElementService;
import com.selnotix.kmss.kms.log.service.IKmsLogSearchService;
import com.selnotix.kmss.kms.log.service.IKmsLogSynchronizeService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.TransactionStatus;

public class KmsLogSynchronizeServiceImp extends BaseServiceImp implements IKmsLogSynchronizeService {

	private static Log logger = LogFactory.getLog(KmsLogSynchronizeServiceImp.class);

	private IKmsLogAppService kmsLogAppService;

	public void setKmsLogAppService(IKmsLogAppService kmsLogAppService) {
		this.kmsLogAppService = kmsLogAppService;
	}

	private IKmsLogContextModuleService kmsLogContextModuleService;

	public void setKmsLogContextModuleService(IKmsLogContextModuleService kmsLogContextModuleService) {
		this.kmsLogContextModuleService = kmsLogContextModuleService;
	}

	private IKmsLogDocContextService kmsLogDocContextService;

	public void setKmsLogDocContextService(IKmsLogDocContextService kmsLogDocContextService) {
		this.kmsLogDocContextService = kmsLogDocContextService;
	}

	private IKmsLogAskContextService kmsLogAskContextService;

	public void setKmsLogAskContextService(IKmsLogAskContextService kmsLogAskContextService) {
		this.kmsLogAskContextService = kmsLogAskContextService;
	}

	private IKmsLogContextCategoryService KmsLogContextCategoryService;

	public void setKmsLogContextCategoryService(IKmsLogContextCategoryService kmsLogContextCategoryService) {
		KmsLogContextCategoryService = kmsLogContextCategoryService;
	}

	private IKmsLogSearchService kmsLogSearchService;

	public void setKmsLogSearchService(IKmsLogSearchService kmsLogSearchService) {
		this.kmsLogSearchService = kmsLogSearchService;
	}

	private KmsLogHandleFactory kmsLogHandleFactory = null;

	public void setKmsLogHandleFactory(KmsLogHandleFactory kmsLogHandleFactory) {
		this.kmsLogHandleFactory = kmsLogHandleFactory;
	}

	private IKmsLogCommonContextService kmsLogCommonContextService;

	public void setKmsLogCommonContextService(IKmsLogCommonContextService kmsLogCommonContextService) {
		this.kmsLogCommonContextService = kmsLogCommonContextService;
	}

	private KmsLogBackupServiceImp kmsLogBackupService = null;

	/**
	 * The backup service is looked up from Spring by bean name on the first call and then cached
	 * in the field, because no setter fills it; backupLog still checks the result for null.
	 */
	public KmsLogBackupServiceImp getKmsLogBackupService() {
		if (kmsLogBackupService == null) {
			kmsLogBackupService = (KmsLogBackupServiceImp) SpringBeanUtil.getBean("kmsLogBackupService");
		}
		return kmsLogBackupService;
	}

	private IKmsLogElementService kmsLogElementService;
	public void setKmsLogElementService(IKmsLogElementService kmsLogElementService) {
		this.kmsLogElementService = kmsLogElementService;
	}

	/**
	 * 日志是否在同步中
	 */
	private volatile boolean locked = false;

	/**
	 * 协同指数计算统计的锁
	 */
	private volatile boolean addTeamLock = false;

	/**
	 * Sets locked and returns true, or returns false without setting it when a sync is already
	 * running or the log is not initialised.
	 */
	private synchronized boolean tryLock() throws Exception {
		// The method is synchronized so that the check and the set happen as one step; updateLog
		// and updateLogWithDate share this flag, so only one sync runs at a time, and each of them
		// clears the flag in its own finally block.
		if (locked) {
			// 日志同步执行中时退出
			logger.debug("日志内容同步已在执行中，本次操作无效");
			return false;
		}

		// The init check comes after the busy check, and returning false here leaves the flag
		// unset, so a later run can still start.
		if (!isLogInit()) {
			logger.info("日志未初始化！");
			return false;
		}
		locked = true;
		return true;
	}

	/**
	 * Syncs up to the current time; on failure it logs, reports to the job context and returns
	 * normally instead of rethrowing, and the finally block clears the flag on both paths.
	 */
	@Override
	public void updateLog(SysQuartzJobContext jobContext) throws Exception {

		if (!tryLock()) {
			return;
		}
		try {
			updateLogMark(new Date());
		} catch (Exception e) {
			logger.error("日志同步执行异常", e);
			// 使流程可以看到异常内容
			jobContext.logError(e);
			return;
		} finally {
			// 解锁定日志同步
			locked = false;
		}
	}

	/**
	 * 按天分段同步日志，直到同步截止时间
	 * 
	 * @throws Exception
	 */
	private void updateLogMark(Date synEndTime) throws Exception {
		// 读取上次处理的最后时间点，如果为空，则取业务数据中的最早时间
		Date oldDate = getLastDateAppConfig(); // last update time
		// isFirstTime is true only when no update time has been stored yet; in that case the first
		// window starts at getZeroDate.
		Boolean isFirstTime = false; // 初始化
		if (oldDate == null) {
			oldDate = getZeroDate();
			isFirstTime = true;
		}

		Date nowTime = new Date(); // 取系统当前时间，主要有前后问题

		// 比较两个时间的差数据天数,时间差数据天数，最后再加一天
		int dayResult = (int) ((synEndTime.getTime() - oldDate.getTime()) / (1000 * 60 * 60 * 24));
		dayResult++;

		// Windows are chained, since each window's end becomes the next window's begin.
		Date beginTime = oldDate;
		Date fiveDayTime = null;
		Boolean isBreak = false;
		for (int i = 0; i < dayResult; i++) {
			// 取本段的结束时间
			fiveDayTime = DateUtil.getNextDay(beginTime, 1); // 每次取1天时间

			logger.info(new StringBuilder("应用、搜索日志同步开始，同步时间从").append(beginTime).append("开始到").append(fiveDayTime).toString());

			// 结束时间不超过同步截止时间
			if (fiveDayTime.getTime() > synEndTime.getTime()) {
				// Clamping to the cut-off makes the final window a partial day.
				fiveDayTime = synEndTime;
			}

			// The end is also clamped to the moment this method started, so a cut-off passed in
			// from updateLogWithDate that lies in the future never syncs beyond the present.
			if (fiveDayTime.getTime() > nowTime.getTime()) {
				fiveDayTime = nowTime;
			}

			// 判断是否为最后一次，如果是上次同步时间与当前时间相同则退出。
			if (fiveDayTime.getTime() == beginTime.getTime()) {
				// An empty window means the stored time already equals the cut-off, or the clamped
				// end has caught up with the begin, so there is nothing left to sync.
				break;
			}

			// The first-time flag reaches updateApplicationLog only on the first window of an
			// initial sync; every later window passes false.
			if (i > 0 && isFirstTime) {
				isFirstTime = false;
			}

			// 开启新事务
			TransactionStatus status = TransactionUtils.beginNewTransaction();
			try {
				// 更新应用日志
				kmsLogAppService.updateApplicationLog(beginTime, fiveDayTime, isFirstTime);

				// 更新搜索日志
				kmsLogSearchService.updateSearchLog(beginTime, fiveDayTime);

				// 更新日志处理factory中的doc集合
				kmsLogHandleFactory.updateDocNullStatus();

				// 更新处理其他日志业务接口
				updateLogHandle(beginTime, fiveDayTime);

				// 备份日志
				backupLog(fiveDayTime);

				// 更新日志配置时间-应用日志
				updateLastDate(fiveDayTime);
				
				// 添加本时间段的积分要素数据
				kmsLogElementService.addKmsIntegralElement(beginTime,fiveDayTime);
				
				TransactionUtils.getTransactionManager().commit(status);

				logger.info(new StringBuilder("应用、搜索日志同步结束，同步时间从").append(beginTime).append("开始到").append(fiveDayTime).toString());
			} catch (Exception e) {
				// The rollback also undoes this window's updateLastDate, and the rethrow ends the
				// loop so the caller's finally can release the flag.
				TransactionUtils.getTransactionManager().rollback(status);
				logger.error("应用、搜索日志同步报错", e);
				logger.error(new StringBuilder("time from : ").append(beginTime).append(" to :").append(fiveDayTime).toString());
				isBreak = true;
				throw e;
			}

			// 下次起始日期，即本次循环的结束日期。
			beginTime = fiveDayTime;
			// 出错时退出循环
			if (isBreak) {
				break;
			}
		}
	}

	/**
	 * Shares the sync flag with updateLog but rethrows errors to its caller; a null time is
	 * rejected only after the lock is taken, and the finally block still releases it.
	 */
	@Override
	public void updateLogWithDate(Date currTime) throws Exception {
		if (!tryLock()) {
			return;
		}
		try {
			if (currTime == null) {
				throw new KmsRuntimeException("updateLogWithDate error, currTime is null");
			}
			Calendar cc = Calendar.getInstance();
			cc.setTime(currTime);
			// 截止时间减1分钟
			cc.add(Calendar.MINUTE, -1);

			// The cut-off is one minute before the given time, e.g. 10:00 becomes 09:59;
			// updateLogMark then also caps it at the current time.
			updateLogMark(cc.getTime());
		} catch (Exception e) {
			logger.error("日志同步执行异常", e);
			throw e;
		} finally {
			// 解锁定日志同步
			locked = false;
		}
	}

	/**
	 * 更新其他日志
	 * 
	 * @param lastTime
	 */
	private void updateLogHandle(Date lastTime, Date currTime) throws Exception {
		// pageNo is incremented before each query, so the pages requested are 1-based.
		int pageNo = 0;
		int rowSize = 500;
		int sysSize = SysConfigParameters.getMaxRowSize();
		// Page size is the smaller of 500 and the system's maximum row size.
		if (rowSize > sysSize) {
			rowSize = sysSize;
		}

		// One context object gathers output from every handle across all pages, and saveData
		// persists it once at the end.
		KmsLogContextInfo logContextInfo = new KmsLogContextInfo();
		IKmsLogHandle logHandle;

		List<KmsLogApp> recordList = null;
		// The total is counted once before paging, and the loop stops when the processed count
		// reaches it; with a total of 0 the do-while still fetches one page.
		int total = kmsLogAppService.queryTotalLogs(lastTime, currTime);
		int recordSize = 0;
		KmsLogApp kmsLogApp = null;
		int calcCount = 0;
		do {
			pageNo++;
			recordList = kmsLogAppService.findLogs(lastTime, currTime, rowSize, pageNo);
			recordSize = recordList.size();

			for (int j = 0; j < recordSize; j++) {
				kmsLogApp = recordList.get(j);
				// Records for which the factory returns no handle are skipped.
				logHandle = kmsLogHandleFactory.getLogHandle(kmsLogApp);
				if (logHandle != null) { // 找到处理的类就执行之
					logHandle.saveOrUpdate(kmsLogApp, logContextInfo);
				}
			}
			calcCount += recordSize;
		} while (calcCount < total);

		saveData(logContextInfo);
	}

	/**
	 * Handles a single record at once: it calls saveOrUpdateFromLog rather than saveOrUpdate, uses
	 * a fresh context and saves it immediately.
	 */
	public void saveLogHandle(KmsLogApp kmsLogApp) throws Exception {
		KmsLogContextInfo logContextInfo = new KmsLogContextInfo();
		IKmsLogHandle logHandle = kmsLogHandleFactory.getLogHandle(kmsLogApp);
		if (logHandle != null) { // 找到处理的类就执行之
			logHandle.saveOrUpdateFromLog(kmsLogApp, logContextInfo);
		}
		saveData(logContextInfo);
	}

	/**
	 * Persists the gathered data through update calls in a fixed order: the module list, then the
	 * category, document, question and common maps; the map values are keyed by String, so each
	 * key is written once.
	 */
	private void saveData(KmsLogContextInfo logContext) throws Exception {
		List<KmsLogContextModule> modules = logContext.getLogContextModule();
		for (KmsLogContextModule module : modules) {
			kmsLogContextModuleService.update(module);
		}

		Map<String, KmsLogContextCategory> categorys = logContext.getLogContextCategory();
		if (!categorys.isEmpty()) {
			for (Iterator<KmsLogContextCategory> it = categorys.values().iterator(); it.hasNext();) {
				KmsLogContextCategoryService.update(it.next());
			}
		}

		Map<String, KmsLogDocContext> docs = logContext.getLogContextDoc();
		if (!docs.isEmpty()) {
			for (Iterator<KmsLogDocContext> it = docs.values().iterator(); it.hasNext();) {
				kmsLogDocContextService.update(it.next());
			}
		}

		Map<String, KmsLogAskContext> asks = logContext.getLogContextAsk();
		if (!asks.isEmpty()) {
			for (Iterator<KmsLogAskContext> it = asks.values().iterator(); it.hasNext();) {
				kmsLogAskContextService.update(it.next());
			}
		}

		Map<String, KmsLogCommonContext> commonContext = logContext.getLogContextOther();
		if (!commonContext.isEmpty()) {
			for (Iterator<KmsLogCommonContext> it = commonContext.values().iterator(); it.hasNext();) {
				kmsLogCommonContextService.update(it.next());
			}
		}
	}

	/**
	 * 备份日志
	 * 
	 * @param currDate
	 * @throws Exception
	 */
	private void backupLog(Date currDate) throws Exception {
		KmsLogBackupServiceImp kmsLogBackupService = this.getKmsLogBackupService();
		if (kmsLogBackupService != null) {
			// The backup is given the window end, not the current time.
			kmsLogBackupService.move(currDate);
		}

		// With month equal to 1, the prune cut-off is 31 days before the current clock rather than
		// before the window; e.g. a run on day 40 deletes application log rows created before day
		// 9.
		int month = Integer.valueOf("1");
		Calendar backupCal = Calendar.getInstance();// 删除此时间之前的应用日志（保留31天）
		backupCal.add(Calendar.DAY_OF_MONTH, -(month) * 31);
		Date backupDate = backupCal.getTime();

		// Pruning runs after updateLogHandle has already read this window's application log rows.
		moveLogApp(backupDate);
	}

	/**
	 * 删除指定时间之前的搜索日志
	 * 
	 * @param backupDate
	 * @throws Exception
	 */
	private void moveLogSearch(Date backupDate) throws Exception {
		// Bulk HQL delete; setDate binds the value as a date-only parameter, so the comparison
		// uses the calendar day.
		kmsLogSearchService.getBaseDao().getHibernateSession()
				.createQuery("delete KmsLogSearch where fdCreateTime<:backupdate")
				.setDate("backupdate", backupDate).executeUpdate();
	}

	/**
	 * 删除指定时间之前的应用日志
	 * 
	 * @param backupDate
	 * @throws Exception
	 */
	private void moveLogApp(Date backupDate) throws Exception {
		// Same bulk delete for application logs; it goes through the application log service's
		// Hibernate session.
		kmsLogAppService.getBaseDao().getHibernateSession()
				.createQuery("delete KmsLogApp where fdCreateTime<:backupdate")
				.setDate("backupdate", backupDate).executeUpdate();
	}

	/**
	 * 读取上次处理的最后时间点
	 * 
	 * @return
	 */
	private Date getLastDateAppConfig() throws Exception {
		// A null result means no sync has been stored yet, and updateLogMark then starts from
		// getZeroDate.
		return kmsLogAppService.getKmsLogAppConfigService().getLogUpdateTime();
	}

	/**
	 * 查看日志是否初始化
	 * 
	 * @return
	 * @throws Exception
	 */
	private boolean isLogInit() throws Exception {
		return kmsLogAppService.getKmsLogAppConfigService().isLogInit();
	}

	/**
	 * 首次同步时取各业务数据中的最早时间，再往前推一个月
	 * 
	 * @return
	 * @throws Exception
	 */
	private Date getZeroDate() throws Exception {

		// selectData and fromData are parallel arrays: index i pairs a time property with its
		// entity class, so both arrays must keep the same length and order.
		String[] selectData = new String[] { "sysReadLog.fdReadTime", "sysEvaluationMain.fdEvaluationTime",
				"sysIntroduceMain.fdPublishTime", "kmsCommonDocErrorCorrection.docPublishTime",
				"sysBookmarkMain.docCreateTime", "sysPraiseMain.fdPraiseTime", "kmsLogApp.fdCreateTime" };
		String[] fromData = new String[] { "com.selnotix.kmss.sys.readlog.model.SysReadLog",
				"com.selnotix.kmss.sys.evaluation.model.SysEvaluationMain",
				"com.selnotix.kmss.sys.introduce.model.SysIntroduceMain",
				"com.selnotix.kmss.kms.common.model.KmsCommonDocErrorCorrection",
				"com.selnotix.kmss.sys.bookmark.model.SysBookmarkMain",
				"com.selnotix.kmss.sys.praise.model.SysPraiseMain", "com.selnotix.kmss.kms.log.model.KmsLogApp" };

		// The search starts at the current time, so if every query returns nothing the result is
		// one month before now.
		Date cfgDate = new Date();
		for (int i = 0; i < selectData.length; i++) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock(selectData[i]);
			hqlInfo.setFromBlock(fromData[i]);
			// Ordering by the property and fetching a single row of page 1 returns the earliest
			// value for that entity.
			hqlInfo.setOrderBy(selectData[i]);
			hqlInfo.setRowSize(1);
			hqlInfo.setPageNo(1);
			hqlInfo.setModelName(fromData[i]);

			List<Date> logDateList = getBaseDao().findList(hqlInfo);

			if (logDateList == null || logDateList.isEmpty()) {
				continue;
			}

			Date logDate = logDateList.get(0);

			// Null values are skipped, and only an earlier date replaces the current minimum.
			if (logDate != null && logDate.compareTo(cfgDate) < 0) {
				cfgDate = logDate;
			}
		}

		Calendar c = Calendar.getInstance();
		c.setTime(cfgDate);
		// The earliest date found is moved back one month, e.g. 15 March becomes 15 February.
		c.add(Calendar.MONTH, -1);
		return c.getTime();
	}

	private void updateLastDate(Date newTime) throws Exception {
		kmsLogAppService.getKmsLogAppConfigService().updateLogUpdateTime(newTime);
	}
	
	/**
	 * 计算统计协同指数的团队信息
	 */
	@Override
	public void addTeamInfo(Date endTime) throws Exception {
		// Unlike the sync entry points, this path throws instead of returning quietly, and it
		// checks its inputs before taking the team lock.
		if (!isLogInit()) {
			// 日志未初始化时退出
			throw new KmsRuntimeException("kms-log is not inited");
		}
		
		// fd_calc_conf_time 云知识初始配置时间
		Date fdCalcCfgTime = KmsLogConstant.queryFdCalcCfgTime();
		if (fdCalcCfgTime == null || endTime == null) {
			throw new KmsRuntimeException("param of time is error");
		}
		
		// 配置表中存入的有上次更新到的时间
		Date startTime = KmsLogConstant.queryLogFdAddTeamTime();
		// The start is the later of the stored progress time and the initial configuration time.
		if (startTime == null || startTime.getTime() < fdCalcCfgTime.getTime()) {
			// 没有上次更新时间或其早于初始配置时间时，起始时间以初始配置的时间为准
			startTime = fdCalcCfgTime;
		}
		
		// fd_log_update_time 日志更新到的时间
		Date fdLogUpdateTime = getLastDateAppConfig();
		if (fdLogUpdateTime == null) {
			throw new KmsRuntimeException("fdLogUpdateTime is null");
		}

		// The end is capped at the log update time, so team information is never computed past
		// data that has already been synced.
		if (endTime.getTime() > fdLogUpdateTime.getTime()) {
			// 结束时间不超过日志更新到的时间
			endTime = fdLogUpdateTime;
		}
		
		// An end equal to the start is allowed; the loop then breaks on its first iteration.
		if (endTime.getTime() < startTime.getTime()) {
			// 结束时间早于起始时间时报错
			throw new KmsRuntimeException("endTime.getTime() < startTime.getTime()");
		}

		// Check-and-set of the team lock happens inside a monitor; this flag is separate from the
		// sync flag, so a team calculation and a log sync can run at the same time.
		synchronized (this) {
			if (addTeamLock) {
				// 计算执行中时退出
				throw new KmsRuntimeException("addTeamInfo is already working");
			}
			addTeamLock = true;
		}
		
		// status is declared outside the loop so that the catch block can roll back the window
		// that was in progress.
		TransactionStatus status = null;
		Date beginTime = startTime;
		Date fiveDayTime = null;
		try {
			// 比较两个时间的差数据天数，时间差数据天数，最后再加一天
			int dayResult = (int) ((endTime.getTime() - startTime.getTime()) / (1000 * 60 * 60 * 24));
			dayResult++;
			
			for (int i = 0; i < dayResult; i++) {
				// 取本段的结束时间
				fiveDayTime = DateUtil.getNextDay(beginTime, 1); // 每次取1天时间
				
				// 结束时间不超过计算截止时间
				if (fiveDayTime.getTime() > endTime.getTime()) {
					fiveDayTime = endTime;
				}

				// 判断是否为最后一次，如果是上次同步时间与当前时间相同则退出。
				if (fiveDayTime.getTime() == beginTime.getTime()) {
					break;
				}

				status = TransactionUtils.beginNewTransaction();
				
				// 计算本时间段的团队信息
				kmsLogElementService.addTeamInfo(beginTime, fiveDayTime);
				
				// 下次起始日期，即本次循环的结束日期。
				beginTime = fiveDayTime;
				
				// 更新配置表中协同指数计算到的时间
				KmsLogConstant.updateLogAddTeamTime(fiveDayTime);
				
				// The progress time is written in the same transaction as the window's team data,
				// so both commit together.
				TransactionUtils.getTransactionManager().commit(status);
			}
			
		} catch (Exception e) {
			logger.error("addTeamInfo error!", e);
			// The isCompleted check matters because a failure before the next begin leaves status
			// pointing at the previous window's transaction, which is already committed.
			if (status != null && !status.isCompleted()) {
				TransactionUtils.getTransactionManager().rollback(status);
			}
			
			if (beginTime != null) {
				logger.error(new StringBuilder("time from ").append(beginTime).toString());
			}
			if (fiveDayTime != null) {
				logger.error(new StringBuilder("time to ").append(fiveDayTime).toString());
			}
			throw e;
		}
		finally {
			// The flag is cleared whatever the outcome; exceptions thrown before the synchronized
			// block never set it.
			addTeamLock = false;
		}
	}

}
