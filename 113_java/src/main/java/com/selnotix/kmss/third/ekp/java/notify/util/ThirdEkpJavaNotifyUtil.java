/*
 * One static helper that fills a model from the request by passing both straight to
 * SysTokenUtil.initModelFromRequest, with no work of its own.
 */
package com.selnotix.kmss.third.ekp.java.notify.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.token.server.util.SysTokenUtil;

/**
 * 待办对接的公共方法
 */
public class ThirdEkpJavaNotifyUtil {

	/**
	 * 用请求中以 i. 开头的参数初始化模型
	 */
	public static void initModelFromRequest(IBaseModel model, RequestContext requestContext)
			throws Exception {
		SysTokenUtil.initModelFromRequest(model, requestContext);
	}
}
