/*
 * Statistics configuration for a result set; all three constructors accept input but store
 * nothing.
 */
package com.selnotix.kmss.sys.modeling.base.result.model;

import net.sf.json.JSONObject;

/**
 * 统计配置（结果集维度）
 *
 */
public class Statistics {

	public Statistics() {
	}

	public Statistics(String statisticsCfgStr) {

	}

	public Statistics(JSONObject statisticsCfgJson) {

	}
}
