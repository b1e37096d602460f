/*
 * Abstract persistent model for an import or export setting: a name, a target model name, the
 * chosen property list and the key property list, each list starting empty. getFormClass derives
 * the matching form class from the runtime class name by convention.
 */
package com.selnotix.kmss.sys.transport.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据导入、导出设置：针对一个模型，选中的属性列表及（导入时）主数据关键字属性列表
 */
public abstract class Config extends BaseModel {

	private static final long serialVersionUID = 4386035734201582716L;

	// 设置名称
	private String fdName;

	// 模型名
	private String fdModelName;

	// 选中的属性
	private List propertyList = new ArrayList();

	// 主数据关键字属性
	private List primaryKeyPropertyList = new ArrayList();

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public List getPropertyList() {
		return propertyList;
	}

	public void setPropertyList(List propertyList) {
		this.propertyList = propertyList;
	}

	public List getPrimaryKeyPropertyList() {
		return primaryKeyPropertyList;
	}

	public void setPrimaryKeyPropertyList(List primaryKeyPropertyList) {
		this.primaryKeyPropertyList = primaryKeyPropertyList;
	}

	/**
	 * 表单类与设置类同名，位于form包，以Form结尾：如 model.SysTransportImportConfig 对应 form.SysTransportImportForm
	 */
	@Override
	public Class getFormClass() {
		// Every ".model." segment becomes ".form.", then the last six characters, taken to be
		// "Config", are replaced by "Form"; a class that cannot be found yields null instead of an
		// exception.
		String name = getClass().getName().replace(".model.", ".form.");
		name = name.substring(0, name.length() - "Config".length()) + "Form";
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
