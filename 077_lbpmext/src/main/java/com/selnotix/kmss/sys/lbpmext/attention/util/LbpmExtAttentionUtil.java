/*
 * Static helpers for list queries and model set-up. Each method passes its arguments unchanged to
 * the matching SysTokenUtil method and returns nothing of its own.
 */
package com.selnotix.kmss.sys.lbpmext.attention.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.token.server.util.SysTokenUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 流程关注的列表查询和初始化工具
 */
public abstract class LbpmExtAttentionUtil {

	/**
	 * 列表中日期属性的范围查询（请求参数 q.属性名）
	 */
	public static void buildHqlInfoDate(HQLInfo hqlInfo, HttpServletRequest request,
			Class<?> modelClass) throws Exception {
		// Adds the date range conditions to hqlInfo for the given model class.
		SysTokenUtil.buildHqlInfoDate(hqlInfo, request, modelClass);
	}

	/**
	 * 按请求参数 fdModelName、fdModelId 限定所属模型
	 */
	public static void buildHqlInfoModel(HQLInfo hqlInfo, HttpServletRequest request) {
		SysTokenUtil.buildHqlInfoModel(hqlInfo, request);
	}

	/**
	 * 用请求中以 i. 开头的参数初始化模型
	 */
	public static void initModelFromRequest(IBaseModel model, RequestContext requestContext)
			throws Exception {
		SysTokenUtil.initModelFromRequest(model, requestContext);
	}
}
