/*
 * Enumerates log operations, each pairing a lowercase value with a message key. Because getValue
 * returns "add" while name() returns "ADD", valueOf cannot be fed getValue directly.
 */
package com.selnotix.kmss.sys.log.constant;

public enum SysLogOperation {
	// enum item define
	ADD("add", "sys-log:log.enum.SysLogOperation.add"), 
	UPDATE("update", "sys-log:log.enum.SysLogOperation.update"), 
	DELETE("delete", "sys-log:log.enum.SysLogOperation.delete"),
	FIND("find", "sys-log:log.enum.SysLogOperation.find"),
	LOGIN("login", "sys-log:log.enum.SysLogOperation.login"),
	LOGOUT("logout", "sys-log:log.enum.SysLogOperation.logout");
	private String val;
	private String messageKey;

	public String getValue() {
		return val;
	}

	public String getMessageKey() {
		return messageKey;
	}

	SysLogOperation(String val, String key) {
		this.val = val;
		this.messageKey = key;
	}

}
