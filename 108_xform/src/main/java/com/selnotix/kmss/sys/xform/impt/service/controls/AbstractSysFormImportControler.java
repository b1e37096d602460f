/*
 * Base bean holding the id, business name and control type shared by every imported control class;
 * subclasses add only their own extra fields.
 */
package com.selnotix.kmss.sys.xform.impt.service.controls;

import com.selnotix.kmss.sys.xform.impt.ISysFormImportControler;

/**
 * 从Excel导入的一个表单控件: 控件ID、业务名称和控件类型
 */
public abstract class AbstractSysFormImportControler implements ISysFormImportControler {

	/**
	 * 控件名称
	 */
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 业务名称
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 控件类型
	 */
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
