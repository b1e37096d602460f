/*
 * Keeps full-text indexing state in a string map, loaded from and saved to the app config store
 * under this class's name. It also tracks which task models have finished indexing. Index times
 * are strings in the stored "dateTimeFormat" pattern, so that entry must exist before any date
 * getter or setter runs. Finish flags start false for every task, and isFinish turns true only
 * once each is set.
 */
package com.selnotix.kmss.sys.ftsearch.db;

import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.TransactionStatus;

public class SearchConfig {

	private Map dataMap;

	private Map<String, Boolean> modelFinish;

	/**
	 * Fetched from the Spring context during construction, so the context must already be running.
	 */
	private ISysAppConfigService sysAppConfigService = (ISysAppConfigService) SpringBeanUtil
	        .getBean("sysAppConfigService");

	public SearchConfig(LksConfig lc) throws Exception {

		// Loads the stored map by class name, then gives every key of lc.getTasks() a finish flag
		// of false.
		dataMap = sysAppConfigService.findByKey(this.getClass().getName());
		modelFinish = new HashMap<String, Boolean>();
		Iterator iter = lc.getTasks().keySet().iterator();
		while (iter.hasNext()) {
			String modelName = (String) iter.next();
			modelFinish.put(modelName, false);
		}

	}

	public synchronized String getValue(String name) {
		return (String) dataMap.get(name);
	}

	public synchronized void setValue(String name, String value) {
		dataMap.put(name, value);
	}

	public synchronized Date getModelLastIndexTime(String modelName) {

		String value = getValue(modelName);
		return DateUtil.convertStringToDate(value, getDateTimeFormat());
	}

	public synchronized void setModelLastIndexTime(String modelName, Date date) {
		setValue(modelName,
		        DateUtil.convertDateToString(date, getDateTimeFormat()));
	}

	/**
	 * Round-trips a date through the configured format, dropping any precision it lacks, e.g.
	 * milliseconds when the pattern has no SSS.
	 */
	public Date changeTimestamp2Date(Date date) {
		String dateStr = DateUtil.convertDateToString(date, getDateTimeFormat());
		return DateUtil.convertStringToDate(dateStr, getDateTimeFormat());
	}

	public synchronized boolean isFinish() {
		boolean finish = true;
		Set<String> keys = modelFinish.keySet();
		for (String string : keys) {
			if (!modelFinish.get(string)) {
				finish = false;
				break;
			}
		}
		return finish;
	}

	public synchronized boolean getModelFinish(String modelName) {
		return modelFinish.get(modelName);
	}

	public synchronized boolean setModelFinish(String modelName) {
		return modelFinish.put(modelName, true);
	}

	/**
	 * Writes the whole map in its own new transaction; on failure it rolls back and rethrows.
	 */
	public void save() throws Exception {
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			sysAppConfigService.add(this.getClass().getName(), dataMap);
			TransactionUtils.commit(status);
		} catch (Exception e) {
			if (status != null) {
				TransactionUtils.rollback(status);
			}
			throw e;
		}
	}

	/**
	 * Key is "lastIndexTime_" plus type, plus "_" and the node name when set: type "file" on node
	 * "n1" gives "lastIndexTime_file_n1". A missing value yields null.
	 */
	public Date getLastIndexTime(String type) {
		String node = ResourceUtil.getKmssConfigString("index.this.node.name");
		String key = "lastIndexTime_" + type;
		if (!StringUtil.isNull(node))
			key += "_" + node;
		String value = getValue(key);
		if (StringUtil.isNull(value))
			return null;
		return (DateUtil.convertStringToDate(value, getDateTimeFormat()));
	}

	/**
	 * Same key scheme with "endIndexTime_"; a missing value yields the current time instead of
	 * null.
	 */
	public Date getEndIndexTime(String type) {
		String node = ResourceUtil.getKmssConfigString("index.this.node.name");
		String key = "endIndexTime_" + type;
		if (!StringUtil.isNull(node))
			key += "_" + node;
		String value = getValue(key);
		if (StringUtil.isNull(value))
			return new Date();
		return (DateUtil.convertStringToDate(value, getDateTimeFormat()));
	}

	public String getDateTimeFormat() {
		return getValue("dateTimeFormat");
	}
}
