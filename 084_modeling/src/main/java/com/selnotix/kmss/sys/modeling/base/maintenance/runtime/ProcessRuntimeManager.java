/*
 * Keeps maintenance runtimes in concurrent maps and hands them to a thread pool. init builds a
 * runtime at status 0 and registers it under the context type, so a later init for the same type
 * replaces the earlier entry. start then submits it to the executor, which must have been set
 * through the setter first.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.runtime;

import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context.MaintenanceContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 管理器（保存数据）
 */
public class ProcessRuntimeManager {

	private static Logger logger = LoggerFactory
			.getLogger(ProcessRuntimeManager.class);

	private final Map<String, ProcessRuntime> allRuntimeMap = new ConcurrentHashMap<String, ProcessRuntime>();
	private final Map<String, List<ProcessRuntime>> typeRuntimeMap = new ConcurrentHashMap<String, List<ProcessRuntime>>();

	private ThreadPoolTaskExecutor processRuntimeThreadExecutor;

	public void setProcessRuntimeThreadExecutor(
			ThreadPoolTaskExecutor processRuntimeThreadExecutor) {
		this.processRuntimeThreadExecutor = processRuntimeThreadExecutor;
	}

	public void put(String key, ProcessRuntime rt) {
		this.allRuntimeMap.put(key, rt);
	}

	public ProcessRuntime get(String key) {
		if (allRuntimeMap.containsKey(key)) {
			return this.allRuntimeMap.get(key);
		}
		return null;
	}

	/**
	 * An unknown key reports false instead of failing.
	 */
	public boolean isRuning(String key) {
		ProcessRuntime pr = null;
		if (allRuntimeMap.containsKey(key)) {
			pr = this.allRuntimeMap.get(key);
			return pr.isRunning();
		} else {
			return false;
		}
	}

	public ProcessRuntime init(MaintenanceContext context) {
		ProcessRuntime rt = new ProcessRuntime(context);
		rt.setStatus(0);
		allRuntimeMap.put(context.getContextType(), rt);
		return rt;
	}

	public void start(ProcessRuntime processRuntime) throws Exception {
		// Returns at once; the run proceeds on a pool thread through ProcessRuntimeThread.
		this.processRuntimeThreadExecutor
				.execute(new ProcessRuntimeThread(processRuntime));
	}
}
