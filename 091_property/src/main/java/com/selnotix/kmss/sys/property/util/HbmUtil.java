/*
 * Maps a type keyword, ignoring case, to the fully qualified Java class name used for a property.
 * Date, time and datetime all map to Date, rtf maps to ClobStringType, and any other keyword falls
 * back to String.
 */
package com.selnotix.kmss.sys.property.util;

import com.selnotix.kmss.common.dao.ClobStringType;

import java.util.Date;

/**
 * 创建对java和hibernate字符串封装
 * 
 */
public class HbmUtil {

	public static String getJavaTypeName(String javaType) {
		// A null javaType throws here. Example: "DateTime" becomes "datetime" and maps to
		// java.util.Date.
		String type = javaType.toLowerCase();
		String javaName = "";
		if ("string".equals(type)) {
			javaName = String.class.getName();
		} else if ("long".equals(type)) {
			javaName = Long.class.getName();
		} else if ("integer".equals(type)) {
			javaName = Integer.class.getName();
		} else if ("double".equals(type)) {
			javaName = Double.class.getName();
		} else if ("datetime".equals(type) || "date".equals(type)
				|| "time".equals(type)) {
			javaName = Date.class.getName();
		} else if ("rtf".equals(type)) {
			javaName = ClobStringType.class
					.getName();
		} else {
			// Unknown keywords such as "boolean" fall back to java.lang.String.
			javaName = String.class.getName();
		}
		return javaName;
	}

}
