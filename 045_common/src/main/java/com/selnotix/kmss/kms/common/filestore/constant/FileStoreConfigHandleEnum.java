/*
 * Maps a provider name to the handler that turns an app config into a file-store config; ftp is
 * the only provider registered.
 */
package com.selnotix.kmss.kms.common.filestore.constant;

import com.selnotix.kmss.kms.common.filestore.handle.IFileStoreConfigHandle;
import com.selnotix.kmss.kms.common.filestore.provider.ftp.FtpFileStoreConfigHandle;

/**
 * 文件存储配置处理枚举类
 */
public enum FileStoreConfigHandleEnum {
	/**
	 * The handler is built once with the constant and shared by every lookup.
	 */
	FTP("ftp", new FtpFileStoreConfigHandle());

	/** 服务提供商 */
	private String provider;
	/** 文件存储配置处理类 */
	private IFileStoreConfigHandle fileStoreConfigHandle;

	FileStoreConfigHandleEnum(String provider, IFileStoreConfigHandle fileStoreConfigHandle) {
		this.provider = provider;
		this.fileStoreConfigHandle = fileStoreConfigHandle;
	}

	public String getProvider() {
		return provider;
	}

	/**
	 * The setters change the constant for the whole JVM, including every later getHandle lookup.
	 */
	public void setProvider(String provider) {
		this.provider = provider;
	}

	public IFileStoreConfigHandle getFileStoreConfigHandle() {
		return fileStoreConfigHandle;
	}

	public void setFileStoreConfigHandle(IFileStoreConfigHandle fileStoreConfigHandle) {
		this.fileStoreConfigHandle = fileStoreConfigHandle;
	}

	/**
	 * 根据名称获取文件存储配置处理实例
	 * 
	 * @param provider
	 * @return
	 */
	public static IFileStoreConfigHandle getHandle(String provider) {
		// Linear, case-sensitive scan: "ftp" finds FTP, while "FTP" or an unknown name returns
		// null.
		for(FileStoreConfigHandleEnum configEnum: FileStoreConfigHandleEnum.values()) {
			if(configEnum.getProvider().equals(provider)) {
				return configEnum.getFileStoreConfigHandle();
			}
		}
		return null;
	}
}
