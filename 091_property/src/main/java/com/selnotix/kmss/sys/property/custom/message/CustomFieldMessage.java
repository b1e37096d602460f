/*
 * Cluster message about a custom property change, carrying an optional model name.
 */
package com.selnotix.kmss.sys.property.custom.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * 自定义属性变更的集群消息: 带模型名时只更新该模型的自定义属性文件, 不带时还需重建hibernate映射
 */
public class CustomFieldMessage implements IMessage {

	private static final long serialVersionUID = 1L;

	private String modelName;

	/**
	 * Leaves modelName null, which is the case with no single model named.
	 */
	public CustomFieldMessage() {
	}

	public CustomFieldMessage(String modelName) {
		this.modelName = modelName;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}
