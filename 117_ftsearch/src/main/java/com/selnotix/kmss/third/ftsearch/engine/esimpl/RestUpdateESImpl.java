/*
 * Updates the read count of one document in the "ekp" index through the REST client, and reports
 * whether that index can be used.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.elasticsearch.rest.client.NoNodeAvailableException;
import com.selnotix.elasticsearch.rest.index.DocumentMissingException;
import com.selnotix.kmss.sys.ftsearch.interfaces.IUpdateESIndex;
import com.selnotix.kmss.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 提供了修改浏览次数的方式
 * 
 */
public class RestUpdateESImpl implements IUpdateESIndex {

	private static final Logger log = Logger.getLogger(RestUpdateESImpl.class);

	/**
	 * The cluster health check runs before the update, so an unhealthy cluster fails the call
	 * without writing anything. Only docReadCount and lastIndexTime are sent, and lastIndexTime is
	 * the current time formatted as yyyyMMddHHmmss and parsed to a long, so later times compare as
	 * larger numbers.
	 */
	@Override
	public void updateDocReadCount(String docKey, long readCount)
			throws Exception {
		ESRestClientFactry.checkClusterHealth();
		String index = "ekp";
		String fieldName = "docReadCount";
		Map<String, Object> param = new HashMap<>();
		param.put(fieldName, readCount);
		param.put("lastIndexTime", Long.parseLong(
				DateUtil.convertDateToString(new Date(), "yyyyMMddHHmmss")));
		try {
			ESRestClientFactry.getClient().update(index, docKey, param, null);
		} catch (DocumentMissingException e) {
			throw new org.elasticsearch.index.engine.DocumentMissingException(null,
					"notFound", docKey);
		}
	}

	/**
	 * Returns true when "ekp" exists and also when NoNodeAvailableException is raised. It returns
	 * false when the index is absent or any other error occurs.
	 */
	@Override
	public boolean isReady() {
		try {
			boolean indexExists = ESRestClientFactry.getClient().indexExists("ekp");
			if (indexExists) {
				return true;
			}
			log.debug("不存在索引：ekp");
		} catch (NoNodeAvailableException e) {
			log.debug("连接es错误", e);
			return true;
		} catch (Exception e) {
			log.debug("es状态错误", e);
		}
		return false;
	}

}
