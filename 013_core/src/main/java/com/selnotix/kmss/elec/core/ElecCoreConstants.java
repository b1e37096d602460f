/*
 * Shared constants: a fixed virtual user's id and name, and the token request parameter name.
 */
package com.selnotix.kmss.elec.core;

public interface ElecCoreConstants {
	/**
	 * 虚拟用户ID
	 * 请勿修改
	 */
	String VIRTUAL_USER_ID = "1183b1b84ee4f581bba001c47a78b49d";
	String VIRTUAL_USER_NAME = "elecvirtualperson";

	/**
	 * token参数名称
	 */
	String TOKEN_PARAM_NAME = "token";
}
