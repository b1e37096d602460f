/*
 * Keeps a SysLogJob record for each permission-change run: a subclass creates the job at the start
 * with addLog or addLogRtLogJob, then closes it with successLog or errorLog, passing either the
 * returned id or the job. Each write runs in a transaction opened by
 * TransactionUtils.beginNewTransaction and is committed or rolled back on the spot. Every failure
 * is caught here, so logging never throws to the caller. The inner runnable base class carries the
 * form, operator and user id for work run on another thread.
 */
package com.selnotix.kmss.sys.right.service.spring;

import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.sys.log.service.ISysLogJobService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ExceptionUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Date;

import org.springframework.transaction.TransactionStatus;

public abstract class AbstractChangeRightService {

	protected ISysLogJobService sysLogJobService;

	public void setSysLogJobService(ISysLogJobService sysLogJobService) {
		this.sysLogJobService = sysLogJobService;
	}

	/**
	 * 在新的事务中保存日志任务
	 * 
	 * @param subject
	 * @param method
	 * @param opertor
	 * @return
	 */
	protected String addLog(String subject, String method, String opertor) {
		// Stays null when creating the job fails, which makes the later successLog(String) and
		// errorLog(String, Exception) calls return at once.
		String fdId = null;
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			SysLogJob job = buildLogJob(subject, method, opertor);
			fdId = sysLogJobService.add(job);
			TransactionUtils.commit(status);
		} catch (Exception e) {
			// status is still null when opening the transaction itself failed, so there is nothing
			// to roll back.
			if (status != null) {
				TransactionUtils.rollback(status);
			}
		}
		return fdId;
	}

	/**
	 * Unlike addLog, the built job is returned even when saving it fails; the job-taking
	 * successLog and errorLog then skip it if its fdId is empty.
	 */
	protected SysLogJob addLogRtLogJob(String subject, String method,
			String opertor) {
		TransactionStatus status = null;
		SysLogJob job = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			job = buildLogJob(subject, method, opertor);
			sysLogJobService.add(job);
			TransactionUtils.commit(status);
		} catch (Exception e) {
			if (status != null) {
				TransactionUtils.rollback(status);
			}
		}
		return job;
	}

	private SysLogJob buildLogJob(String subject, String method, String opertor) {
		SysLogJob job = new SysLogJob();
		job.setFdJobClass(method);
		job.setFdSubject(subject);
		Date start = new Date();
		job.setFdStartTime(start);
		// The resource text holds placeholders {0} and {1}, replaced by the operator name and by
		// the start time in DateUtil.PATTERN_DATETIME form.
		job.setFdMessages(ResourceUtil.getString("sys-right:right.change.operate")
						.replace(
								"{0}",
								opertor)
						.replace(
								"{1}",
								DateUtil
										.convertDateToString(
												start,
												DateUtil.PATTERN_DATETIME)));
		return job;
	}

	/**
	 * 在新的事务中修改job为成功
	 * 
	 * @param job
	 */
	protected void successLog(SysLogJob job) {
		// A job without an fdId has no stored record to update, so nothing is written.
		if (job == null || StringUtil.isNull(job.getFdId())) {
			return;
		}
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			updateLogJobSuccess(job);
			TransactionUtils.commit(status);
		} catch (Exception e) {
			if (status != null) {
				TransactionUtils.rollback(status);
			}
		}
	}

	/**
	 * 在新的事务中按ID修改job为成功
	 * 
	 * @param fdId
	 */
	protected void successLog(String fdId) {
		if (StringUtil.isNull(fdId)) {
			return;
		}
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			// Reloads the job by id inside the new transaction before changing it.
			SysLogJob job = (SysLogJob) sysLogJobService
					.findByPrimaryKey(fdId);
			updateLogJobSuccess(job);
			TransactionUtils.commit(status);
		} catch (Exception e) {
			if (status != null) {
				TransactionUtils.rollback(status);
			}
		}
	}

	private void updateLogJobSuccess(SysLogJob job) throws Exception {
		Date endTime = new Date();
		job.setFdEndTime(endTime);
		// Adding 0.0 makes the millisecond difference a double before the division, so fractions
		// of a second are kept: a 1500 ms run gives 1.5, not 1.
		String costTime = String.valueOf((endTime.getTime()
				- job.getFdStartTime().getTime() + 0.0) / 1000);
		// String.valueOf keeps a null message from failing; it is appended as the text null.
		job.setFdMessages(new StringBuilder(String.valueOf(job
				.getFdMessages())).append("\r\n操作总历时：")
				.append(costTime)
				.append("秒")
				.toString());
		job.setFdTaskDuration(new StringBuilder(String.valueOf(costTime))
				.append("秒")
				.toString());
		job.setFdSuccess(true);
		sysLogJobService.update(job);
	}

	/**
	 * Appends the full exception text from ExceptionUtil to the existing messages and marks the
	 * job failed; unlike the success path it leaves the task duration unset.
	 */
	private void updateLogJobError(SysLogJob job, Exception e) throws Exception {
		Date endTime = new Date();
		job.setFdEndTime(endTime);
		job.setFdMessages(new StringBuilder(String.valueOf(job
				.getFdMessages())).append("\r\n操作错误：")
				.append(ExceptionUtil.getExceptionString(e))
				.toString());
		job.setFdSuccess(false);
		sysLogJobService.update(job);
	}

	/**
	 * 使用独立事务更新job为失败
	 * 
	 * @param e
	 * @param job
	 */
	protected void errorLog(SysLogJob job, Exception e) {
		if (job == null || StringUtil.isNull(job.getFdId())) {
			return;
		}
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			updateLogJobError(job, e);
			TransactionUtils.commit(status);
		} catch (Exception ee) {
			if (status != null) {
				TransactionUtils.rollback(status);
			}
		}
	}

	/**
	 * 使用独立事务按ID更新job为失败
	 * 
	 * @param fdId
	 * @param e
	 */
	protected void errorLog(String fdId, Exception e) {
		if (StringUtil.isNull(fdId)) {
			return;
		}
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			SysLogJob job = (SysLogJob) sysLogJobService
					.findByPrimaryKey(fdId);
			updateLogJobError(job, e);
			TransactionUtils.commit(status);
		} catch (Exception ee) {
			if (status != null) {
				TransactionUtils.rollback(status);
			}
		}
	}

	/**
	 * Base for background runnables that change permissions; subclasses read form and operator,
	 * and userId stays null when the two-argument constructor is used.
	 */
	protected abstract class AbstractCChangeRightThread implements Runnable {

		protected Object form = null;
		protected String operator = null;
		protected String userId;

		/**
		 * Package-private, so only classes in this package can call it.
		 */
		AbstractCChangeRightThread(String operator, Object argForm) {
			this.operator = operator;
			this.form = argForm;
		}

		public AbstractCChangeRightThread(String operator, Object argForm,
				String userId) {
			this.form = argForm;
			this.operator = operator;
			this.userId = userId;
		}

	}
}
