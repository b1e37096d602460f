package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.sys.datainit.service.spring.ProcessRuntime;

/**
 * State of a maps data import: besides the common import state, the model imported, the import
 * path and the user who started it.
 */
public class KmapsProcessRuntime extends ProcessRuntime {

	private String modelName;

	private String path;

	private String userId;

	private String userName;

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
