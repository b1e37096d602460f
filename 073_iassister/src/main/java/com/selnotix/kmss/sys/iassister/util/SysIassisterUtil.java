/*
 * Static helpers for the assistant module. One passes request-based model initialisation on to
 * SysAuthenUtil, and the other reads a bean property as text.
 */
package com.selnotix.kmss.sys.iassister.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.identity.util.SysAuthenUtil;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 智能助手的公共方法
 */
public class SysIassisterUtil {

	/**
	 * 用请求中以 i. 开头的参数初始化模型
	 */
	public static void initModelFromRequest(IBaseModel model,
			RequestContext requestContext) throws Exception {
		SysAuthenUtil.initModelFromRequest(model, requestContext);
	}

	/**
	 * 对象属性（可为 a.b 形式）的文本值，属性值为null时返回null
	 */
	public static String getProperty(String name, Object bean)
			throws Exception {
		// A dotted name reads nested getters: "docCreator.fdName" calls getDocCreator() and then
		// getFdName() on the result.
		Object value = PropertyUtils.getProperty(bean, name);
		// Non-null values become their toString text, so an Integer 3 gives "3".
		return value == null ? null : value.toString();
	}
}
