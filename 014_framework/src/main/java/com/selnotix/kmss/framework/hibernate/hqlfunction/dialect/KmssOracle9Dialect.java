/*
 * Extends Hibernate's Oracle9 dialect with the kmss_sql and kmss_datediff HQL functions. It then
 * passes the dialect's function map to HQLFunction.initSupportMap, outside the try, so a failed
 * registration is only logged. kmss_datediff returns Oracle SQL text, not a computed value.
 */
package com.selnotix.kmss.framework.hibernate.hqlfunction.dialect;

import com.selnotix.kmss.framework.hibernate.hqlfunction.HQLFunction;
import com.selnotix.kmss.framework.hibernate.hqlfunction.KmssHQLFunctionTemplete;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.dialect.Oracle9Dialect;

public class KmssOracle9Dialect extends Oracle9Dialect {

	private static final Log logger = LogFactory
			.getLog(KmssOracle9Dialect.class);

	public KmssOracle9Dialect() {

		try {

			registerFunction(
					"kmss_datediff",
					new KmssHQLFunctionTemplete(this, "kmss_datediff",
							StandardBasicTypes.LONG, String.class, String.class,
							String.class));

			registerFunction("kmss_sql", new KmssHQLFunctionTemplete(this,
					"kmss_sql", StandardBasicTypes.STRING, String.class));
		} catch (Exception e) {
			logger.error("注册自定义函数过程中出现异常", e);
		}
		HQLFunction.initSupportMap(this.getFunctions());
	}

	/**
	 * 不支持sql语句作为Hql的参数，需要使用该函数进行转换
	 */
	public String kmss_sql(String sql) {
		// 去掉首尾字符
		sql = sql.substring(1, sql.length() - 1);
		// 替换{}成''
		sql = sql.replaceAll("\\$\\{", "\\'").replaceAll("\\}\\$", "\\'");
		return sql;
	}

	/**
	 * Missing or literal "null" arguments fall back to day and sysdate. Day subtracts TRUNC of
	 * both values, so only calendar dates count. The other units take end minus begin cast to
	 * date, which Oracle gives in days, scale it by 24, 60, 60 and 1000 as needed, and floor it.
	 * For ("t.e","t.b","hour") the result is floor( (t.e - cast(t.b as date))*24).
	 */
	public String kmss_datediff(String endTime, String beginTime,
			String datePart) {
		String fun = null;
		if (StringUtil.isNull(datePart) || "null".equals(datePart)) {
			datePart = "day";// 默认为按天计算
		}
		if (StringUtil.isNull(beginTime) || "null".equals(beginTime)) {
			beginTime = "sysdate";
		}
		if (StringUtil.isNull(endTime) || "null".equals(endTime)) {
			endTime = "sysdate";
		}
		if ("day".equals(datePart)) {
			// 按天计算
			fun = new StringBuilder("To_Number(TRUNC(").append(endTime)
					.append(") - TRUNC(").append(beginTime).append("))")
					.toString();
		} else if ("hour".equals(datePart)) {
			// 按小时计算
			fun = new StringBuilder("floor( (").append(endTime).append(
					" - cast(").append(beginTime).append(
					" as date))*24)").toString();
		} else if ("minute".equals(datePart)) {
			// 按分钟计算
			fun = new StringBuilder("floor( (").append(endTime).append(
					" - cast(").append(beginTime).append(
					" as date))*24*60)").toString();
		} else if ("second".equals(datePart)) {
			// 按秒计算
			fun = new StringBuilder("floor( (").append(endTime).append(
					" - cast(").append(beginTime).append(
					" as date))*24*60*60)").toString();
		} else if ("milli".equals(datePart)) {
			// 按毫秒计算
			fun = new StringBuilder("floor( (").append(endTime).append(
					" - cast(").append(beginTime).append(
					" as date))*24*60*60*1000)").toString();
		}
		// Returns null when datePart is none of day, hour, minute, second or milli.
		return fun;
	}

}
