/*
 * Dispatches queued conversion tasks to converters running in this process. start() reads the
 * converter extensions, wraps each bean in a LocalFileConverter with its own thread pool, and
 * registers it under the bean's key. delivery() then looks up a task's converter key in that map
 * and hands the file over only while the converter has a free slot. A read-write lock guards the
 * map, so lookups can run alongside registration.
 */
package com.selnotix.kmss.sys.filestore.scheduler.local;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.filestore.api.impl.KmssFile;
import com.selnotix.kmss.sys.filestore.scheduler.ITask;
import com.selnotix.kmss.sys.filestore.scheduler.ITaskDistribution;
import com.selnotix.kmss.sys.filestore.scheduler.ITaskStatusService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 本地分发类，用于将任务分发给本地解码器（转换器）
 */
public class LocalDistribution implements ITaskDistribution {

	private ITaskStatusService taskStatusService;

	@Override
	public void start() {
		// Each extension supplies the converter bean and its concurrency limit. taskStatusService
		// must already be set, because it is copied into each wrapper here.
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT,
				"*", "converter");
		for (IExtension extension : extensions) {
			AbstractLocalFileConverter convert = (AbstractLocalFileConverter) Plugin
					.getParamValue(extension, "serviceBean");
			Integer concurrent = (Integer) Plugin.getParamValue(
					extension, "concurrent");
			LocalFileConverter lfc = new LocalFileConverter(concurrent);
			lfc.setFileConverter(convert);
			lfc.setTaskStatusService(taskStatusService);
			// If two extensions share a key, only the later one stays registered, because the map
			// put replaces the earlier entry.
			addConverter(convert.getKey(), lfc);
		}
	}

	private String EXTENSION_POINT = "com.selnotix.kmss.sys.filestore";
	private Map<String, LocalFileConverter> converters = new HashMap<String, LocalFileConverter>();
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public LocalFileConverter getConverter(String uuid) {
		lock.readLock().lock();
		try {
			return converters.get(uuid);
		} finally {
			lock.readLock().unlock();
		}
	}

	public void addConverter(String uuid, LocalFileConverter converter) {
		lock.writeLock().lock();
		try {
			converters.put(uuid, converter);
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public boolean delivery(ITask queue) throws Exception {
		boolean result = false;
		// The lookup uses the task's converter key, the same value the bean returned from getKey()
		// at start.
		LocalFileConverter converter = this.getConverter(queue
				.getFdConverterKey());
		// Returns false when the key has no converter or all its slots are busy, so the task is
		// not handed over. For example, with a limit of 2 and 2 running tasks, getCurrentFree() is
		// 0.
		if (converter != null && converter.getCurrentFree() > 0) {
			KmssFile file = new KmssFile(queue.getFdConverterKey(),
					queue.getFdId(), queue.getFdFileExtName(),
					queue.getFilePath(), queue.getFdId(),
					queue.getFdConverterParam(),queue.getFdAttMainId(),queue.getCryptionMode());
			converter.addTask(file);
			result = true;
		}
		return result;
	}

	@Override
	public void stop() {
	}

	public ITaskStatusService getTaskStatusService() {
		return taskStatusService;
	}

	@Override
	public void setTaskStatusService(ITaskStatusService taskStatusService) {
		this.taskStatusService = taskStatusService;
	}
}
