/*
 * Enumerates log groups, each pairing a value that matches its constant name with a message key,
 * so SysLogGroup.valueOf(getValue()) returns the same constant.
 */
package com.selnotix.kmss.sys.log.constant;

public enum SysLogGroup {
	// enum item define
	AUTHENTICATION("AUTHENTICATION", "sys-log:log.enum.SysLogGroup.session"),
	OPERATION("OPERATION", "sys-log:log.enum.SysLogGroup.operation"),
	ORGANIZATION("ORGANIZATION", "sys-log:log.enum.SysLogGroup.organization"),
	PURVIEW("PURVIEW", "sys-log:log.enum.SysLogGroup.purview"); 	
	private String value;
	private String messageKey;
	SysLogGroup(String val,String key) {
		this.value = val;
		this.messageKey = key;
	}

	public String getValue() {
		return value;
	}

	public String getMessageKey() {
		return messageKey;
	}
}
