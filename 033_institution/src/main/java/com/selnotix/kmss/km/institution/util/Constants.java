/*
 * Holds shared constant values for the institution module as interface fields.
 */
package com.selnotix.kmss.km.institution.util;

public interface Constants {
	// 默认有效期限
	public static final String DEF_EXPIRE = "0";
}
