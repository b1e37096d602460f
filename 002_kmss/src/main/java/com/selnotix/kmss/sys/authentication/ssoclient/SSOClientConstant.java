package com.selnotix.kmss.sys.authentication.ssoclient;

/**
 * @see SsoConfigUtil
 */
public interface SSOClientConstant {

	//sso客户端配置文件路径
	public static final String CONFIG_FILE_PATH = "/KmssConfig/sso-config.properties";
	//sso客户端令牌密钥文件路径
	public static final String TOKEN_KEY_FILE_PATH = "/KmssConfig/LRToken";

}
