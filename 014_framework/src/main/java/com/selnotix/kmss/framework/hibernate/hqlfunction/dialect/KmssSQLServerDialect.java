/*
 * Extends Hibernate's SQL Server dialect with the kmss_sql and kmss_datediff HQL functions and
 * with nvarchar mappings for VARCHAR and CLOB. It then passes the dialect's function map to
 * HQLFunction.initSupportMap, outside the try. The four-argument getTypeName is overridden so it
 * returns ntext for CLOB.
 */
package com.selnotix.kmss.framework.hibernate.hqlfunction.dialect;

import com.selnotix.kmss.framework.hibernate.hqlfunction.HQLFunction;
import com.selnotix.kmss.framework.hibernate.hqlfunction.KmssHQLFunctionTemplete;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.HibernateException;
import org.hibernate.dialect.SQLServerDialect;

public class KmssSQLServerDialect extends SQLServerDialect {

	private static final Log logger = LogFactory
			.getLog(KmssSQLServerDialect.class);

	public KmssSQLServerDialect() {
		try {

			registerFunction(
					"kmss_datediff",
					new KmssHQLFunctionTemplete(this, "kmss_datediff",
							StandardBasicTypes.LONG, String.class, String.class,
							String.class));

			registerFunction("kmss_sql", new KmssHQLFunctionTemplete(this,
					"kmss_sql", StandardBasicTypes.STRING, String.class));
			// These mappings sit in the same try as the function registrations, so an exception
			// from a registration above skips them.
			registerColumnType(Types.VARCHAR, "nvarchar($l)");
			registerColumnType(Types.CLOB, "nvarchar(max)");
		} catch (Exception e) {
			logger.error("注册自定义函数过程中出现异常", e);
		}
		HQLFunction.initSupportMap(this.getFunctions());
	}

	/**
	 * CLOB 类型建表时使用 ntext
	 */
	@Override
	public String getTypeName(int code, long length, int precision, int scale)
			throws HibernateException {
		// CLOB returns ntext for any length, before the nvarchar(max) mapping from the constructor
		// is looked up; every other code goes to the parent.
		switch (code) {
		case Types.CLOB:
			return "ntext";
		}
		return super.getTypeName(code, length, precision, scale);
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
	 * Maps datePart to a datediff unit code (dd, hh, mi, ss, ms) and puts beginTime before
	 * endTime, as datediff expects. Missing or literal "null" arguments become day and getdate().
	 * For ("t.e","t.b","hour") the result is datediff(hh,t.b,t.e).
	 */
	public String kmss_datediff(String endTime, String beginTime,
			String datePart) {
		String fun = null;
		if (StringUtil.isNull(datePart) || "null".equals(datePart)) {
			datePart = "day";// 默认为按天计算
		}
		if (StringUtil.isNull(beginTime) || "null".equals(beginTime)) {
			beginTime = "getdate()";
		}
		if (StringUtil.isNull(endTime) || "null".equals(endTime)) {
			endTime = "getdate()";
		}
		if ("day".equals(datePart)) {
			// 按天计算
			fun = new StringBuilder("datediff(dd,").append(beginTime)
					.append(",").append(endTime).append(")").toString();
		} else if ("hour".equals(datePart)) {
			// 按小时计算
			fun = new StringBuilder("datediff(hh,").append(beginTime)
					.append(",").append(endTime).append(")").toString();
		} else if ("minute".equals(datePart)) {
			// 按分钟计算
			fun = new StringBuilder("datediff(mi,").append(beginTime)
					.append(",").append(endTime).append(")").toString();
		} else if ("second".equals(datePart)) {
			// 按秒计算
			fun = new StringBuilder("datediff(ss,").append(beginTime)
					.append(",").append(endTime).append(")").toString();
		} else if ("milli".equals(datePart)) {
			// 按毫秒计算
			fun = new StringBuilder("datediff(ms,").append(beginTime).append(
					",").append(endTime).append(")").toString();
		}
		// Any other datePart returns null.
		return fun;
	}

}
