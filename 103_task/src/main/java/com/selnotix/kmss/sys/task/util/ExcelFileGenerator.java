/*
 * Turns a list of column titles and a list of text rows into a one-sheet xls workbook. The
 * workbook is built either by createWorkbook or on demand by exportExcel, which writes it to a
 * stream. The result is kept in a field, so an export after createWorkbook reuses it.
 */
package com.selnotix.kmss.sys.task.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Writes a table as an Excel (xls) workbook: a bold title row, then one row per data row.
 */
public class ExcelFileGenerator {

	private final List<?> titleCols;

	private final List<List<String>> datas;

	private HSSFWorkbook workbook;

	public ExcelFileGenerator(List<?> titleCols, List<List<String>> datas) {
		this.titleCols = titleCols;
		this.datas = datas;
	}

	/**
	 * Title i goes to row 0, cell i, in bold, and data row r goes to row r + 1. For example,
	 * titles [Name, Count] with data [[a, 1]] give two rows. Null titles and null values become
	 * empty text, and a null row stays empty.
	 */
	public HSSFWorkbook createWorkbook() {
		workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		HSSFCellStyle titleStyle = workbook.createCellStyle();
		HSSFFont font = workbook.createFont();
		font.setBold(true);
		titleStyle.setFont(font);
		HSSFRow titleRow = sheet.createRow(0);
		for (int i = 0; i < titleCols.size(); i++) {
			HSSFCell cell = titleRow.createCell(i);
			cell.setCellStyle(titleStyle);
			Object title = titleCols.get(i);
			cell.setCellValue(title == null ? "" : title.toString());
		}
		if (datas != null) {
			for (int r = 0; r < datas.size(); r++) {
				HSSFRow row = sheet.createRow(r + 1);
				List<String> rowData = datas.get(r);
				for (int c = 0; rowData != null && c < rowData.size(); c++) {
					String value = rowData.get(c);
					row.createCell(c).setCellValue(value == null ? "" : value);
				}
			}
		}
		// Only as many columns as there are titles are auto-sized.
		for (int i = 0; i < titleCols.size(); i++) {
			sheet.autoSizeColumn(i);
		}
		return workbook;
	}

	/**
	 * Builds the workbook only if none exists yet, and flushes the stream without closing it, so
	 * the caller keeps the stream.
	 */
	public void exportExcel(OutputStream out) throws IOException {
		if (workbook == null) {
			createWorkbook();
		}
		workbook.write(out);
		out.flush();
	}
}
