/*
 * Holds the settings that ExcelMillionOutput reads: sheet names and count, header titles, optional
 * header and content styles, the row-supplying delegate, the target stream, paging sizes, the
 * SXSSF memory window and an optional sheet password.
 */
package com.selnotix.kmss.util.excel;

import java.io.OutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;

public class ExcelObject {
	/**
	 * Must hold at least sheetCount names.
	 */
	private List<String> sheetName;
	/**
	 * The same header titles are written into every sheet.
	 */
	private List<String> cloumTittle;
	/**
	 * Header style; when null, a centred bold 12pt style is built.
	 */
	private CellStyle cellStyle;
	private WriteExcelDataDelegated writeExcelDataDelegated;
	private OutputStream outputStream;
	/**
	 * Serves as both the page size passed to the delegate and the offset step between pages.
	 */
	private Integer perWriteRowCount;
	/**
	 * Number of pages requested for each sheet.
	 */
	private Integer perSheetWriteTimes;
	private Integer sheetCount;
	private Integer totalRowCount;
	private Integer memoryRows;
	/**
	 * When StringUtil.isNotNull accepts it, every sheet is protected with this password.
	 */
	private String  password = null;
	/**
	 * Data cell style; when null, a bordered content style is built.
	 */
	private CellStyle contentSytle;

	public List<String> getSheetName() {
		return sheetName;
	}

	public void setSheetName(List<String> sheetName) {
		this.sheetName = sheetName;
	}

	public List<String> getCloumTittle() {
		return cloumTittle;
	}

	public void setCloumTittle(List<String> cloumTittle) {
		this.cloumTittle = cloumTittle;
	}

	public CellStyle getCellStyle() {
		return cellStyle;
	}

	public void setCellStyle(CellStyle cellStyle) {
		this.cellStyle = cellStyle;
	}

	public WriteExcelDataDelegated getWriteExcelDataDelegated() {
		return writeExcelDataDelegated;
	}

	public void setWriteExcelDataDelegated(
			WriteExcelDataDelegated writeExcelDataDelegated) {
		this.writeExcelDataDelegated = writeExcelDataDelegated;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public Integer getPerWriteRowCount() {
		return perWriteRowCount;
	}

	public void setPerWriteRowCount(Integer perWriteRowCount) {
		this.perWriteRowCount = perWriteRowCount;
	}

	public Integer getPerSheetWriteTimes() {
		return perSheetWriteTimes;
	}

	public void setPerSheetWriteTimes(Integer perSheetWriteTimes) {
		this.perSheetWriteTimes = perSheetWriteTimes;
	}

	public Integer getTotalRowCount() {
		return totalRowCount;
	}

	public void setTotalRowCount(Integer totalRowCount) {
		this.totalRowCount = totalRowCount;
	}

	public Integer getMemoryRows() {
		// An unset window becomes 100 and is stored, so later reads return that same value.
		if (memoryRows == null) {
			memoryRows = 100;
		}
		return memoryRows;
	}

	public void setMemoryRows(Integer memoryRows) {
		this.memoryRows = memoryRows;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public CellStyle getContentSytle() {
		return contentSytle;
	}

	public void setContentSytle(CellStyle contentSytle) {
		this.contentSytle = contentSytle;
	}

	public Integer getSheetCount() {
		return sheetCount;
	}

	public void setSheetCount(Integer sheetCount) {
		this.sheetCount = sheetCount;
	}
	
	
	
}
