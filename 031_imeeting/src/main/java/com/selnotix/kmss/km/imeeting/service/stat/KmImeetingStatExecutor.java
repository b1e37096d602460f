/*
 * Contract for running statistics from a query-model map, giving chart data as a StatResult or
 * list and drill-down rows as JSON.
 */
package com.selnotix.kmss.km.imeeting.service.stat;

import com.selnotix.kmss.sys.task.util.StatResult;

import java.util.Map;

import net.sf.json.JSON;

public interface KmImeetingStatExecutor {
	public StatResult executeStatChart(Map<String,Object> sqlModel) throws Exception;

	// 执行列表统计
	public JSON executeStatList(Map<String, Object> sqlModel) throws Exception;

	// 执行下钻明细列表统计
	public JSON executeStatListDetail(Map<String, Object> sqlModel)
			throws Exception;
}
