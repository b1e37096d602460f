/*
 * Turns an underscore-separated name into lower camel case.
 */
package com.selnotix.kmss.sys.xform.base.service;

/**
 * 将下划线名字转成小写开头的JAVA名称
 * 
 * @return 名称
 */
public class NameUtil {
	public final static String getName(String tableName) {
		StringBuilder sb = new StringBuilder(tableName.length());
		char c;
		char[] chars = tableName.toCharArray();
		boolean toUp = false;
		// Underscores are dropped and upper-case the next character, and all other characters are
		// lower-cased: FD_MAIN_ID gives fdMainId.
		for (int i = 0; i < chars.length; i++) {
			c = chars[i];
			if (c == '_') {
				toUp = true;
			} else {
				if (toUp) {
					sb.append(Character.toUpperCase(c));
					toUp = false;
				} else {
					sb.append(Character.toLowerCase(c));
				}
			}
		}
		return sb.toString();
	}

}
