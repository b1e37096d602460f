/*
 * Extends Hibernate's Oracle12cDialect, registering kmss_datediff and kmss_sql as custom HQL
 * functions via KmssHQLFunctionTemplete and mapping JDBC OTHER columns to varchar2(4000).
 * kmss_datediff builds an Oracle date-difference expression from its arguments, while kmss_sql
 * forwards to the OracleDialect default.
 */
package com.selnotix.kmss.db.oracle.dialect;

import com.selnotix.kmss.framework.hibernate.hqlfunction.HQLFunction;
import com.selnotix.kmss.framework.hibernate.hqlfunction.KmssHQLFunctionTemplete;

import java.sql.Types;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Oracle12cDialect;
import org.hibernate.type.StandardBasicTypes;

public class KmssOracle19cDialect extends Oracle12cDialect implements OracleDialect{
	private static final Log logger = LogFactory
			.getLog(KmssOracle19cDialect.class);
	public KmssOracle19cDialect(){
		super();
		try {
			registerFunction("kmss_datediff", new KmssHQLFunctionTemplete(this,
					"kmss_datediff", StandardBasicTypes.LONG, String.class,
					String.class, String.class));
			// An error in the first registration skips this column mapping too, and construction
			// still completes.
			registerColumnType(Types.OTHER, "varchar2(4000)");
			registerFunction("kmss_sql", new KmssHQLFunctionTemplete(this,
					"kmss_sql",StandardBasicTypes.STRING, String.class));
		} catch (Exception e) {
			logger.error("注册自定义函数过程中出现异常", e);
		}
		// Runs outside the try, so the function map is handed on even after a failed registration.
		HQLFunction.initSupportMap(getFunctions());
	}
	
	/**
	 * Builds SQL text by splicing the arguments in verbatim. A blank or "null" unit becomes "day",
	 * and a blank or "null" time becomes sysdate.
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
			fun = new StringBuilder("floor( (").append(endTime)
					.append(" - cast(").append(beginTime).append(" as date))*24*60)").toString();
		} else if ("second".equals(datePart)) {
			// Days are scaled to seconds and floored: a gap of 0.5 days gives floor(43200.0) =
			// 43200.
			fun = new StringBuilder("floor( (").append(endTime)
					.append(" - cast(").append(beginTime).append(" as date))*24*60*60)").toString();
		} else if ("milli".equals(datePart)) {
			fun = new StringBuilder("floor( (").append(endTime)
					.append(" - cast(").append(beginTime).append(" as date))*24*60*60*1000)").toString();
		}
		// Null for an unknown or differently cased unit.
		return fun;
	}

	@Override
	public String kmss_sql(String sql) {
		return OracleDialect.super.kmss_sql(sql);
	}
}
