/*
 * Contract for building an IFileStoreConfig model from storage settings. The settings come either
 * from the parameters of a submitted HTTP form or from an AbsFileStoreFtpAppConfig, and
 * implementations choose the concrete model they return under this interface.
 */
package com.selnotix.kmss.kms.common.filestore.handle;

import com.selnotix.kmss.kms.common.filestore.model.IFileStoreConfig;
import com.selnotix.kmss.kms.common.filestore.provider.ftp.AbsFileStoreFtpAppConfig;

import javax.servlet.http.HttpServletRequest;

public interface IFileStoreConfigHandle {

    /**
     * 根据表单提交的配置信息，处理为文件存储配置model
     * @param request
     * @return
     * @throws Exception
     */
    IFileStoreConfig handle(HttpServletRequest request) throws Exception;

    /**
     * 根据参数配置信息，处理为文件存储配置信息
     * @param config
     * @return
     * @throws Exception
     */
    IFileStoreConfig handle(AbsFileStoreFtpAppConfig config) throws Exception;
}
