/*
 * Adds the custom HQL functions kmss_sql and kmss_datediff to Hibernate's Oracle9Dialect. Both are
 * registered in the constructor as KmssHQLFunctionTemplete objects holding this dialect, the name,
 * the result type and the argument classes. kmss_datediff renders Oracle date arithmetic as SQL
 * text.
 */
package com.selnotix.kmss.db.oracle.dialect;

import com.selnotix.kmss.framework.hibernate.hqlfunction.HQLFunction;
import com.selnotix.kmss.framework.hibernate.hqlfunction.KmssHQLFunctionTemplete;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Oracle9Dialect;
import org.hibernate.type.StandardBasicTypes;

public class KmssOracle9Dialect extends Oracle9Dialect implements OracleDialect {
	private static final Log logger = LogFactory
			.getLog(KmssOracle9Dialect.class);

	public KmssOracle9Dialect() {
		super();
		try {
			// An exception here stops kmss_sql from being registered; it is only logged, and the
			// dialect is still built.
			registerFunction("kmss_datediff", new KmssHQLFunctionTemplete(this,
					"kmss_datediff", StandardBasicTypes.LONG, String.class,
					String.class, String.class));
			registerFunction("kmss_sql", new KmssHQLFunctionTemplete(this,
					"kmss_sql", StandardBasicTypes.STRING, String.class));
		} catch (Exception e) {
			logger.error("注册自定义函数过程中出现异常", e);
		}
		// Called outside the try, after the registrations, so it sees every function registered
		// before any failure.
		HQLFunction.initSupportMap(getFunctions());
	}

	/**
	 * Forwards to the default reached through OracleDialect.
	 */
	public String kmss_sql(String sql) {
		return OracleDialect.super.kmss_sql(sql);
	}

	/**
	 * Returns an SQL fragment with the arguments inserted verbatim. Blank or "null" inputs become
	 * "day" and sysdate.
	 */
	public String kmss_datediff(String endTime, String beginTime,
			String datePart) {
		String fun = null;
		if (StringUtils.isBlank(datePart) || "null".equals(datePart)) {
			datePart = "day";
		}
		if (StringUtils.isBlank(beginTime) || "null".equals(beginTime)) {
			beginTime = "sysdate";
		}
		if (StringUtils.isBlank(endTime) || "null".equals(endTime)) {
			endTime = "sysdate";
		}
		if ("day".equals(datePart)) {
			fun = new StringBuilder("To_Number(TRUNC(").append(endTime)
					.append(") - TRUNC(").append(beginTime).append("))")
					.toString();
		} else if ("hour".equals(datePart)) {
			fun = new StringBuilder("floor( (").append(endTime)
					.append(" - cast(").append(beginTime).append(" as date))*24)").toString();
		} else if ("minute".equals(datePart)) {
			// The day difference is scaled to minutes: 0.5 days gives floor(720.0) = 720.
			fun = new StringBuilder("floor( (").append(endTime)
					.append(" - cast(").append(beginTime).append(" as date))*24*60)").toString();
		} else if ("second".equals(datePart)) {
			fun = new StringBuilder("floor( (").append(endTime)
					.append(" - cast(").append(beginTime).append(" as date))*24*60*60)").toString();
		} else if ("milli".equals(datePart)) {
			fun = new StringBuilder("floor( (").append(endTime)
					.append(" - cast(").append(beginTime).append(" as date))*24*60*60*1000)").toString();
		}
		// Null if the unit is not one of the five exact names.
		return fun;
	}
}
