/*
 * Cluster message that carries one base model. SysPrintMessageUtil.receiveMessage unwraps it and
 * passes the model to SysPrintGenerateService.execGenerate.
 */
package com.selnotix.kmss.sys.print.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * 消息接口实现(用于打印版本集群环境切换数据生成生效)
 */
public class PrintMessage implements IMessage {
	private static final long serialVersionUID = 7763869205396072567L;

	private IBaseModel baseModel;

	public IBaseModel getBaseModel() {
		return baseModel;
	}

	public void setBaseModel(IBaseModel baseModel) {
		this.baseModel = baseModel;
	}

	public PrintMessage(IBaseModel baseModel) {
		this.baseModel = baseModel;
	}
}
