/*
 * A heartbeat thread that calls IndexTaskRunner.updateIndexRunningLastTime about every five
 * seconds until setStop is called or the thread is interrupted.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 用来更新索引运行状态的线程
 */
public class IndexRunningThread extends Thread {

	private static final Log logger = LogFactory.getLog(IndexRunningThread.class);

	// 更新索引运行标志的时间间隔（单位：毫秒）
	private static final long UPDATE_INDEX_RUNNING_FLAG_SLEEP = 5000;

	// 索引任务线程
	private IndexTaskRunner indexTaskRunner;

	/**
	 * The field is volatile so that setStop, called from another thread, is seen by the loop. The
	 * flag is checked only between sleeps, so stopping can lag by up to five seconds.
	 */
	private volatile boolean stop = false;

	public IndexRunningThread(IndexTaskRunner indexTaskRunner) {
		this.indexTaskRunner = indexTaskRunner;
	}

	@Override
	public void run() {
		try {
			while (!stop) {
				// 更新索引状态为运行
				indexTaskRunner.updateIndexRunningLastTime();

				sleep(UPDATE_INDEX_RUNNING_FLAG_SLEEP);
			}
			// 非中断的线程停止
			logger.info("非中断的线程停止");
		} catch (InterruptedException e) {
			logger.info("索引任务时间更新线程已中断！");
		} catch (Exception e) {
			// Any other exception from the update ends the heartbeat loop for good; it is logged
			// but not retried.
			logger.error("索引任务时间更新线程异常", e);
		}
	}

	public void setStop() {
		this.stop = true;
	}

}
