/*
 * Looks for a project dialect named after a Hibernate dialect's simple class name, and falls back
 * to the given name when no such class exists.
 */
package com.selnotix.kmss.framework.hibernate.hqlfunction;

import com.selnotix.kmss.util.StringUtil;

public class HQLDialectFactory {

	private static final String DIALECT_PROFIX = (HQLDialectFactory.class)
			.getPackage().getName()
			+ ".dialect.Kmss";

	private HQLDialectFactory() {

	}

	/**
	 * For "org.hibernate.dialect.MySQLDialect" it tries
	 * "com.selnotix.kmss.framework.hibernate.hqlfunction.dialect.KmssMySQLDialect". A null or
	 * empty input is returned as is.
	 */
	public static String getDialectClassName(String hibernateDialect) {
		if (StringUtil.isNull(hibernateDialect)) {
			return hibernateDialect;
		}
		String className = DIALECT_PROFIX;
		int index = hibernateDialect.lastIndexOf(".");
		if (index == -1) {
			className = className + hibernateDialect;
		} else {
			className = className
					+ hibernateDialect.substring(index + 1);
		}
		try {
			// Loading also initializes the class; if it is absent, the input name is returned
			// unchanged.
			Class.forName(className);
			return className;
		} catch (ClassNotFoundException e) {
			return hibernateDialect;
		}

	}

}
