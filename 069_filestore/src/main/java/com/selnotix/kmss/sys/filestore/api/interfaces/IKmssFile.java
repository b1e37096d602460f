package com.selnotix.kmss.sys.filestore.api.interfaces;

import java.io.InputStream;

/**
 * A queued file to convert. newConvertFile returns a new one-conversion resource for the given
 * converter key.
 */
public interface IKmssFile
{
    /**
     * 队列ID
     * @return
     */
    String getQueueId();
    
	/**
	 * 文件扩展名
	 * 
	 * @return
	 */
	String getExtName();

	/**
	 * 转换接口KEY
	 * 
	 * @return
	 */
	String getConverterKey();

	/**
	 * 文件ID
	 * 
	 * @return
	 */
	String getFileId();

	/**
	 * 附件id
	 * @return
	 */
	String getAttMainId();

	/**
	 * 返回源文件流
	 * 
	 * @return
	 * @throws Exception
	 */
	InputStream getInputStream() throws Exception;

    /**
     * 返回文件加密方式
     * @return
     */
    String getCryptionMode();
    
    /**
     * 返回转换参数
     * @return
     */
    String getConverterParam();
    
	/**
	 * 返回一次转换资源
	 * 
	 * @return
	 * @throws Exception
	 */
	IConvertFile newConvertFile(String convertKey) throws Exception;
}
