/*
 * Builds cells and styles on POI's format-neutral interfaces, so the same calls work on an xls or
 * an xlsx workbook. The title style starts from the normal style and adds centering and a bold
 * font.
 */
package com.selnotix.kmss.km.pindagate.util;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 导出调查结果到Excel（xls、xlsx通用）的工具类
 */
public class ExportExcelGeneralUtil {

	/**
	 * 在行的第col列建立单元格，设置样式和文本
	 */
	public static Cell buildCell(Row row, CellStyle style, String value, short col) {
		Cell cell = row.createCell(col);
		cell.setCellStyle(style);
		cell.setCellValue(value);
		return cell;
	}

	/**
	 * 标题样式：加粗、居中、细边框
	 */
	public static CellStyle getTitleCellStyle(Workbook workbook) {
		// Starting from the normal style keeps the thin borders, wrapping and vertical centering.
		// Each call adds a new style and a new font to the workbook, so callers should reuse the
		// returned style across cells rather than call this once per cell.
		CellStyle style = getNormalCellStyle(workbook);
		style.setAlignment(CellStyle.ALIGN_CENTER);
		Font font = workbook.createFont();
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		style.setFont(font);
		return style;
	}

	/**
	 * 普通样式：细边框、自动换行、垂直居中
	 */
	public static CellStyle getNormalCellStyle(Workbook workbook) {
		CellStyle style = workbook.createCellStyle();
		style.setBorderTop(CellStyle.BORDER_THIN);
		style.setBorderBottom(CellStyle.BORDER_THIN);
		style.setBorderLeft(CellStyle.BORDER_THIN);
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		style.setWrapText(true);
		return style;
	}
}
