/*
 * Maps a delete failure caused by a database constraint to the bklinkView result, and joins ids
 * with ';'.
 */
package com.selnotix.kmss.component.bklink.util;

import org.hibernate.exception.ConstraintViolationException;

public class CompBklinkUtil {

	public static String isDeleteConstraintException(Exception e) {
		String rtnStr = null;
		// Only the exception itself and its direct cause are checked.
		if (e.getCause() instanceof ConstraintViolationException) {
			rtnStr = "bklinkView";
		} else if (e instanceof ConstraintViolationException) {
			rtnStr = "bklinkView";
		}
		return rtnStr;
	}
	
	
	/**
	 * {"a","b"} yields "a;b", with no trailing separator.
	 */
	public static String getIds(String[] ids) {
		String rtnIds = "";
		for (int i = 0; i < ids.length; i++) {
			rtnIds += ids[i];
			if((i < ids.length - 1)){
				rtnIds += ";";
			}
		}
		return rtnIds;
	}
}
