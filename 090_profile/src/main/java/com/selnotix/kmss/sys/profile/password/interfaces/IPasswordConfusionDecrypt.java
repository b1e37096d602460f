package com.selnotix.kmss.sys.profile.password.interfaces;

/**
 * 密文还原明文接口
 */
public interface IPasswordConfusionDecrypt {
	
	/**
	 * @param value 密文
	 * @return 明文
	 */
	public String decrypt(String value) throws Exception;
}
