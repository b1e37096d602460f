/*
 * Keeps one SysLogJob row per job run and rewrites it after every change. The constructor fills in
 * the start time, subject, job class and a success flag of true, then saves the row. Later calls
 * append messages, change the flag or set the end time, and each one saves again through
 * sysLogJobService.update. A failed save is only written to the class's log, so the job that owns
 * the logger keeps running.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.sys.log.service.ISysLogJobService;
import com.selnotix.kmss.util.ExceptionUtil;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmssJobLogger {

	private Log logger;

	private SysLogJob sysLogJob;

	private ISysLogJobService sysLogJobService;

	/**
	 * Protected, so callers get instances through a factory in this package; the row is first
	 * stored here, before any message exists.
	 */
	protected KmssJobLogger(Class objClass, String title,ISysLogJobService sysLogJobService) {
		this.sysLogJobService = sysLogJobService;
		sysLogJob = new SysLogJob();
		sysLogJob.setFdStartTime(new Date());
		sysLogJob.setFdSubject(title);
		sysLogJob.setFdSuccess(new Boolean(true));
		sysLogJob.setFdJobClass(objClass.getName());
		logger = LogFactory.getLog(objClass);
		// 保存开始状态
		saveLog();
		logger.debug("开始执行：" + title);
	}

	/**
	 * Adds the text and a CRLF to the stored messages, so calls with "a" then "b" leave
	 * "a\r\nb\r\n"; a null starting value counts as empty.
	 */
	private void addMessage(String msg) {
		String newMsg = sysLogJob.getFdMessages();
		if (newMsg == null) {
			newMsg = "";
		}
		newMsg = newMsg + msg + "\r\n";
		sysLogJob.setFdMessages(newMsg);
	}

	public void logEnd() {
		// 保存结束状态
		logger.debug(sysLogJob.getFdSubject() + "执行完毕");
		sysLogJob.setFdEndTime(new Date());
		saveLog();
	}

	public void logError(String errMsg) {
		// 标记为失败并追加失败信息
		logger.error(errMsg);
		sysLogJob.setFdSuccess(new Boolean(false));
		addMessage(errMsg);
		saveLog();
	}

	public void logError(Throwable e) {
		// 标记为失败并追加异常信息
		logger.error(sysLogJob.getFdSubject() + "发生错误", e);
		sysLogJob.setFdSuccess(new Boolean(false));
		addMessage(ExceptionUtil.getExceptionString(e));
		saveLog();
	}

	public void logMessage(String msg) {
		// 加入执行信息
		logger.debug(msg);
		addMessage(msg);
		saveLog();
	}

	/**
	 * This can overwrite a failure set by logError: logSuccess(true) after an error marks the run
	 * as successful again.
	 */
	public void logSuccess(boolean success) {
		// 设置成功状态
		sysLogJob.setFdSuccess(new Boolean(success));
		saveLog();
	}

	private void saveLog() {
		try {
			sysLogJobService.update(sysLogJob);
		} catch (Exception e) {
			logger.error("保存日志时发生错误", e);
		}
	}
}
