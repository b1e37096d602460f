/*
 * Keeps a small key-value map of bookmark notification settings, loaded from the application
 * config service under this class's full name when constructed and written back under the same key
 * by save; the only named entry is the last notification time string.
 */
package com.selnotix.kmss.sys.bookmark.util;

import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Map;

import org.springframework.transaction.TransactionStatus;

public class BookmarkNotifyConfig {

	private static final String LAST_NOTIFY_TIME = "lastNotifyTime";

	private ISysAppConfigService sysAppConfigService;

	private Map dataMap;

	public BookmarkNotifyConfig() throws Exception {
		sysAppConfigService = (ISysAppConfigService) SpringBeanUtil
				.getBean("sysAppConfigService");
		// Values set later change only this in-memory map until save is called.
		dataMap = sysAppConfigService.findByKey(this.getClass().getName());
	}

	/**
	 * Entries are cast to String, so only string values can be read back.
	 */
	public synchronized String getValue(String name) {
		return (String) dataMap.get(name);
	}

	public synchronized void setValue(String name, String value) {

		dataMap.put(name, value);
	}

	public void save() throws Exception {
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			// The whole map is written in its own new transaction. On error it is rolled back and
			// the exception is rethrown.
			sysAppConfigService.add(this.getClass().getName(), dataMap);
			TransactionUtils.commit(status);
		} catch (Exception e) {
			if (status != null) {
				TransactionUtils.rollback(status);
			}
			throw e;
		}
	}

	public void setLastNotifyTime(String lastNotifyTime) {
		this.setValue(LAST_NOTIFY_TIME, lastNotifyTime);
	}

	public String getLastNotifyTime() {
		return getValue(LAST_NOTIFY_TIME);
	}
}
