/*
 * Persistent key entry holding one property name, linked back either to the Property or to the
 * Config it belongs to, with no form class of its own.
 */
package com.selnotix.kmss.sys.transport.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 关键字：对象属性用来定位关联对象的属性名（如 fdName），属于某个属性或设置
 */
public class Key extends BaseModel {

	private static final long serialVersionUID = 2891370315480466752L;

	private String fdName;

	private Property property;

	private Config config;

	public Key() {
		super();
	}

	/**
	 * Convenience constructor that builds a key from just its property name, leaving both owner
	 * links null.
	 */
	public Key(String fdName) {
		super();
		this.fdName = fdName;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Property getProperty() {
		return property;
	}

	public void setProperty(Property property) {
		this.property = property;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	/**
	 * 在所属设置的表单中编辑，没有自己的表单
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
