/*
 * Runs a configured function by key or id and returns its JSON result. It looks up the function
 * record through the Spring bean ticCoreFuncBaseService and checks that it is enabled. It then
 * passes the parsed input to ticMiddlewareService, tagged with the API log source, and parses the
 * returned string back into a JSONObject.
 */
package com.selnotix.kmss.tic.core.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.tic.core.common.exception.TicApiCallFuncException;
import com.selnotix.kmss.tic.core.common.service.ITicCoreFuncBaseService;
import com.selnotix.kmss.tic.core.log.constant.TicCoreLogConstant;
import com.selnotix.kmss.tic.core.middleware.TicMiddlewareService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

/**
 * 通过关键字获取对应函数
 */
public class APICallFuncUtil {

	/**
	 * 函数调用
	 * @param inParam 入参
	 * @param key 函数id或关键字
	 * @return 调用结果
	 */
	public static JSONObject callFunc(String inParam, String key) throws Exception {
		ITicCoreFuncBaseService ticCoreFuncBaseService = (ITicCoreFuncBaseService) SpringBeanUtil.getBean("ticCoreFuncBaseService");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("fdId,fdIsAvailable");
		// The same value is bound to both parameters, so a caller may pass either the function's
		// key or its id.
		hqlInfo.setWhereBlock("fdKey=:key or fdId=:id");
		hqlInfo.setParameter("key", key);
		hqlInfo.setParameter("id", key);
		List findValue = ticCoreFuncBaseService.findValue(hqlInfo);
		if (null != findValue && findValue.size() > 0) {
			// Only the first matching row is used; each row holds the selected columns in order,
			// so index 0 is fdId and index 1 is fdIsAvailable.
			Object[] values = (Object[]) findValue.get(0);
			String funcId = (String) values[0];
			Boolean isAvailable = (Boolean) values[1];
			if (isAvailable) {
				TicMiddlewareService ticMiddlewareService = (TicMiddlewareService) SpringBeanUtil.getBean("ticMiddlewareService");
				JSONObject inParamJson;
				// A null or empty input string becomes an empty JSON object rather than failing to
				// parse.
				if (StringUtil.isNotNull(inParam)) {
					inParamJson = JSON.parseObject(inParam);
				} else {
					inParamJson = new JSONObject();
				}
				String rtnJson = ticMiddlewareService.executeFromExecSource(inParamJson, funcId, TicCoreLogConstant.TIC_CORE_LOG_SOURCE_API.toString());
				return JSON.parseObject(rtnJson);
			} else {
				throw new TicApiCallFuncException("该关键字对应函数未开启,函数id:" + funcId);
			}
		} else {
			// Thrown when no row matches, so callers get an exception rather than a null result.
			throw new TicApiCallFuncException("该关键字无法查到对应函数");
		}
	}
}
