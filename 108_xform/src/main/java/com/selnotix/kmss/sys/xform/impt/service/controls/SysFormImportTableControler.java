/*
 * Control that is also a container: it holds the child controls placed in one layout table
 * together with that table's HTML and overall size. The base class supplies its own id, name and
 * type.
 */
package com.selnotix.kmss.sys.xform.impt.service.controls;

import com.selnotix.kmss.sys.xform.impt.ISysFormImportContainer;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportControler;

import java.util.List;

/**
 * 第一个Sheet生成的表格容器: 表格的布局HTML及其中的控件
 */
public class SysFormImportTableControler extends AbstractSysFormImportControler
		implements ISysFormImportContainer {

	/**
	 * No default list is created, so this stays null until setControlers is called.
	 */
	private List<ISysFormImportControler> controlers;

	public List<ISysFormImportControler> getControlers() {
		return controlers;
	}

	public void setControlers(List<ISysFormImportControler> controlers) {
		this.controlers = controlers;
	}

	/**
	 * 表格布局HTML, 单元格以 _wgtId 指向其中的控件
	 */
	private String layoutHtml;

	public String getLayoutHtml() {
		return layoutHtml;
	}

	public void setLayoutHtml(String layoutHtml) {
		this.layoutHtml = layoutHtml;
	}

	/**
	 * 各列宽度之和(POI单位)
	 */
	private int maxWidth;

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	private int maxColumn;

	public int getMaxColumn() {
		return maxColumn;
	}

	public void setMaxColumn(int maxColumn) {
		this.maxColumn = maxColumn;
	}

	private int maxRow;

	public int getMaxRow() {
		return maxRow;
	}

	public void setMaxRow(int maxRow) {
		this.maxRow = maxRow;
	}
}
