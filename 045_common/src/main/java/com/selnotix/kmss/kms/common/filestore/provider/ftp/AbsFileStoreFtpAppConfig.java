/*
 * Base for stored FTP settings. The static names are key suffixes that FtpFileStoreConfigHandle
 * joins to getFileStoreProviderPrefix() to read host, port, credentials, base path and module name
 * from one data map.
 */
package com.selnotix.kmss.kms.common.filestore.provider.ftp;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

public abstract class AbsFileStoreFtpAppConfig extends BaseAppConfig {

    /**
     * The same names, without any prefix, are also the form parameter names read from the request.
     */
    public static String FTP_HOST = "host";
    public static String FTP_PORT = "port";
    public static String FTP_USER_USERNAME = "userName";
    public static String FTP_USER_PASSWORD = "password";
    public static String FTP_USER_BASEPATH = "basePath";
    public static String FTP_USER_MOUDLE_NAME = "moduleName";

    /**
     * 构造方法
     * @throws Exception 异常
     */
    public AbsFileStoreFtpAppConfig() throws Exception {
        super();
    }

    /**
     * 每个存储方式的唯一记录名称前缀
     * @return
     */
    public abstract String getFileStoreProviderPrefix();

    public abstract String getFileStoreProvider();

    /**
     * 未设置配置参数时候的错误提示信息
     * @return
     */
    public abstract String getNotSetConfigErrorMessageKey();
}
