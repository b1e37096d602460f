/*
 * An unchecked exception with a message and an optional cause, so callers need not declare it.
 */
package com.selnotix.kmss.sys.authentication.user.validate;

public class UserInfoException extends RuntimeException {

	private final static long serialVersionUID =1L;

	public UserInfoException(String msg) {

		super(msg);
	}

	public UserInfoException(String msg, Throwable t){

		super(msg, t);

	}

}
