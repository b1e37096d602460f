/*
 * Gives the mobile module the base module's request helpers and decides whether an invoice is made
 * out to a given company. The first three methods pass their arguments straight to FsscBaseUtil,
 * so they behave exactly as the base versions do.
 */
package com.selnotix.kmss.fssc.mobile.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 移动端模块的公共方法
 */
public class FsscMobileUtil {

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

	/**
	 * 发票抬头是否为当前公司：购方名称须与公司名称一致，发票带购方税号时还须与公司税号一致；
	 * 购方名称为空时不判断。结果为 "true" 或 "false"，发票类型不影响判断。
	 */
	public static String getIsCurrent(String companyName, String companyTaxNo, String fdPurchName,
			String fdTaxNumber, String fdInvoiceType) {
		// Because || binds looser than &&, a blank buyer name gives true at once. Otherwise the
		// names must match after trim, case-sensitively, and a tax number that is present must
		// match case-insensitively. Example: a buyer " abc " with company "abc" and tax numbers
		// "x1" and "X1" gives true, while "x2" against "X1" gives false.
		boolean current = StringUtil.isNull(fdPurchName)
				|| fdPurchName.trim().equals(StringUtil.getString(companyName).trim())
						&& (StringUtil.isNull(fdTaxNumber) || fdTaxNumber.trim()
								.equalsIgnoreCase(StringUtil.getString(companyTaxNo).trim()));
		return String.valueOf(current);
	}
}
