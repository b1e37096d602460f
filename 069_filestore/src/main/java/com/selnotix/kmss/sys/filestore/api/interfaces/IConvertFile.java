package com.selnotix.kmss.sys.filestore.api.interfaces;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 一次转换
 * 
 */
public interface IConvertFile
{
    /**
     * 资源文件目录
     * 
     * @return
     */
    String getResourceFolder();

    /**
     * 文件ID
     * 
     * @return
     */
    String getFileId();

    /**
     * 转换接口KEY
     * 
     * @return
     */
    String getConverterKey();

    /**
     * 源文件key
     * 
     * @return
     */
    String getFileKey();

    /**
     * 返回源文件流
     * 
     * @return
     * @throws Exception
     */
    public InputStream getInputStream() throws Exception;
    
    /**
     * Stream for this one conversion's output; getInputStream above returns the source file for
     * the same conversion.
     */
    public OutputStream getOutputStream() throws Exception;

}
