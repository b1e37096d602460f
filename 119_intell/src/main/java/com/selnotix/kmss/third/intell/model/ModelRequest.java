/*
 * Plain request body that pairs a system id with the list of models to add or update; its fields
 * are package-visible and set through the setters.
 */
package com.selnotix.kmss.third.intell.model;

import java.util.List;

public class ModelRequest {

	String systemId;// 当前租户在智能中台有效的接入Id
	List<ModelInfoModel> models;// 更新或添加的模型

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public List<ModelInfoModel> getModels() {
		return models;
	}

	public void setModels(List<ModelInfoModel> models) {
		this.models = models;
	}

}
