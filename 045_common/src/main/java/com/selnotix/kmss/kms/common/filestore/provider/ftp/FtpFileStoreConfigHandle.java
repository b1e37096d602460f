/*
 * Builds an FtpFileStoreConfig from either source: stored app config entries read under the
 * provider prefix, or raw form parameters under the bare key names. Both paths parse the port with
 * Integer.valueOf, so a missing or non-numeric port throws NumberFormatException.
 */
package com.selnotix.kmss.kms.common.filestore.provider.ftp;

import com.selnotix.kmss.kms.common.filestore.handle.IFileStoreConfigHandle;
import com.selnotix.kmss.kms.common.filestore.model.IFileStoreConfig;

import javax.servlet.http.HttpServletRequest;

public class FtpFileStoreConfigHandle implements IFileStoreConfigHandle {
    @Override
    public IFileStoreConfig handle(AbsFileStoreFtpAppConfig config) throws Exception{
        // Without a data map there is nothing to read, so null is returned instead of an empty
        // model.
        if (config.getDataMap() == null) {
            return null;
        }
        String prefix = config.getFileStoreProviderPrefix();
        FtpFileStoreConfig configModel = new FtpFileStoreConfig();
        // Keys are prefix plus suffix; with a prefix of "ftp." the host comes from "ftp.host" and
        // the port from "ftp.port".
        String host = config.getDataMap().get(prefix + AbsFileStoreFtpAppConfig.FTP_HOST);
        Integer port = Integer.valueOf(config.getDataMap().get(prefix + AbsFileStoreFtpAppConfig.FTP_PORT));
        String userName = config.getDataMap().get(prefix + AbsFileStoreFtpAppConfig.FTP_USER_USERNAME);
        String password = config.getDataMap().get(prefix + AbsFileStoreFtpAppConfig.FTP_USER_PASSWORD);
        String basePath = config.getDataMap().get(prefix + AbsFileStoreFtpAppConfig.FTP_USER_BASEPATH);
        String moduleName = config.getDataMap().get(prefix + AbsFileStoreFtpAppConfig.FTP_USER_MOUDLE_NAME);
        configModel.setHost(host);
        configModel.setPort(port);
        configModel.setUserName(userName);
        configModel.setPassword(password);
        configModel.setBasePath(basePath);
        configModel.setModuleName(moduleName);
        return configModel;
    }

    @Override
    public IFileStoreConfig handle(HttpServletRequest request) throws Exception {
        // Form fields use the unprefixed names, and no module name is read, so it stays unset on
        // this path.
        String host = request.getParameter(AbsFileStoreFtpAppConfig.FTP_HOST);
        int port = Integer.valueOf(request.getParameter(AbsFileStoreFtpAppConfig.FTP_PORT));
        String userName = request.getParameter(AbsFileStoreFtpAppConfig.FTP_USER_USERNAME);
        String password = request.getParameter(AbsFileStoreFtpAppConfig.FTP_USER_PASSWORD);
        String basePath = request.getParameter(AbsFileStoreFtpAppConfig.FTP_USER_BASEPATH);
        FtpFileStoreConfig configModel = new FtpFileStoreConfig();
        configModel.setBasePath(basePath);
        configModel.setHost(host);
        configModel.setPort(port);
        configModel.setUserName(userName);
        configModel.setPassword(password);
        return configModel;
    }
}
