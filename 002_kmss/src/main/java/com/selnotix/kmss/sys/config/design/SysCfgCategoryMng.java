/*
 * Holds one category management setting: the model name, the name of the service bean that handles
 * its categories, and the role name of their administrators. It has plain properties only and no
 * logic.
 */
package com.selnotix.kmss.sys.config.design;

import java.io.Serializable;

/**
 * 类别管理配置：模型、类别服务Bean以及类别管理员角色
 */
public class SysCfgCategoryMng implements Serializable {

	private String modelName;

	private String serviceName;

	private String adminRoleName;

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getAdminRoleName() {
		return adminRoleName;
	}

	public void setAdminRoleName(String adminRoleName) {
		this.adminRoleName = adminRoleName;
	}

}
