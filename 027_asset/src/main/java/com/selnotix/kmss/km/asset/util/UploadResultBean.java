/*
 * Counts the import rows that succeeded, failed or were ignored, and collects error messages
 * numbered from 1.
 */
package com.selnotix.kmss.km.asset.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Excel 导入的结果：成功、失败、忽略的行数，以及按出现顺序编号（从 1 起）的错误信息。
 */
public class UploadResultBean {

	private int successCount;

	private int failCount;

	private int ignoreCount;

	/**
	 * Keys are sequence numbers, not row numbers.
	 */
	private Map<Integer, String> errorMsgs = new HashMap<Integer, String>();

	public void addSuccessCount() {
		successCount++;
	}

	public void addFailCount() {
		failCount++;
	}

	public void addIgoreCount() {
		ignoreCount++;
	}

	public void addErrorMsg(String msg) {
		// The key is the current size plus one, so the messages are numbered 1, 2, 3 and so on,
		// since this is the only place that adds entries.
		errorMsgs.put(errorMsgs.size() + 1, msg);
	}

	public int getSuccessCount() {
		return successCount;
	}

	public int getFailCount() {
		return failCount;
	}

	public int getIgnoreCount() {
		return ignoreCount;
	}

	public Map<Integer, String> getErrorMsgs() {
		return errorMsgs;
	}
}
