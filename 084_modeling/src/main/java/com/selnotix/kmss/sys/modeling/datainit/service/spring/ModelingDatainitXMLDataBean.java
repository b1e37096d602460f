/*
 * Reports import progress as a one-row list of maps built from the ProcessRuntime held by the
 * datainit service. With no runtime, only status 0 is returned. The "simple" method returns status
 * and a percentage for polling. Otherwise, times, counters and the app map are returned, and a
 * finished run's status is reset to 0.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.modeling.datainit.model.ProcessRuntime;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingAppDatainitService;
import com.selnotix.kmss.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 导入数据的进度获取
 *
 */
public class ModelingDatainitXMLDataBean implements IXMLDataBean {

	private IModelingAppDatainitService modelingAppDatainitService;

	public void setModelingAppDatainitService(
			IModelingAppDatainitService modelingAppDatainitService) {
		this.modelingAppDatainitService = modelingAppDatainitService;
	}

	@Override
	public List<Map<String, Object>> getDataList(RequestContext requestInfo)
			throws Exception {
		ProcessRuntime runtime = modelingAppDatainitService
				.getProcessRuntime();
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		Map<String, Object> value = new HashMap<String, Object>();
		if (runtime == null) {
			value.put("status", 0);
			rtnList.add(value);
			return rtnList;
		}
		Locale locale = requestInfo.getLocale();
		String method = requestInfo.getParameter("method");
		if ("simple".equals(method)) {
			return this.getSimpleResult(runtime, rtnList, value);
		}
		return this.getFullResult(locale, runtime, rtnList, value);
	}

	/**
	 * 获取简单信息，用于刷新进度
	 *
	 * @param runtime
	 * @param rtnList
	 * @param value
	 * @return
	 */
	private List<Map<String, Object>> getSimpleResult(ProcessRuntime runtime,
			List<Map<String, Object>> rtnList, Map<String, Object> value) {
		value.put("status", runtime.getStatus());
		int percent;
		// A status of 0 or below is treated as finished, so the percentage shows 100.
		if (runtime.getStatus() <= 0) {
			percent = 100;
		} else {
			// Handled items are compared with processCount, which is clamped to at least 1 to
			// avoid division by zero. For example, 3 successes, 1 ignore and 1 failure against 8
			// gives 500/8 = 62%, and the result is capped at 100%.
			int handleCount = runtime.getSuccessCount()
					+ runtime.getIgnoreCount() + runtime.getFailureCount();
			int processCount = runtime.getProcessCount() <= 0 ? 1
					: runtime.getProcessCount();
			percent = handleCount > processCount ? 100
					: (handleCount * 100 / processCount);
		}
		value.put("percent", percent + "%");
		rtnList.add(value);
		return rtnList;
	}

	/**
	 * 获取完整信息，请求结果后展示详细信息
	 *
	 * @param locale
	 * @param runtime
	 * @param rtnList
	 * @param value
	 * @return
	 */
	private List<Map<String, Object>> getFullResult(Locale locale,
			ProcessRuntime runtime, List<Map<String, Object>> rtnList,
			Map<String, Object> value) {
		value.put("currentTime", DateUtil.convertDateToString(new Date(),
				"datetime", locale));
		value.put("startTime", DateUtil.convertDateToString(
				runtime.getStartTime(), "datetime", locale));
		value.put("endTime", DateUtil.convertDateToString(runtime.getEndTime(),
				"datetime", locale));
		value.put("status", runtime.getStatus());
		value.put("processCount", runtime.getProcessCount());
		value.put("successCount", runtime.getSuccessCount());
		value.put("ignoreCount", runtime.getIgnoreCount());
		value.put("addCount", runtime.getAddCount());
		value.put("updateCount", runtime.getUpdateCount());
		value.put("failureCount", runtime.getFailureCount());
		value.put("errorTitle", runtime.getErrorTitle());
		value.put("fileName", runtime.getFileName());
		// appMap is serialized to a JSON string, so the response map holds only plain values.
		value.put("appMap", JSONObject.fromObject(runtime.getAppMap())
				.toString());
		rtnList.add(value);
		// 导入结束 或者线程被暂停，解锁状态从0开始
		int status = runtime.getStatus();
		// These statuses include -1 and -2 as set by the import process; resetting to 0 on the
		// shared runtime makes the next request report the idle state.
		if (status == -2
				|| status == -1
				|| status == -3
				|| status == -5) {
			runtime.setStatus(0);
		}
		return rtnList;
	}
}
