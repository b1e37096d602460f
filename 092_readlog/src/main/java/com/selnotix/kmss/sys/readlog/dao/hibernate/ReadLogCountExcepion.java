/*
 * Checked exception that wraps a message and its underlying cause.
 */
package com.selnotix.kmss.sys.readlog.dao.hibernate;

public class ReadLogCountExcepion extends Exception{

	public ReadLogCountExcepion(String message, Throwable cause){
		super(message, cause);
	}
}
