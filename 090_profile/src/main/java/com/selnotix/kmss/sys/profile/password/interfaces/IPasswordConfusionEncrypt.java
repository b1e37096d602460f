package com.selnotix.kmss.sys.profile.password.interfaces;

/**
 * 明文生成密文接口
 */
public interface IPasswordConfusionEncrypt {
	/**
	 * @param value 明文
	 * @return 密文
	 */
	public String encrypt(String value) throws Exception;
	
}
