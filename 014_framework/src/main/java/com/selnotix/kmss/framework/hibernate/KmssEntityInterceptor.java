/*
 * Hibernate interceptor that, when switched on, sends each SQL statement through
 * InterceptorUtil.doParse, using its map of named SqlInterceptors, before the statement is
 * prepared.
 */
package com.selnotix.kmss.framework.hibernate;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.EmptyInterceptor;

public class KmssEntityInterceptor extends EmptyInterceptor {

	// 开关控制
	private boolean enabled = false;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private static Log logger = LogFactory.getLog(KmssEntityInterceptor.class);

	/**
	 * Keyed by the directive name used in SQL comments; a null map makes doParse skip all
	 * rewriting.
	 */
	private Map<String, SqlInterceptor> interceptors = new HashMap<>();

	public Map<String, SqlInterceptor> getInterceptors() {
		return interceptors;
	}

	public void setInterceptors(Map<String, SqlInterceptor> interceptors) {
		this.interceptors = interceptors;
	}

	/**
	 * If rewriting fails, the error is logged and the original untrimmed SQL is used. When
	 * disabled, the EmptyInterceptor default leaves the SQL unchanged.
	 */
	public String onPrepareStatement(String sql) {
		String old = sql;
		if (enabled) {
			try {
				sql = InterceptorUtil.doParse(sql, getInterceptors());
			} catch (Exception e) {
				logger.error(e);
				sql = old;
			}
		} else {
			sql = super.onPrepareStatement(sql);
		}
	
		return sql;
	}

}
