/*
 * Holds one constant, DEF_EXPIRE, set to the string "0".
 */
package com.selnotix.kmss.km.doc.util;

public interface Constants {
	public static final String DEF_EXPIRE = "0";
}
