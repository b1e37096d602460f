package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.kms.common.encry.IKmssFileEncrypt;

/**
 * 知识加密文件服务接口
 */
public interface IKmsEncryFileService {
	/**
	 * 获取知识加密接口实例
	 * @return
	 */
	public IKmssFileEncrypt getFileEncryptInstance();
}
