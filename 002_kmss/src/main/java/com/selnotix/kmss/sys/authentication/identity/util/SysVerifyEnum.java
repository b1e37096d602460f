/*
 * Fixed catalogue of verification methods, each with a numeric key, a display description, a
 * status string and a handler name; isExits looks keys up among the entries whose status is "0".
 */
package com.selnotix.kmss.sys.authentication.identity.util;

public enum SysVerifyEnum {

	手机动态验证码(1,"手机动态验证码","0","phoneIValidate"),
	身份校验密码(2,"身份校验密码","0","passwordIValidate"),
	人脸识别(3,"人脸识别","1",""),
	指纹识别(4,"指纹识别","1",""),
	;

	private final int key;
	private final String description;
	private final String status;
	private String handler;

	SysVerifyEnum(int key, String description, String status, String handler){
		this.key = key;
		this.description = description;
		this.status = status;
		this.handler = handler;
	}
	/**
	 * Only entries with status "0" count, so keys 1 and 2 return true while 3, 4 and any unknown
	 * key return false.
	 */
	public static boolean isExits(int key){
		for(SysVerifyEnum temp:SysVerifyEnum.values()){
			if("0".equals(temp.getStatus())&&temp.getKey()==key){
				return true;
			}
		}
		return false;
	}

	public int getKey(){
		return key;
	}

	public String getDescription(){
		return description;
	}
	public String getStatus(){
		return status;
	}
	public String getHandler() {
		return handler;
	}
	
}
