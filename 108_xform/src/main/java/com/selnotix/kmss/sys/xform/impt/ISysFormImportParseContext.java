/*
 * Input given to import parsers: text, workbook, sheet index, current cell, and whether the input
 * is a sheet.
 */
package com.selnotix.kmss.sys.xform.impt;

import org.apache.poi.ss.usermodel.Cell;

public interface ISysFormImportParseContext {

	public String getText();
	
	/**
	 * 是否是sheet
	 */
	public boolean isSheet();
	
	/**
	 * 工作簿
	 */
	public SysFormExcelWorkBook getWorkBook();
	
	public int getSheetIndex();	
	
	public Cell getCurCell();
}
