/*
 * Runs conversions for one converter on a fixed-size pool and tracks how many are in flight.
 * addTask counts a task as active before queuing it, and the LocalFileConverterManager that runs
 * it subtracts one when it finishes. getCurrentFree reports the gap between the limit and that
 * count, which LocalDistribution checks before every hand-over.
 */
package com.selnotix.kmss.sys.filestore.scheduler.local;

import com.selnotix.kmss.sys.filestore.api.interfaces.IKmssFile;
import com.selnotix.kmss.sys.filestore.scheduler.ITaskStatusService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地转换器管理类，启动线程池，传入转换类，用于执行具体的转换
 */
public class LocalFileConverter {
	/**
	 * 转换类接口
	 */
	private AbstractLocalFileConverter fileConverter;
	/**
	 * 任务状态更新接口
	 */
	private ITaskStatusService taskStatusService;
	private Integer largestLoad = 5;
	private Integer currentActive = 0;
	/**
	 * 线程池
	 */
	private ExecutorService threadPool = null;

	public LocalFileConverter(Integer concurrent) {
		this.largestLoad = concurrent;
		// The concurrency limit sets both the pool size and largestLoad, replacing the default of
		// 5. A null limit fails on unboxing.
		threadPool = Executors.newScheduledThreadPool(largestLoad);
	}

	/**
	 * 添加转换任务，启动转换线程
	 * @param file 文件
	 */
	public void addTask(IKmssFile file) {
		// Counting the task before submission marks the slot as taken at once, so a delivery()
		// right after this sees one less free slot.
		setCurrentActive(1);
		LocalFileConverterManager manager = new LocalFileConverterManager(
				file, fileConverter, taskStatusService, this);
		threadPool.execute(manager);
	}

	/**
	 * 获取转换类接口剩余负载
	 * @return
	 */
	public synchronized Integer getCurrentFree() {
		// For example, with a limit of 5 and 3 active tasks, this returns 2.
		return largestLoad - currentActive;
	}

	public Integer getLargestLoad() {
		return largestLoad;
	}

	/**
	 * 获取转换类接口
	 * @return
	 */
	public AbstractLocalFileConverter getFileConverter() {
		return fileConverter;
	}

	/**
	 * 设置转换类接口
	 * @param fileConverter
	 */
	public void setFileConverter(AbstractLocalFileConverter fileConverter) {
		this.fileConverter = fileConverter;
	}

	/**
	 * 获取任务状态更新接口
	 * @return
	 */
	public ITaskStatusService getTaskStatusService() {
		return taskStatusService;
	}

	/**
	 * 设置任务状态更新接口
	 * @param taskStatusService
	 */
	public void setTaskStatusService(ITaskStatusService taskStatusService) {
		this.taskStatusService = taskStatusService;
	}

	/**
	 * 按增量调整任务数
	 * @param offset 增量
	 */
	public synchronized void setCurrentActive(Integer offset) {
		// Takes a delta, not a new value: +1 when a task is added and -1 when it ends.
		currentActive += offset;
	}
	/**
	 * 获取任务数
	 */
	public Integer getCurrentActive() {
		return currentActive;
	}
}
