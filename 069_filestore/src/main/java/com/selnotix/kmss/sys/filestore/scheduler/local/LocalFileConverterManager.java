/*
 * Runnable that carries one file through a conversion. It marks the task begun, runs the
 * converter, marks success or failure, and then frees the slot in its LocalFileConverter. Each
 * status update catches and logs its own exceptions, so a failed update stops neither the
 * conversion nor the slot release.
 */
package com.selnotix.kmss.sys.filestore.scheduler.local;

import com.selnotix.kmss.sys.filestore.api.interfaces.IKmssFile;
import com.selnotix.kmss.sys.filestore.api.util.ExceptionUtil;
import com.selnotix.kmss.sys.filestore.scheduler.ITaskStatusService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 本地文件转换管理线程类，用于回调任务状态更新，执行实际的转换任务
 * 
 * @see ITaskStatusService
 * @see com.selnotix.kmss.sys.filestore.api.interfaces.IFileConverter
 */
public class LocalFileConverterManager implements Runnable {

	/**
	 * 日志
	 */
	private final static Log logger = LogFactory
			.getLog(LocalFileConverterManager.class);
	/**
	 * 转换类
	 */
	private AbstractLocalFileConverter fileConverter;
	/**
	 * 文件
	 */
	private IKmssFile kmssFile;
	/**
	 * 任务状态，用于接口回调
	 */
	private ITaskStatusService taskStatusService;
	/**
	 * 解码器类
	 */
	private LocalFileConverter localFileConverter;

	/**
	 * 本地文件转换管理线程类
	 * @param kmssFile 具体文件
	 * @param fileConverter 转换类
	 * @param taskStatusService 任务状态
	 * @param localFileConverter 解码器类
	 */
	public LocalFileConverterManager(IKmssFile kmssFile,
			AbstractLocalFileConverter fileConverter,
			ITaskStatusService taskStatusService,
			LocalFileConverter localFileConverter) {
		this.kmssFile = kmssFile;
		this.fileConverter = fileConverter;
		this.taskStatusService = taskStatusService;
		this.localFileConverter = localFileConverter;
	}

	/**
	 * 标记任务开始
	 * @param queueId 任务ID
	 */
	private void startConvert(String queueId) {
		// A failure here is only logged, so the conversion still goes ahead even if the task was
		// not marked begun.
		try {
			this.taskStatusService.setTaskBegin(queueId);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * 标记任务成功
	 * @param queueId 任务ID
	 */
	private void convertSuccess(String queueId) {
		try {
			this.taskStatusService.setTaskSuccess(queueId);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * 标记任务失败
	 * @param queueId 任务ID
	 */
	private void convertFailure(String queueId, Throwable ex) {
		try {
			this.taskStatusService.setTaskFailure(queueId,
					ExceptionUtil.getExceptionString(ex));
		} catch (Exception e) {
			logger.error(e);
		}
	}

	
	@Override
	public void run() {

		boolean isSuccess = true;
		try {
			startConvert(kmssFile.getQueueId());
			this.fileConverter.execute(kmssFile);
		} catch (Throwable e) {
			isSuccess = false;
			convertFailure(kmssFile.getQueueId(), e);
			logger.error(e);
		}
		// Success is reported only when execute returned normally.
		if (isSuccess) {
			convertSuccess(kmssFile.getQueueId());
		}
		// Runs after both paths and gives back the slot that addTask took.
		this.localFileConverter.setCurrentActive(-1);
	}
}
