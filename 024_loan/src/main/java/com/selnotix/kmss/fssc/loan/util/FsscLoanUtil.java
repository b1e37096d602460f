/*
 * Static helpers for the loan module. Each one passes its arguments unchanged to the FsscBaseUtil
 * method of the same name. They cover three jobs: initialising a model from request parameters,
 * adding date-range conditions to an HQL query, and limiting that query to an owning model.
 */
package com.selnotix.kmss.fssc.loan.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 借还款模块的公共方法
 */
public class FsscLoanUtil {

	/**
	 * 用请求中以 i. 开头的参数初始化模型
	 */
	public static void initModelFromRequest(IBaseModel model, RequestContext requestContext) throws Exception {
		FsscBaseUtil.initModelFromRequest(model, requestContext);
	}

	/**
	 * 列表中日期属性的范围查询（请求参数 q.属性名）
	 */
	public static void buildHqlInfoDate(HQLInfo hqlInfo, HttpServletRequest request, Class<?> modelClass)
			throws Exception {
		FsscBaseUtil.buildHqlInfoDate(hqlInfo, request, modelClass);
	}

	/**
	 * 按请求参数 fdModelName、fdModelId 限定所属模型
	 */
	public static void buildHqlInfoModel(HQLInfo hqlInfo, HttpServletRequest request) {
		FsscBaseUtil.buildHqlInfoModel(hqlInfo, request);
	}
}
