/*
 * Holds one server's batch of logs: the KmsLogApp entries in the order they were added, a map of
 * KmsLogContext objects by key, and the update cutoff time as a string. The lists and maps are
 * only initial-sized, not capped.
 */
package com.selnotix.kmss.kms.integral.calculate;

import com.selnotix.kmss.kms.log.model.KmsLogApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegralServerLog {
	public static String CATEGORY_FIELD = "categoryField";

	public static String TARGET_ID = "targetId";

	// 日志列表
	private List<KmsLogApp> logs = new ArrayList<KmsLogApp>(5000);

	// 日志上下文
	private Map<String, KmsLogContext> context = new HashMap<String, KmsLogContext>(
			1024);

	// 当前积分服务器的更新截至时间
	private String fdUpdateTime = null;

	public String getFdUpdateTime() {
		return fdUpdateTime;
	}

	public void setFdUpdateTime(String fdUpdateTime) {
		this.fdUpdateTime = fdUpdateTime;
	}

	public List<KmsLogApp> getLogs() {
		return logs;
	}

	public void addLog(KmsLogApp log) {
		logs.add(log);
	}

	/**
	 * Returns null when no context was stored for the key.
	 */
	public KmsLogContext getContext(String key) {
		return context.get(key);
	}

	/**
	 * Storing under an existing key replaces the earlier context.
	 */
	public void putContext(String key, KmsLogContext context) {
		this.context.put(key, context);
	}

}
