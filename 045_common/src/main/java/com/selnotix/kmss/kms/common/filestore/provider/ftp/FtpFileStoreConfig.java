/*
 * Settings for an FTP file store: the server and login to connect with, the base path to list and
 * the module that uses the store.
 */
package com.selnotix.kmss.kms.common.filestore.provider.ftp;

import com.selnotix.kmss.kms.common.filestore.model.IFileStoreConfig;

/**
 * Settings of an FTP file store: server, login, the base path to list and the module it serves.
 */
public class FtpFileStoreConfig implements IFileStoreConfig {

	private String host;

	/**
	 * An Integer rather than an int, so an unset port stays null instead of 0.
	 */
	private Integer port;

	private String userName;

	private String password;

	/**
	 * Path on the server under which files are listed.
	 */
	private String basePath;

	/**
	 * Name of the module this store serves.
	 */
	private String moduleName;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
}
