/*
 * Mutable per-cell state handed to each ISysTransportImportPropertyParse: the shared detail
 * context, the property and its form field name, the POI cell, the 0-based row index, the error
 * collection and the row map. Parsers either replace the cell string for the caller to use or
 * write fields straight into the row map.
 */
package com.selnotix.kmss.sys.transport.service.spring;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.util.KmssMessages;

import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 明细表导入中一个单元格的解析上下文
 */
public class ImportInDetailsCellContext {

	private ImportInDetailsContext detailsContext;

	// 单元格对应的属性
	private SysDictCommonProperty property;

	// 表单中的字段名
	private String propertyName;

	private Cell cell;

	// 单元格文本，解析后可被改写
	private String cellString;

	// 错误信息
	private KmssMessages contentMessage;

	// 行号（从0开始）
	private int index;

	// 当前行的数据：字段名 -> 值
	private Map<String, String> temp;

	// 关联属性在关联模型中用于匹配的属性
	private SysDictCommonProperty modelPro;

	public ImportInDetailsContext getDetailsContext() {
		return detailsContext;
	}

	public void setDetailsContext(ImportInDetailsContext detailsContext) {
		this.detailsContext = detailsContext;
	}

	public SysDictCommonProperty getProperty() {
		return property;
	}

	public void setProperty(SysDictCommonProperty property) {
		this.property = property;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public Cell getCell() {
		return cell;
	}

	public void setCell(Cell cell) {
		this.cell = cell;
	}

	/**
	 * 未改写时为单元格的文本
	 */
	public String getCellString() {
		// A value set by a parser wins; otherwise the cell is read again through ImportUtil on
		// every call, giving "" for a null cell.
		return cellString != null ? cellString : ImportUtil.getCellValue(cell);
	}

	public void setCellString(String cellString) {
		this.cellString = cellString;
	}

	public KmssMessages getContentMessage() {
		return contentMessage;
	}

	public void setContentMessage(KmssMessages contentMessage) {
		this.contentMessage = contentMessage;
	}

	/**
	 * Zero-based; error messages add 1 to it.
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Map<String, String> getTemp() {
		return temp;
	}

	public void setTemp(Map<String, String> temp) {
		this.temp = temp;
	}

	public SysDictCommonProperty getModelPro() {
		return modelPro;
	}

	public void setModelPro(SysDictCommonProperty modelPro) {
		this.modelPro = modelPro;
	}
}
