package com.selnotix.kmss.sys.modeling.base.forms;

import java.util.List;

/**
 * One property row of a modeling import config as the config page shows it. It is kept as it is
 * inside the config form's property list (and in exported JSON), so it is a plain bean rather
 * than a form of its own.
 */
public class ModelingTransportPropertyForm {

	private String fdId;

	private String fdName;

	private Integer fdOrder;

	/** whether the property is required in the model's dictionary */
	private boolean notNull;

	/** the property's display name, the column title in the Excel sheet */
	private String showName;

	/** the keys of a reference property (ModelingImportKey, or maps of fdName in exports) */
	private List keyList;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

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

	public boolean isNotNull() {
		return notNull;
	}

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public List getKeyList() {
		return keyList;
	}

	public void setKeyList(List keyList) {
		this.keyList = keyList;
	}
}
