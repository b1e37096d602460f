/*
 * Records the progress of a template rebuild as a SysLogJob entry, with each step in its own
 * transaction opened and committed through TransactionUtils. A caller first calls addLog to create
 * the entry and get its id, then finishes it with either successLog or errorLog using that id.
 * Both finishing methods return at once when the id is null. Failures while logging are rolled
 * back and not rethrown, so logging never interrupts the rebuild itself.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.sys.log.service.ISysLogJobService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ExceptionUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Date;

import org.springframework.transaction.TransactionStatus;

public abstract class AbstractPrintReBuildJspService {

	protected ISysLogJobService sysLogJobService;

	public void setSysLogJobService(ISysLogJobService sysLogJobService) {
		this.sysLogJobService = sysLogJobService;
	}

	/**
	 * 启用新的事务 记录重新生成模板的一系列过程
	 *
	 * @param subject
	 *            日志标题
	 * @param method
	 *            日志位置
	 * @param opertor
	 *            操作人
	 * @return 日志ID
	 */
	protected String addLog(String subject, String method,String opertor) {
		// Stays null if anything in the try block fails, and a null id makes successLog and
		// errorLog return without doing anything.
		String fdId = null;
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			SysLogJob job = new SysLogJob();
			job.setFdJobClass(method);
			job.setFdSubject(subject);
			Date start = new Date();
			job.setFdStartTime(start);
			// The resource text is filled in by plain string replacement: {0} becomes the operator
			// and {1} the start time in DateUtil.PATTERN_DATETIME form.
			job.setFdMessages(ResourceUtil
					.getString("sys-print:print.rebuild.operate").replace(
							"{0}", opertor).replace(
							"{1}",
							DateUtil.convertDateToString(start,
									DateUtil.PATTERN_DATETIME)));
			fdId = sysLogJobService.add(job);
			TransactionUtils.commit(status);
		} catch (Exception e) {
			if (status != null) {
				TransactionUtils.rollback(status);
			}
		}
		return fdId;
	}

	protected void successLog(String fdId) {
		if (StringUtil.isNull(fdId)) {
			return;
		}
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			SysLogJob job = (SysLogJob) sysLogJobService
					.findByPrimaryKey(fdId);
			Date endTime = new Date();
			job.setFdEndTime(endTime);
			// Elapsed seconds as a decimal: a 2500 ms gap gives (2500 + 0.0) / 1000.0 = 2.5, which
			// is stored as "2.5秒" in both the message and the task duration.
			String costTime = String.valueOf((endTime.getTime()
					- job.getFdStartTime().getTime() + 0D) / 1000D);
			job.setFdMessages(job.getFdMessages() + "\r\n" + "操作总历时："
					+ costTime + "秒");
			job.setFdTaskDuration(costTime + "秒");
			job.setFdSuccess(true);
			sysLogJobService.update(job);
			TransactionUtils.commit(status);
		} catch (Exception e) {
			if (status != null) {
				TransactionUtils.rollback(status);
			}
		}
	}

	protected void errorLog(String fdId, Exception e) {
		if (StringUtil.isNull(fdId)) {
			return;
		}
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			SysLogJob job = (SysLogJob) sysLogJobService
					.findByPrimaryKey(fdId);
			job.setFdEndTime(new Date());
			job.setFdMessages(job.getFdMessages() + "\r\n" + "操作错误："
					+ ExceptionUtil.getExceptionString(e));
			job.setFdSuccess(false);
			sysLogJobService.update(job);
			TransactionUtils.commit(status);
		} catch (Exception ex) {
			if (status != null) {
				TransactionUtils.rollback(status);
			}
		}
	}

	/**
	 * Base for rebuild tasks run as Runnables; each carries the operator name, which subclasses
	 * can pass to addLog.
	 */
	protected abstract class AbstractPrintReBuildJspThread implements
			Runnable {

		protected String operator = null;

		AbstractPrintReBuildJspThread(String operator) {
			this.operator = operator;
		}
	}
}
