/*
 * Helpers for the anonymous module's list queries. buildHqlInfoDate turns q.<property> request
 * parameters into date-range conditions on an HQLInfo. It only appends to the where block and
 * parameters already there, so it can run after other conditions are set. The model filter, model
 * initialization and role check are handed to other utilities.
 */
package com.selnotix.kmss.sys.anonym.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.identity.util.SysAuthenUtil;
import com.selnotix.kmss.sys.authentication.token.server.util.SysTokenUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.beans.PropertyDescriptor;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.type.StandardBasicTypes;

/**
 * 匿名模块的列表查询、初始化和角色工具
 */
public abstract class SysAnonymUtil {

	/** 分类角色：可维护全部匿名分类 */
	public static final String ROLE_CATE = "ROLE_SYSANONYM_CATEGORY_MAINTAINER";

	/**
	 * 日期范围查询：请求参数 q.属性名 的第一个值为开始日期，第二个值为结束日期（含当天）。
	 * 日期属性取自 modelClass，别名取自查询的模型（未设时取 modelClass）。
	 */
	public static void buildHqlInfoDate(HQLInfo hqlInfo,
			HttpServletRequest request, Class<?> modelClass) throws Exception {
		// The alias must match the one the query uses. With none set, it is the simple class name
		// with a lower-case first letter, e.g. SysAnonymMain gives sysAnonymMain.
		String table = hqlInfo.getModelTable();
		if (table == null) {
			table = modelClass.getSimpleName();
			table = Character.toLowerCase(table.charAt(0)) + table.substring(1);
		}
		for (PropertyDescriptor desc : PropertyUtils
				.getPropertyDescriptors(modelClass)) {
			// Only properties whose type is Date or a subtype take part; a descriptor with a null
			// type is skipped.
			if (desc.getPropertyType() == null
					|| !Date.class.isAssignableFrom(desc.getPropertyType())) {
				continue;
			}
			String name = desc.getName();
			String[] values = request.getParameterValues("q." + name);
			if (values == null) {
				continue;
			}
			// The where block is read once per property and written back after both bounds, so the
			// start and end conditions join with " and " to each other and to earlier conditions.
			String where = hqlInfo.getWhereBlock();
			if (values.length > 0 && StringUtil.isNotNull(values[0])) {
				where = StringUtil.linkString(where, " and ",
						table + "." + name + " >= :" + name + "_start");
				hqlInfo.setParameter(name + "_start", DateUtil
						.convertStringToDate(values[0], "date", null),
						StandardBasicTypes.TIMESTAMP);
			}
			if (values.length > 1 && StringUtil.isNotNull(values[1])) {
				where = StringUtil.linkString(where, " and ",
						table + "." + name + " < :" + name + "_end");
				// The end bound is exclusive and moved one day on: an end value of day d becomes <
				// d+1, so every time within day d still matches.
				hqlInfo.setParameter(name + "_end", DateUtil.getNextDay(DateUtil
						.convertStringToDate(values[1], "date", null), 1),
						StandardBasicTypes.TIMESTAMP);
			}
			hqlInfo.setWhereBlock(where);
		}
	}

	/**
	 * 按请求参数 fdModelName、fdModelId 限定所属模型
	 */
	public static void buildHqlInfoModel(HQLInfo hqlInfo,
			HttpServletRequest request) {
		SysTokenUtil.buildHqlInfoModel(hqlInfo, request);
	}

	/**
	 * 用请求中以 i. 开头的参数初始化模型
	 */
	public static void initModelFromRequest(IBaseModel model,
			RequestContext request) throws Exception {
		SysAuthenUtil.initModelFromRequest(model, request);
	}

	/**
	 * 当前用户是否拥有分类角色
	 */
	public static boolean isCateRole() {
		return UserUtil.checkRole(ROLE_CATE);
	}
}
