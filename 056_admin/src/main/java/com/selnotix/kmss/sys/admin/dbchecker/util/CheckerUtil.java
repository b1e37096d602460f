/*
 * Holds the database checker's check-type codes and a test for whether a string is all lowercase.
 */
package com.selnotix.kmss.sys.admin.dbchecker.util;

public class CheckerUtil {

	public static final String CHECK_TYPE_ALL_MODULES = "1";     // 检测所有模块

	public static final String CHECK_TYPE_SELECTED_MODULES = "2";// 只检测指定模块

	public static final String CHECK_TYPE_SQLServer = "3";// SQLServer专用选项

	/**
	 * 是否是小写,null视为小写
	 */
	public static boolean isLowerCase(String str) {
		if (str == null) {
			return true;
		}
		// True when lowercasing changes nothing: "abc" and "a1" pass, "aBc" fails.
		return str.equals(str.toLowerCase());
	}
}
