/*
 * GaussDB Hibernate dialect that reuses Oracle's dialect and adds the KmssDialect SQL hook.
 */
package com.selnotix.kmss.db.gaussdb.dialect;

import com.selnotix.kmss.sys.hibernate.dialect.KmssDialect;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.OracleDialect;

public class KmssGaussDBDialect extends OracleDialect implements KmssDialect {

	private static final Log logger = LogFactory.getLog(KmssGaussDBDialect.class);

	/**
	 * Delegates to the interface's default kmss_sql, so SQL is rewritten as that default does.
	 */
	@Override
	public String kmss_sql(String sql) {
		return KmssDialect.super.kmss_sql(sql);
	}

}
