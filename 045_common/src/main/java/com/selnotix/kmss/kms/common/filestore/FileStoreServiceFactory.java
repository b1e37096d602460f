/*
 * Resolves a file-store service by provider name through the two provider enums. The config-based
 * get checks the provider, converts the app config with the matching handler, initialises the
 * service and returns it; the name-based get only checks the name and looks the service up.
 */
package com.selnotix.kmss.kms.common.filestore;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.kms.common.filestore.constant.FileStoreConfigHandleEnum;
import com.selnotix.kmss.kms.common.filestore.constant.FileStoreServiceEnum;
import com.selnotix.kmss.kms.common.filestore.model.IFileStoreConfig;
import com.selnotix.kmss.kms.common.filestore.provider.ftp.AbsFileStoreFtpAppConfig;
import com.selnotix.kmss.kms.common.filestore.service.IFileStoreService;
import com.selnotix.kmss.util.KmssMessage;

import org.apache.commons.lang.StringUtils;

/**
 * 文件存储服务工厂类
 */
public class FileStoreServiceFactory {

    public static IFileStoreService get(AbsFileStoreFtpAppConfig config) throws Exception {
        String provider = config.getFileStoreProvider();
    	if(StringUtils.isBlank(provider)) {
    		KmssMessage message = new KmssMessage(config.getNotSetConfigErrorMessageKey());
            throw new KmssRuntimeException(message, null);
    	}
        // The provider must equal a registered provider string such as "ftp"; the lookup is
        // case-sensitive.
        IFileStoreConfig properties = FileStoreConfigHandleEnum.getHandle(provider).handle(config);
        IFileStoreService fileStoreService = FileStoreServiceEnum.getServiceByType(provider);
        // The service is the single instance held by its enum constant, so this configuration
        // applies to every caller that obtains it.
        fileStoreService.initConfig(properties);
        return fileStoreService;
    }

    public static IFileStoreService get(String provider) throws Exception {
    	if(StringUtils.isBlank(provider)) {
    		final KmssMessage message = new KmssMessage("kms-common:kmsCommonFileStoreExcelImport.error.pleaseSetServiceConfig");
            throw new KmssRuntimeException(message, null);

    	}
        // No initConfig here: the service keeps whatever configuration was last applied to it, and
        // an unknown provider returns null.
        return FileStoreServiceEnum.getServiceByType(provider);
    }
}
