package com.selnotix.kmss.kms.common.sysinit;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * 文件的加、解密接口
 * </p>
 */
public interface IKmssFileEncrypt {

	/**
	 * 文件加密操作
	 * 
	 * @param fromPath
	 * @param toPath
	 */
	void encrypt(String fromPath, String toPath) throws Exception;

	/**
	 * 流的加密操作 输入流的关闭应当由调用者管理,所以加密方法不应关闭流
	 * @param input
	 * @param output
	 */
	void encrypt(InputStream input, OutputStream output)throws Exception;

	/**
	 * 文件解密操作
	 * @param filePath
	 * @return
	 */
	InputStream decrypt(String filePath)  throws Exception;

	/**
	 * 流的解密操作 输入流的关闭应当由调用者管理,所以解密方法不应关闭流
	 * @param input
	 * @return
	 */
	InputStream decrypt(InputStream input)  throws Exception;

}
