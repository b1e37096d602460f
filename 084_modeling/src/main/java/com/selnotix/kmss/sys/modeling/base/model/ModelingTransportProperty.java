package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A property of a modeling data transport (import) config: the property name, its order and, for
 * a reference, the keys that locate the referenced record.
 */
public class ModelingTransportProperty extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private Integer fdOrder;

	private List keyList = new ArrayList();

	private ModelingImportConfig config;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public List getKeyList() {
		return keyList;
	}

	public void setKeyList(List keyList) {
		this.keyList = keyList;
	}

	public ModelingImportConfig getConfig() {
		return config;
	}

	public void setConfig(ModelingImportConfig config) {
		this.config = config;
	}

	/**
	 * Edited inside the config's form; a property has no form of its own.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
