/*
 * Extends Hibernate's MySQL5 dialect with two HQL functions, kmss_sql and kmss_datediff, whose
 * names and String argument lists match the public methods below. The constructor also maps
 * LONGVARCHAR to Hibernate's text type. It then passes the dialect's function map to
 * HQLFunction.initSupportMap after the try, so a failed registration is only logged.
 */
package com.selnotix.kmss.framework.hibernate.hqlfunction.dialect;

import com.selnotix.kmss.framework.hibernate.hqlfunction.HQLFunction;
import com.selnotix.kmss.framework.hibernate.hqlfunction.KmssHQLFunctionTemplete;
import com.selnotix.kmss.sys.hibernate.dialect.KmssDialect;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.dialect.MySQL5Dialect;

public class KmssMySQL5Dialect extends MySQL5Dialect implements KmssDialect {

	private static final Log logger = LogFactory
			.getLog(KmssMySQL5Dialect.class);

	public KmssMySQL5Dialect() {
		super();
		try {

			registerHibernateType(Types.LONGVARCHAR, StandardBasicTypes.TEXT.getName());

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
	 * Strips the first and last character and turns each ${ and }$ into a single quote; the input
	 * needs at least two characters.
	 */
	public String kmss_sql(String sql) {
		// 去掉首尾字符
		sql = sql.substring(1, sql.length() - 1);
		// 替换{}成''
		sql = sql.replaceAll("\\$\\{", "\\'").replaceAll("\\}\\$", "\\'");
		return sql;
	}

	/**
	 * Builds a MySQL expression for end minus begin in the unit named by datePart. A missing or
	 * literal "null" part means day, and a missing time means NOW(). Day uses DATEDIFF; the other
	 * units divide or scale the difference of unix_timestamp values, so milli is whole seconds
	 * times 1000. For ("t.e","t.b","minute") the result is
	 * (unix_timestamp(t.e)-unix_timestamp(t.b))/60.
	 */
	public String kmss_datediff(String endTime, String beginTime,
			String datePart) {
		String fun = null;
		if (StringUtil.isNull(datePart) || "null".equals(datePart)) {
			datePart = "day";// 默认为按天计算
		}
		if (StringUtil.isNull(beginTime) || "null".equals(beginTime)) {
			beginTime = "NOW()";
		}
		if (StringUtil.isNull(endTime) || "null".equals(endTime)) {
			endTime = "NOW()";
		}
		if ("day".equals(datePart)) {
			// 按天计算
			fun = new StringBuilder("DATEDIFF(").append(endTime).append(",")
					.append(beginTime).append(")").toString();
		} else if ("hour".equals(datePart)) {
			// 按小时计算
			fun = new StringBuilder("(unix_timestamp(").append(endTime).append(
					")")
					.append("-unix_timestamp(").append(beginTime)
					.append("))/(60*60)").toString();
		} else if ("minute".equals(datePart)) {
			// 按分钟计算
			fun = new StringBuilder("(unix_timestamp(").append(endTime).append(
					")")
					.append("-unix_timestamp(").append(beginTime)
					.append("))/60").toString();
		} else if ("second".equals(datePart)) {
			// 按秒计算
			fun = new StringBuilder("(unix_timestamp(").append(endTime).append(
					")")
					.append("-unix_timestamp(").append(beginTime).append("))")
					.toString();
		} else if ("milli".equals(datePart)) {
			// 按毫秒计算
			fun = new StringBuilder("(unix_timestamp(").append(endTime).append(
					")").append("-unix_timestamp(").append(beginTime).append(
					"))*1000").toString();
		}
		// Any datePart other than the five handled names leaves fun null.
		return fun;
	}

}
