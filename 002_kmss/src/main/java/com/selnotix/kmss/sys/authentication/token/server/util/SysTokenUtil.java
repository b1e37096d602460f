/*
 * Adds filter conditions to an HQLInfo from request parameters: date ranges on every Date property
 * of the model, and equality on fdModelName and fdModelId. Each condition is appended with " and "
 * to the existing where block, and its named parameter is set on the same HQLInfo.
 * initModelFromRequest only delegates to SysAuthenUtil.
 */
package com.selnotix.kmss.sys.authentication.token.server.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.identity.util.SysAuthenUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.beans.PropertyDescriptor;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.type.StandardBasicTypes;

/**
 * Token机制的列表查询和初始化工具
 */
public abstract class SysTokenUtil {

	/**
	 * 日期范围查询：请求参数 q.属性名 的第一个值为开始日期，第二个值为结束日期（含当天），
	 * 只处理模型中的日期属性
	 */
	public static void buildHqlInfoDate(HQLInfo hqlInfo,
			HttpServletRequest request, Class<?> modelClass) throws Exception {
		// The HQL alias is the simple class name with a lower-case first letter, so SysTokenConfig
		// gives sysTokenConfig. The query must use that alias.
		String table = modelClass.getSimpleName();
		table = Character.toLowerCase(table.charAt(0)) + table.substring(1);
		for (PropertyDescriptor desc : PropertyUtils
				.getPropertyDescriptors(modelClass)) {
			// Only Date-typed properties are considered; properties without a type, such as
			// indexed ones, are skipped.
			if (desc.getPropertyType() == null
					|| !Date.class.isAssignableFrom(desc.getPropertyType())) {
				continue;
			}
			String name = desc.getName();
			String[] values = request.getParameterValues("q." + name);
			if (values == null) {
				continue;
			}
			// Either bound may be blank on its own, which leaves that side of the range open.
			if (values.length > 0 && StringUtil.isNotNull(values[0])) {
				String para = name + "_start";
				appendWhere(hqlInfo, table + "." + name + " >= :" + para);
				hqlInfo.setParameter(para, DateUtil.convertStringToDate(
						values[0], "date", null),
						StandardBasicTypes.TIMESTAMP);
			}
			if (values.length > 1 && StringUtil.isNotNull(values[1])) {
				String para = name + "_end";
				appendWhere(hqlInfo, table + "." + name + " < :" + para);
				// The end is moved to the next day and compared with a strict less-than, so the
				// whole end day is included: day D becomes "< D+1".
				hqlInfo.setParameter(para, DateUtil.getNextDay(DateUtil
						.convertStringToDate(values[1], "date", null), 1),
						StandardBasicTypes.TIMESTAMP);
			}
		}
	}

	/**
	 * 按请求参数 fdModelName、fdModelId 限定所属模型
	 */
	public static void buildHqlInfoModel(HQLInfo hqlInfo,
			HttpServletRequest request) {
		// Without a model table no condition is added, since the columns could not be qualified.
		String table = hqlInfo.getModelTable();
		if (table == null) {
			return;
		}
		String[] names = { "fdModelName", "fdModelId" };
		for (String name : names) {
			String value = request.getParameter(name);
			if (StringUtil.isNotNull(value)) {
				appendWhere(hqlInfo, table + "." + name + " = :" + name);
				hqlInfo.setParameter(name, value);
			}
		}
	}

	/**
	 * 用请求中以 i. 开头的参数初始化模型
	 */
	public static void initModelFromRequest(IBaseModel model,
			RequestContext request) throws Exception {
		SysAuthenUtil.initModelFromRequest(model, request);
	}

	private static void appendWhere(HQLInfo hqlInfo, String condition) {
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
				" and ", condition));
	}

}
