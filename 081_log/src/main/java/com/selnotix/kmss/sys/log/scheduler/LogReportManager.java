/*
 * Holds the state shared by the report workers: a queue of file paths, a semaphore with 5 fair
 * permits, and a pool of 5 threads. init starts five ReportHandler workers, which block on
 * fileQueue. scanFile is the producer: it fills the queue from logPath, but only while the service
 * is enabled and the queue is empty.
 */
package com.selnotix.kmss.sys.log.scheduler;

import com.selnotix.kmss.sys.log.config.SysLogConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 用户操作日志上报的后台管理线程
 * 
 */
public class LogReportManager {
	/**
	 * The queue is static so that scanFile and every ReportHandler use the same one; it has no
	 * size limit.
	 */
	public static LinkedBlockingQueue<String> fileQueue = new LinkedBlockingQueue<String>();
	public static Semaphore reportThreshold;
	public static ExecutorService executors;
	private static Logger logger = LoggerFactory
	.getLogger(SysLogUserOperReportedTask.class);

	public static void init() {
		if (SysLogConfig.openLogService) {
			// The number of permits equals the number of workers. Fairness hands out waiting
			// permits in the order the threads asked for them.
			reportThreshold = new Semaphore(5, true);
			executors = Executors.newFixedThreadPool(5);
			for (int i = 0; i < 5; i++) {
				executors.execute(new ReportHandler());
			}
		}
	}

	/**
	 * 扫描文件
	 * 
	 */
	public static void scanFile() {
		try {
			if (!SysLogConfig.openLogService) {
				return;
			}
			// Only an empty queue is refilled. Files that workers have already taken off the queue
			// are not counted here, so a later scan can list them again.
			if (fileQueue.size() > 0) {
				return;
			}
			File file = new File(SysLogConfig.logPath);
			String[] files = file.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// Skips ".log" files and the ".c" counter files written by LogDataCounter;
					// every other entry in the folder is queued.
					if (name.endsWith(".log") || name.endsWith(".c")) {
						return false;
					}
					return true;
				}
			});
			// File.list returns null when logPath is not a directory or cannot be read.
			if (files != null) {
				for (String f : files) {
					fileQueue.add(SysLogConfig.logPath + File.separator
							+ f);
				}
			}
		} catch (Exception e) {
			logger.error("线程睡眠异常",e);
		}
	}
}
