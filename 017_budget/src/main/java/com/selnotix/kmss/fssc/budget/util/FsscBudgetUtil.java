/*
 * Budget-module entry for filling a model from request parameters; it hands model and request
 * context unchanged to FsscBaseUtil.initModelFromRequest.
 */
package com.selnotix.kmss.fssc.budget.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;

/**
 * 预算模块的公共方法
 */
public class FsscBudgetUtil {

	/**
	 * 用请求中以 i. 开头的参数初始化模型
	 */
	public static void initModelFromRequest(IBaseModel model, RequestContext requestContext) throws Exception {
		FsscBaseUtil.initModelFromRequest(model, requestContext);
	}
}
