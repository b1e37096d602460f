/*
 * Extends Hibernate's Oracle 10g dialect with two custom HQL functions, kmss_datediff and
 * kmss_sql. The constructor registers them as KmssHQLFunctionTemplete objects, each given this
 * dialect, the function name, the Hibernate result type and the argument classes.
 */
package com.selnotix.kmss.db.oracle.dialect;

import com.selnotix.kmss.framework.hibernate.hqlfunction.HQLFunction;
import com.selnotix.kmss.framework.hibernate.hqlfunction.KmssHQLFunctionTemplete;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.type.StandardBasicTypes;

public class KmssOracle10gDialect extends Oracle10gDialect implements OracleDialect {
	private static final Log logger = LogFactory
			.getLog(KmssOracle10gDialect.class);

	public KmssOracle10gDialect() {
		super();
		try {
			// A registration error is only logged, so any later registration is skipped but
			// construction still completes.
			registerFunction("kmss_datediff", new KmssHQLFunctionTemplete(this,
					"kmss_datediff", StandardBasicTypes.LONG, String.class,
					String.class, String.class));
			registerFunction("kmss_sql", new KmssHQLFunctionTemplete(this,
					"kmss_sql", StandardBasicTypes.STRING, String.class));
		} catch (Exception e) {
			logger.error("注册自定义函数过程中出现异常", e);
		}
		// Runs after the registrations and outside the try, so it receives the function map even
		// when a registration failed.
		HQLFunction.initSupportMap(getFunctions());
	}

	/**
	 * Returns SQL text, not a value. The arguments are spliced in verbatim, so each must already
	 * be an SQL expression. Blank input, or the literal "null", defaults to unit "day" and to
	 * sysdate for either time.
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
			// Oracle date subtraction yields days, so the result is scaled and floored: a 1.5-day
			// gap gives floor(1.5*24) = 36 hours.
			fun = new StringBuilder("floor( (").append(endTime)
					.append(" - cast(").append(beginTime).append(" as date))*24)").toString();
		} else if ("minute".equals(datePart)) {
			fun = new StringBuilder("floor( (").append(endTime)
					.append(" - cast(").append(beginTime).append(" as date))*24*60)").toString();
		} else if ("second".equals(datePart)) {
			fun = new StringBuilder("floor( (").append(endTime)
					.append(" - cast(").append(beginTime).append(" as date))*24*60*60)").toString();
		} else if ("milli".equals(datePart)) {
			fun = new StringBuilder("floor( (").append(endTime)
					.append(" - cast(").append(beginTime).append(" as date))*24*60*60*1000)").toString();
		}
		// An unmatched unit such as "week", or "Hour" because matching is case-sensitive, returns
		// null.
		return fun;
	}

	/**
	 * Forwards to the default inherited through OracleDialect.
	 */
	@Override
	public String kmss_sql(String sql) {
		return OracleDialect.super.kmss_sql(sql);
	}
}
