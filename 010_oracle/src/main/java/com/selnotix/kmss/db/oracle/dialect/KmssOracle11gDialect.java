/*
 * Builds on Hibernate's Oracle10gDialect and registers kmss_datediff and kmss_sql as custom HQL
 * functions in the constructor. Each is wrapped in a KmssHQLFunctionTemplete built from this
 * dialect, the name, the Hibernate result type and the argument classes.
 */
package com.selnotix.kmss.db.oracle.dialect;

import com.selnotix.kmss.framework.hibernate.hqlfunction.HQLFunction;
import com.selnotix.kmss.framework.hibernate.hqlfunction.KmssHQLFunctionTemplete;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.type.StandardBasicTypes;

public class KmssOracle11gDialect extends Oracle10gDialect implements OracleDialect {
	private static final Log logger = LogFactory
			.getLog(KmssOracle11gDialect.class);

	public KmssOracle11gDialect() {
		super();
		try {
			// If this call throws, kmss_sql is never registered and the error is only logged.
			registerFunction("kmss_datediff", new KmssHQLFunctionTemplete(this,
					"kmss_datediff", StandardBasicTypes.LONG, String.class,
					String.class, String.class));
			registerFunction("kmss_sql", new KmssHQLFunctionTemplete(this,
					"kmss_sql", StandardBasicTypes.STRING, String.class));
		} catch (Exception e) {
			logger.error("注册自定义函数过程中出现异常", e);
		}
		// Placed outside the try so the registered function map is passed on even after a failed
		// registration.
		HQLFunction.initSupportMap(getFunctions());
	}

	/**
	 * Produces an SQL fragment whose arguments are inserted verbatim. Blank or "null" arguments
	 * default to "day" and sysdate.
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
		// "day" truncates both times to midnight, so only whole calendar days count: 23:00 to
		// 01:00 next day gives 1.
		if ("day".equals(datePart)) {
			fun = new StringBuilder("To_Number(TRUNC(").append(endTime)
					.append(") - TRUNC(").append(beginTime).append("))")
					.toString();
		} else if ("hour".equals(datePart)) {
			// Date subtraction yields days, scaled to hours here: 0.25 days gives floor(6.0) = 6.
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
		// Stays null for any unit not matched exactly, such as "Minute".
		return fun;
	}

	@Override
	public String kmss_sql(String sql) {
		return OracleDialect.super.kmss_sql(sql);
	}

}
