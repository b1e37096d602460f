/*
 * Holds the state for parsing one sheet of an imported Excel workbook. The constructor sets the
 * sheet name as text, a sheet flag, the sheet index and the wrapping workbook, and every field can
 * be replaced through its setter.
 */
package com.selnotix.kmss.sys.xform.impt.service;

import com.selnotix.kmss.sys.xform.impt.ISysFormImportParseContext;
import com.selnotix.kmss.sys.xform.impt.SysFormExcelWorkBook;

import org.apache.poi.ss.usermodel.Cell;

public class SysFormImportParseContextImpl implements
		ISysFormImportParseContext {

	private String text;

	private boolean sheet;

	private int sheetIndex;

	/**
	 * The constructor leaves this null, so it stays unset until setCurCell is called; it is the
	 * only field that subclasses can reach directly.
	 */
	protected Cell curCell;

	private SysFormExcelWorkBook workBook;

	public SysFormImportParseContextImpl(String text, boolean isSheet,
			int sheetIndex, SysFormExcelWorkBook workBook) {
		this.text = text;
		this.sheet = isSheet;
		this.sheetIndex = sheetIndex;
		this.workBook = workBook;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isSheet() {
		return sheet;
	}

	public void setSheet(boolean sheet) {
		this.sheet = sheet;
	}

	public int getSheetIndex() {
		return sheetIndex;
	}

	public void setSheetIndex(int sheetIndex) {
		this.sheetIndex = sheetIndex;
	}

	public SysFormExcelWorkBook getWorkBook() {
		return workBook;
	}

	public void setWorkBook(SysFormExcelWorkBook workBook) {
		this.workBook = workBook;
	}

	public Cell getCurCell() {
		return curCell;
	}

	public void setCurCell(Cell curCell) {
		this.curCell = curCell;
	}

}
