/*
 * Plain holder pairing a model name with a list of field names; both start null, and the list is
 * stored as the reference given, without copying.
 */
package com.selnotix.kmss.sys.xform.maindata.plugin;

import java.util.List;

/**
 * "我的数据"扩展的配置: 模型名及其中引用主数据的RTF字段
 */
public class SysFormMyData {

	private String modelName;

	private List<String> fields;

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public List<String> getFields() {
		return fields;
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}
}
