package com.selnotix.kmss.sys.filestore.api.interfaces;

/**
 * Converter selected by getKey; execute converts one source file and may throw any Throwable on
 * failure.
 */
public interface IFileConverter
{
    /**
     * 返回转换KEY
     * 
     * @return
     */
    public String getKey();

    /**
     * 转换文件
     * 
     * @param kmssFile 源文件
     * @throws Throwable 转换异常
     */
    public void execute(IKmssFile kmssFile) throws Throwable;
}
