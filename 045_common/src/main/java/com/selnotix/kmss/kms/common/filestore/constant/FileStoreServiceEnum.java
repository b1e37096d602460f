/*
 * Maps a provider name to its file-store service, with ftp as the only entry.
 */
package com.selnotix.kmss.kms.common.filestore.constant;

import com.selnotix.kmss.kms.common.filestore.provider.ftp.FtpFileStoreService;
import com.selnotix.kmss.kms.common.filestore.service.IFileStoreService;

/**
 * 
 * 文件存储服务枚举类
 */
public enum FileStoreServiceEnum {
	/**
	 * One FtpFileStoreService instance is created here and returned to every caller, so its
	 * configured state is shared.
	 */
	FTP("ftp", new FtpFileStoreService());

	/** 服务提供商 */
	private String provider;
	/** 文件存储服务类 */
	private IFileStoreService fileStoreService;

	FileStoreServiceEnum(String provider, IFileStoreService fileStoreService) {
		this.provider = provider;
		this.fileStoreService = fileStoreService;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public IFileStoreService getFileStoreService() {
		return fileStoreService;
	}

	/**
	 * Replacing the service changes what every later getServiceByType call returns.
	 */
	public void setFileStoreService(IFileStoreService fileStoreService) {
		this.fileStoreService = fileStoreService;
	}

	/**
	 * 
	 * 根据名称获取文件存储服务实例
	 * 
	 * @param provider
	 * @return
	 */
	public static IFileStoreService getServiceByType(String provider) {
		// Exact, case-sensitive match on the provider string; no match returns null.
		for(FileStoreServiceEnum configEnum: FileStoreServiceEnum.values()) {
			if(configEnum.getProvider().equals(provider)) {
				return configEnum.getFileStoreService();
			}
		}
		return null;
	}
}
