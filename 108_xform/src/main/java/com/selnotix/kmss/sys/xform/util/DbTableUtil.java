/*
 * Converts a form field type keyword, matched case-insensitively, into a database column type and
 * into a Java class name for the same field. Both methods test the same nine keywords, and any
 * other keyword is handled as a string.
 */
package com.selnotix.kmss.sys.xform.util;

import com.selnotix.kmss.common.dao.ClobStringType;

public class DbTableUtil {

	/**
	 * Returns the SQL column type, and any unknown keyword yields VARCHAR. A null argument throws
	 * NullPointerException at toLowerCase, because nothing checks it first.
	 */
	public static String getDbType(String javaType) {
		javaType = javaType.toLowerCase();
		String dbType = "";
		if (javaType.equals("string")) {
			dbType = "VARCHAR";
		} else if (javaType.equals("bigdecimal")) {
			dbType = "DECIMAL";
		} else if (javaType.equals("double")) {
			dbType = "DOUBLE";
		} else if (javaType.equals("integer")) {
			dbType = "INT";
		} else if (javaType.equals("long")) {
			dbType = "BIGINT";
		} else if (javaType.equals("rtf")) {
			// 表单字段 富文本对应 BLOB 字段
			dbType = "BLOB";
		} else if (javaType.equals("date")) {
			dbType = "DATE";
		} else if (javaType.equals("time")) {
			dbType = "TIME";
		} else if (javaType.equals("datetime")) {
			dbType = "TIMESTAMP";
		} else {
			dbType = "VARCHAR";
		}
		return dbType;
	}

	/**
	 * Returns a fully qualified class name. The keywords date, time and datetime all map to
	 * java.util.Date, rtf maps to the ClobStringType class, and any unknown keyword maps to
	 * java.lang.String.
	 */
	public static String getJavaName(String javaType) {
		javaType = javaType.toLowerCase();
		String javaName = "";
		if (javaType.equals("string")) {
			javaName = String.class.getName();
		} else if (javaType.equals("bigdecimal")) {
			javaName = java.math.BigDecimal.class.getName();
		} else if (javaType.equals("double")) {
			javaName = Double.class.getName();
		} else if (javaType.equals("integer")) {
			javaName = Integer.class.getName();
		} else if (javaType.equals("long")) {
			javaName = Long.class.getName();
		} else if (javaType.equals("rtf")) {
			javaName = ClobStringType.class.getName();
		} else if (javaType.equals("date")) {
			javaName = java.util.Date.class.getName();
		} else if (javaType.equals("time")) {
			javaName = java.util.Date.class.getName();
		} else if (javaType.equals("datetime")) {
			javaName = java.util.Date.class.getName();
		} else {
			javaName = String.class.getName();
		}
		return javaName;
	}

}
