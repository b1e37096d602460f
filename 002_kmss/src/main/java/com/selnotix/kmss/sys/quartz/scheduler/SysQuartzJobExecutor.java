/*
 * Finds due scheduled jobs for this server, turns each into a runner that calls a Spring bean
 * method by reflection, and hands the runners to ThreadPoolManager. execute(boolean) walks the
 * DAO's job iterator, drops or reschedules jobs that missed their time, and groups consecutive
 * jobs linked by isSyncJob into one chain that runs them in order as a single pool task.
 * executeBatch writes back each job's next cron time, or disables or deletes a job that has no
 * runner or no next time. getNextTime(boolean, Date) reports the nearest stored run time for the
 * node kind.
 */
package com.selnotix.kmss.sys.quartz.scheduler;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.log.service.ISysLogJobService;
import com.selnotix.kmss.sys.log.service.ISysLogSystemService;
import com.selnotix.kmss.sys.quartz.SysQuartzConfig;
import com.selnotix.kmss.sys.quartz.dao.ISysQuartzJobDao;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

/**
 * 创建和执行定时任务的执行器
 */
public class SysQuartzJobExecutor implements ApplicationContextAware,
		ISysQuartzJobExecutor, SysQuartzConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(SysQuartzJobExecutor.class);

	private ISysQuartzJobDao sysQuartzJobDao;
	private ISysLogJobService sysLogJobService;
	private ISysLogSystemService sysLogSystemService;

	private ApplicationContext applicationContext;

	public SysQuartzJobExecutor() {
	}

	@Override
	public long getNextTime(boolean isDefaultNode, Date after) {
		try {
			String server = DispatcherCenter.getInstance().getLocalServerKey();
			return sysQuartzJobDao.getNearestTime(isDefaultNode, server, after)
			        .getTime();
		} catch (Exception e) {
			logger.error("获取下次任务执行时间发生错误，默认安排在15分钟后触发", e);
		}
		// Any failure yields now plus 900000 ms, which is 15 minutes, as the logged message says.
		return System.currentTimeMillis() + 900000L;
	}

	@Override
	public Date execute(boolean isDefaultNode) throws Exception {
		// Looks 15000 ms ahead: jobs due within the next 15 seconds are picked, and this same time
		// is what the method returns.
		Date now = new Date(System.currentTimeMillis() + 15000L);
		ThreadPoolManager manager = ThreadPoolManager.getInstance();
		if (!manager.isStarted()) {
			logger.warn("定时任务线程池未启动！");
			return now;
		}
		if (manager.isQueueFull()) {
			logger.warn("定时任务线程池队列已满，无法再安排任务！");
			return now;
		}

		String server = DispatcherCenter.getInstance().getLocalServerKey();
		Iterator<SysQuartzJob> jobs = sysQuartzJobDao
		        .getSysQuartzJobIterator(isDefaultNode, server, now);
		SysQuartzJob preJob = null;
		List<SysQuartzJob> syncJobs = new ArrayList<SysQuartzJob>();
		while (jobs.hasNext()) {
			SysQuartzJob job = jobs.next();
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("找到定时任务：").append(job.getFdSubject())
				        .append("(").append(job.getFdId()).append(")")
				        .toString());
			}
			if (filterMissJob(job, now)) {
				// A new chain begins when there is no previous syncable job or this job is not in
				// sync with it, so the pending chain is scheduled first. Example: A and B share a
				// sync key and isSyncJob links them, while C has none; A and B collect, then C
				// flushes [A,B] as one chain before being handled itself.
				if (preJob == null || !preJob.isSyncJob(job)) {
					executeBatch(syncJobs, now, true);
				}
				// A job without a sync key is flushed together with whatever is pending, and
				// preJob is reset so the next job starts a new chain.
				if (StringUtil.isNull(job.getFdSyncKey())) {
					// 该类型任务不能同步，单独执行
					syncJobs.add(job);
					executeBatch(syncJobs, now, true);
					preJob = null;
				} else {
					syncJobs.add(job);
					preJob = job;
					// On the last item the chain is flushed at once, so the call after the loop
					// then sees an empty list.
					if (!jobs.hasNext()) {
						executeBatch(syncJobs, now, true);
					}
				}
			}

			// Flush and detach the iterated record from the session.
			sysQuartzJobDao.getHibernateSession().flush();
			// Evicting keeps the session from holding every iterated job; flushing first writes
			// any update made by filterMissJob or updateNextTime before the object is detached.
			sysQuartzJobDao.getHibernateSession().evict(job);

			// Rechecked after each job because scheduling can fill the queue; after a break any
			// pending chain is still scheduled below the loop.
			if (!manager.isStarted()) {
				logger.warn("定时任务线程池未启动！");
				break;
			}
			if (manager.isQueueFull()) {
				logger.warn("定时任务线程池队列已满，无法再安排任务！");
				break;
			}
		}

		// A chain still pending when the loop ends is scheduled here.
		executeBatch(syncJobs, now, true);
		return now;
	}

	@Override
	public void execute(String id) throws Exception {
		if (!ThreadPoolManager.getInstance().isStarted()) {
			throw new KmssRuntimeException(
			        new KmssMessage("sys-quartz:sysQuartzJob.error.shutdown"));
		}
		if (ThreadPoolManager.getInstance().isQueueFull()) {
			throw new KmssRuntimeException(new KmssMessage(
			        "sys-quartz:sysQuartzJob.error.queueIsFull"));
		}

		// Same 15-second offset as the scheduled path, but here it only sets the base for the next
		// cron time, because the job is submitted at once.
		Date now = new Date(System.currentTimeMillis() + 15000L);
		SysQuartzJob job = (SysQuartzJob) sysQuartzJobDao.findByPrimaryKey(id);
		List<SysQuartzJob> jobs = new ArrayList<SysQuartzJob>();
		jobs.add(job);
		executeBatch(jobs, now, false);
	}

	private boolean filterMissJob(SysQuartzJob job, Date now) throws Exception {
		Date time = job.getFdRunTime();
		if (time == null) {
			return false;
		}
		// Within one minute either side counts as on time. Example: a run time of 10:00:30 and a
		// now of 10:00:50 differ by 20000 ms, so the job runs; a run time of 09:58:00 does not.
		if (Math.abs(time.getTime() - now.getTime()) < 60000L) {
			return true;
		}

		// 错过了任务本次执行时间，计算下一次执行时间
		Date nextTime = getNextTime(job, now);
		if (nextTime != null) {
			// 找到了下次时间，安排到下次运行（不运行该任务）
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("定时任务：")
				        .append(job.getFdSubject()).append("(")
				        .append(job.getFdId()).append(")").append("错过了本次运行时间，")
				        .append("安排到下次运行：").append(nextTime).toString());
			}
			job.setFdRunTime(nextTime);
			sysQuartzJobDao.update(job);
			return false;
		}

		// 没有找到下次时间，查看任务是否为关键任务
		if (job.getFdRequired()) {
			// 是关键任务，也执行
			return true;
		}

		// 任务不是关键任务，丢弃该任务（不运行该任务）
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("定时任务：").append(job.getFdSubject())
			        .append("(").append(job.getFdId()).append(")")
			        .append("错过了本次运行时间，").append("已经没有下次运行时间了，因此禁用该任务。")
			        .toString());
		}
		// With no next time and not required, the job leaves scheduling through disableJob.
		disableJob(job);
		return false;
	}

	/**
	 * Returns the next cron time after now, or null when the expression cannot be parsed; callers
	 * also treat a null result as having no next time.
	 */
	private Date getNextTime(SysQuartzJob job, Date now) {
		try {
			CronExpression expression = new CronExpression(
					job.getFdCronExpression());
			return expression.getNextValidTimeAfter(now);
		} catch (ParseException e) {
			logger.warn("解释运行时间表达式发生错误！", e);
			return null;
		}
	}

	/**
	 * Schedules the given jobs as one chain and empties the list, so callers can keep refilling
	 * the same list. With isDelayed the chain is scheduled for the first job's stored run time;
	 * otherwise it is submitted at once.
	 */
	private void executeBatch(List<SysQuartzJob> jobModels, Date now,
	        boolean isDelayed) throws Exception {
		if (jobModels.isEmpty()) {
			return;
		}
		ChainRunnable rootRunner = null;
		Date executionTime = null;
		SysQuartzJobRunner runner;
		ChainRunnable syncRunnable;
		ChainRunnable preRunner = null;
		boolean canNotRun;
		for (SysQuartzJob jobModel : jobModels) {
			if (executionTime == null) {
				// Read before updateNextTime overwrites fdRunTime with the next cron time; it is
				// taken from the first job even if that job gets no runner.
				executionTime = jobModel.getFdRunTime();
			}
			runner = buildRunner(jobModel);
			canNotRun = runner == null;
			// Each job's stored time is advanced, or the job disabled, before the chain is handed
			// to the pool, so the record no longer shows the time being run.
			updateNextTime(jobModel, canNotRun, now);

			if (canNotRun) {
				// 无法运行
				continue;
			}

			// 构建链式执行
			if (rootRunner == null) {
				rootRunner = preRunner = new ChainRunnable(runner);
			} else {
				syncRunnable = new ChainRunnable(runner);
				preRunner.setNext(syncRunnable);
				preRunner = syncRunnable;
			}
		}
		preRunner = null;

		if (rootRunner != null) {
			if (isDelayed) {
				ThreadPoolManager.getInstance().schedule(rootRunner,
				        executionTime);
			} else {
				ThreadPoolManager.getInstance().submit(rootRunner);
			}
		}

		// Clearing is what lets execute(boolean) reuse syncJobs for the next chain.
		jobModels.clear();
	}

	private SysQuartzJobRunner buildRunner(SysQuartzJob jobModel) {
		// Returns null when the bean or method is missing; executeBatch then disables or deletes
		// the job.
		if (!applicationContext.containsBean(jobModel.getFdJobService())) {
			logger.error(
			        new StringBuilder("无法找到bean：").append(
			                jobModel.getFdJobService()).append("，定时任务（").append(
			                jobModel.getFdSubject()).append("）将被禁止或删除！")
			                .toString());
			return null;
		}
		Object service = applicationContext.getBean(jobModel.getFdJobService());
		Method method = null;
		try {
			// A method taking SysQuartzJobContext is preferred; a public no-argument method of the
			// same name is the fallback.
			method = service.getClass().getMethod(jobModel.getFdJobMethod(),
			        SysQuartzJobContext.class);
		} catch (Exception e) {
			// 继续尝试无参的方法签名
			try {
				method = service.getClass().getMethod(jobModel.getFdJobMethod());
			} catch (Exception e2) {
				logger.error(new StringBuilder().append("无法找到方法：")
				        .append(jobModel.getFdJobService()).append(".")
				        .append(jobModel.getFdJobMethod()).append("()或")
				        .append(jobModel.getFdJobService()).append(".")
				        .append(jobModel.getFdJobMethod())
				        .append("(SysQuartzJobContext)，定时任务（")
				        .append(jobModel.getFdSubject()).append("）将被禁止或删除！")
				        .toString());
				return null;
			}
		}

		return new SysQuartzJobRunner(service, method, jobModel, sysLogJobService, sysLogSystemService);
	}

	private void updateNextTime(SysQuartzJob jobModel, boolean canNotRun,
	        Date now) throws Exception {
		if (canNotRun) {
			disableJob(jobModel);
			return;
		}

		Date nextTime = getNextTime(jobModel, now);
		if (nextTime == null) {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("定时任务：")
				        .append(jobModel.getFdSubject()).append("(")
				        .append(jobModel.getFdId()).append(")")
				        .append("已经没有下次运行时间了，因此禁用该任务。").toString());
			}
			disableJob(jobModel);
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("" + new StringBuilder("定时任务：")
			        .append(jobModel.getFdSubject()).append("(")
			        .append(jobModel.getFdId()).append(")").append("的下一次任务时间将安排在：")
			        .append(nextTime).toString());
		}
		jobModel.setFdRunTime(nextTime);
		sysQuartzJobDao.update(jobModel);
	}

	private void disableJob(SysQuartzJob jobModel) throws Exception {
		// System jobs are kept but switched off; any other job record is deleted.
		if (jobModel.getFdIsSysJob()) {
			jobModel.setFdEnabled(Boolean.FALSE);
			sysQuartzJobDao.update(jobModel);
		} else {
			sysQuartzJobDao.delete(jobModel);
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
	        throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setSysQuartzJobDao(ISysQuartzJobDao sysQuartzJobDao) {
		this.sysQuartzJobDao = sysQuartzJobDao;
	}

	public void setSysLogJobService(ISysLogJobService sysLogJobService) {
		this.sysLogJobService = sysLogJobService;
	}

	public void setSysLogSystemService(
	        ISysLogSystemService sysLogSystemService) {
		this.sysLogSystemService = sysLogSystemService;
	}

	/**
	 * 定时任务链式执行
	 */
	private static class ChainRunnable implements Runnable, Identifiable {
		private final SysQuartzJobRunner delegate;
		private String id;
		private ChainRunnable next;

		public ChainRunnable(SysQuartzJobRunner delegate) {
			Assert.notNull(delegate, "Delegate must not be null");
			Assert.notNull(delegate.getJobModel(), "JobModel must not be null");
			this.delegate = delegate;
			// The ID reported through Identifiable is the job's fdId.
			this.id = delegate.getJobModel().getFdId();
		}

		@Override
		public void run() {
			// The next job runs from the finally block, so an exception in one job does not skip
			// the rest of the chain; the whole chain runs in order on the thread that runs the
			// root.
			try {
				this.delegate.run();
			} finally {
				if (this.next != null) {
					this.next.run();
				}
			}
		}

		void setNext(ChainRunnable next) {
			this.next = next;
		}

		@Override
		public String toString() {
			return new StringBuilder("ChainRunnable for ").append(this.delegate)
			        .toString();
		}

		@Override
		public String id() {
			return id;
		}
	}
}
