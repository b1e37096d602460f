/*
 * Extends Hibernate's SQL Server dialect with two custom HQL functions and maps VARCHAR columns to
 * nvarchar. The constructor registers kmss_datediff and kmss_sql as KmssHQLFunctionTemplete
 * objects, each given this dialect, its name, a return type and its String argument types, and
 * then passes the dialect's function map to HQLFunction.initSupportMap. The public methods of the
 * same names turn string arguments into SQL text.
 */
package com.selnotix.kmss.framework.hibernate.hqlfunction.dialect;

import java.sql.Types;

import com.selnotix.kmss.framework.hibernate.hqlfunction.HQLFunction;
import com.selnotix.kmss.framework.hibernate.hqlfunction.KmssHQLFunctionTemplete;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Hibernate;
import org.hibernate.dialect.SQLServerDialect;

public class KmssSQLServerDialect extends SQLServerDialect {

	private static final Log logger = LogFactory.getLog(KmssSQLServerDialect.class);

	public KmssSQLServerDialect() {
		super();
		try {
			// 日期相减
			this.registerFunction(
					"kmss_datediff",
					new KmssHQLFunctionTemplete(this,
							"kmss_datediff", Hibernate.LONG,
							java.lang.String.class, java.lang.String.class,
							java.lang.String.class));
			// 嵌套sql函数
			this.registerFunction(
					"kmss_sql",
					new KmssHQLFunctionTemplete(this,
							"kmss_sql", Hibernate.STRING,
							java.lang.String.class));
			// 覆盖默认的VARCHAR列类型，使用nvarchar以支持中文
			registerColumnType(Types.VARCHAR, "nvarchar($l)");
		} catch (Exception e) {
			// A failure in any registration is logged and swallowed, so the dialect is still built
			// with whatever was registered before the failure.
			logger.error("\u6ce8\u518c\u81ea\u5b9a\u4e49\u51fd\u6570\u8fc7\u7a0b\u4e2d\u51fa\u73b0\u5f02\u5e38", e);
		}
		// This call sits outside the try, so the support map is filled even when a registration
		// failed.
		HQLFunction.initSupportMap(this.getFunctions());
	}

	/**
	 * 拼接SQL语句：去掉首尾字符，并将${和}$替换为单引号
	 */
	public String kmss_sql(String inVar) {
		// Strips the first and last character, and input shorter than two characters throws. For
		// example, [a${x}$b] becomes a${x}$b here, and the next line turns it into a'x'b.
		inVar = inVar.substring(1, inVar.length() - 1);
		inVar = inVar.replaceAll("\\$\\{", "\\'").replaceAll("\\}\\$", "\\'");
		return inVar;
	}

	// 自定义日期相减函数
	// endTime:结束时间
	// beginTime：开始时间
	// datePart：单位
	public String kmss_datediff(String endTime, String beginTime,
			String datePart) {
		String fun = null;
		// A blank value or the literal text null falls back to day for the unit, and to getdate()
		// for either time.
		if (StringUtil.isNull(datePart) || "null".equals(datePart)) {
			datePart = "day";
		}
		if (StringUtil.isNull(beginTime) || "null".equals(beginTime)) {
			beginTime = "getdate()";// 默认当前日期
		}
		if (StringUtil.isNull(endTime) || "null".equals(endTime)) {
			endTime = "getdate()";// 默认当前日期
		}
		// beginTime comes before endTime in the output, so (e.end, e.begin, hour) gives
		// datediff(hh,e.begin,e.end).
		if ("day".equals(datePart)) {// 天
			fun = new StringBuilder("datediff(dd,").append(beginTime).append(
					",").append(endTime).append(")").toString();
			return fun;
		}
		if ("hour".equals(datePart)) {// 小时
			fun = new StringBuilder("datediff(hh,").append(beginTime).append(
					",").append(endTime).append(")").toString();
			return fun;
		}
		if ("minute".equals(datePart)) {// 分钟
			fun = new StringBuilder("datediff(mi,").append(beginTime).append(
					",").append(endTime).append(")").toString();
			return fun;
		}
		if ("second".equals(datePart)) {// 秒
			fun = new StringBuilder("datediff(ss,").append(beginTime).append(
					",").append(endTime).append(")").toString();
			return fun;
		}
		if ("milli".equals(datePart)) {// 毫秒
			fun = new StringBuilder("datediff(ms,").append(beginTime).append(
					",").append(endTime).append(")").toString();
			return fun;
		}
		// Any unit other than the five handled above returns null.
		return fun;
	}
}
