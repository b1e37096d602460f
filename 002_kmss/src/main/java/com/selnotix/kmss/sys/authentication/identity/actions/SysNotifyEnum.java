/*
 * Lists notification channels, each with a string type code; isExistType reports whether a code
 * matches any constant, false for null or empty input.
 */
package com.selnotix.kmss.sys.authentication.identity.actions;

import com.selnotix.kmss.util.StringUtil;

public enum SysNotifyEnum {

	短信验证码("1"),
	邮箱验证码("2");
	
	private final String type;
	
	private SysNotifyEnum(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
	
	public static boolean isExistType(String type) {
		if (StringUtil.isNull(type)) {
			return false;
		}
		for (SysNotifyEnum item : SysNotifyEnum.values()) {
			if (item.getType().equals(type)) {
				return true;
			}
		}
		return false;
	}
}
