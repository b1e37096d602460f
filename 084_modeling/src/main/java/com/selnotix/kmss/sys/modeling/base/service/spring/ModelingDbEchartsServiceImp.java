/*
 * Removes the chart sets, charts and tables that an app model owns in the chart module, and calls
 * deleteDbEchartsTotal for each removed id. The three services are reached through ModuleCenter
 * API proxies and the cleanup helper through a static proxy, so any one that is absent is skipped.
 * The same id query drives all three deletions, in the order chart sets, charts, tables.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.module.core.proxy.IDynamicProxy;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.sys.modeling.base.depend.IDbEchartsChartServiceApi;
import com.selnotix.kmss.sys.modeling.base.depend.IDbEchartsChartSetServiceApi;
import com.selnotix.kmss.sys.modeling.base.depend.IDbEchartsTableServiceApi;
import com.selnotix.kmss.sys.modeling.base.depend.IDbEchartsTotalServiceApi;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingDbEchartsService;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.List;

public class ModelingDbEchartsServiceImp implements IModelingDbEchartsService {

	/**
	 * 应用 删除统计时，删除图形设置、图形、表格
	 * 
	 * @param appId
	 * @throws Exception
	 */
	@Override
	public void deleteByAppId(String appId) throws Exception {
		// Records are matched by fdKey equal to the app id and by fdModelName equal to
		// ModelingAppModel's class name; the id passes through quoteLiteral, and a null id becomes
		// the text null because StringBuilder appends it as such.
		String whereBlock = new StringBuilder("fdKey='").append(quoteLiteral(appId))
				.append("' and fdModelName='")
				.append(ModelingAppModel.class.getName()).append("'")
				.toString();
		String selectBlock = "fdId";
		// Looked up once and reused; if it is absent, records are still deleted and only the
		// totals call is skipped.
		IDynamicProxy staticProxy = ModuleCenter.getStaticProxy(
				"com.selnotix.kmss.dbcenter.echarts.util.DbEchartsTotalUtil");
		// 图形设置
		IDbEchartsChartSetServiceApi chartSetService = (IDbEchartsChartSetServiceApi) ModuleCenter
				.getApiProxy(IDbEchartsChartSetServiceApi.class);
		if (chartSetService != null) {
			// Only fdId is selected, so each returned list holds the ids to delete; an empty list
			// deletes nothing.
			List<String> chartSetList = chartSetService.findValue(selectBlock,
					whereBlock, "");
			if (!ArrayUtil.isEmpty(chartSetList)) {
				for (String id : chartSetList) {
					chartSetService.delete(id);
					// The totals call receives the total-service proxy, fetched again for each id,
					// together with the id just deleted.
					if (staticProxy != null) {
						staticProxy.invoke("deleteDbEchartsTotal",
								new Object[] {
										ModuleCenter.getApiProxy(
												IDbEchartsTotalServiceApi.class),
										id });
					}
				}
			}
		}
		// 图形
		IDbEchartsChartServiceApi chartService = (IDbEchartsChartServiceApi) ModuleCenter
				.getApiProxy(IDbEchartsChartServiceApi.class);
		if (chartService != null) {
			List<String> chartList = chartService.findValue(selectBlock,
					whereBlock, "");
			if (!ArrayUtil.isEmpty(chartList)) {
				for (String id : chartList) {
					chartService.delete(id);
					if (staticProxy != null) {
						staticProxy.invoke("deleteDbEchartsTotal",
								new Object[] {
										ModuleCenter.getApiProxy(
												IDbEchartsTotalServiceApi.class),
										id });
					}
				}
			}
		}
        // 表格
		IDbEchartsTableServiceApi tableService = (IDbEchartsTableServiceApi) ModuleCenter
				.getApiProxy(IDbEchartsTableServiceApi.class);
		if (tableService != null) {
			List<String> tableList = tableService.findValue(selectBlock,
					whereBlock, "");
			if (!ArrayUtil.isEmpty(tableList)) {
				for (String id : tableList) {
					tableService.delete(id);
					if (staticProxy != null) {
						staticProxy.invoke("deleteDbEchartsTotal",
								new Object[] {
										ModuleCenter.getApiProxy(
												IDbEchartsTotalServiceApi.class),
										id });
					}
				}
			}
		}

	}

	/**
	 * Doubles each single quote so the value stays within one string literal, so a'b becomes a''b;
	 * null is returned unchanged.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
