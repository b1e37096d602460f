/*
 * Application configuration holding the upper limit on how many words the ranking job keeps. The
 * value is stored as text under maxStatisticsWordsNum, and save writes it in its own transaction.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.TransactionUtils;

import org.springframework.transaction.TransactionStatus;

public class SystemFtsearchSearchWordsConfig extends BaseAppConfig {

	public SystemFtsearchSearchWordsConfig() throws Exception {
	}

	/**
	 * Returns null, so no configuration page URL is given.
	 */
	public String getJSPUrl() {
		return null;
	}

	@Override
	public void save() throws Exception {
		TransactionStatus status = null;
		try {
			// Opens a new transaction for the save. On failure it rolls back only if the
			// transaction was actually started, then rethrows the original exception.
			status = TransactionUtils.beginNewTransaction();
			super.save();
			TransactionUtils.commit(status);
		} catch (Exception e) {
			if (status != null)
				TransactionUtils.rollback(status);
			throw e;
		}
	}
	 /**
     * 获取统计词语数上限
     * @return
     */
    public String getMaxStatisticsWordsNum() {
    	// Returned as raw text; the ranking job decides how empty or unparseable values are
    	// treated.
    	return getValue("maxStatisticsWordsNum");
    }
    
    /**
     * 设置统计词语数上限
     * @param value
     */
    public void setMaxStatisticsWordsNum(String value) {
    	setValue("maxStatisticsWordsNum", value);
    }
	
}
