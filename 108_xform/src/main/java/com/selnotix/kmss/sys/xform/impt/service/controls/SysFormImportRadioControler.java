/*
 * Radio control bean that adds only the items text to the inherited id, name and type.
 */
package com.selnotix.kmss.sys.xform.impt.service.controls;

/**
 * 单选控件, items 为单元格中控件标识后面的选项文本
 */
public class SysFormImportRadioControler extends AbstractSysFormImportControler {

	/**
	 * 选项
	 */
	private String items;

	public String getItems() {
		return items;
	}

	public void setItems(String items) {
		this.items = items;
	}
}
