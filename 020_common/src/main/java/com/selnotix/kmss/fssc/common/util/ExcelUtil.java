/*
 * Reads cell text from imported Excel rows and tells whether a row holds any text.
 */
package com.selnotix.kmss.fssc.common.util;

import com.selnotix.kmss.sys.transport.service.spring.ImportUtil;
import com.selnotix.kmss.util.StringUtil;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/**
 * 读取导入的Excel
 */
public class ExcelUtil {

	/**
	 * 单元格的文本（空单元格为""）
	 */
	public static String getCellValue(Cell cell) {
		return ImportUtil.getCellValue(cell);
	}

	/**
	 * 行为空或所有单元格都为空
	 */
	public static boolean isBlankRow(Row row) {
		if (row == null) {
			return true;
		}
		// A cell-less row gives -1 for both bounds, so the loop is skipped and the row counts as
		// blank.
		for (int i = Math.max(row.getFirstCellNum(), 0); i < row.getLastCellNum(); i++) {
			if (StringUtil.isNotNull(getCellValue(row.getCell(i)))) {
				return false;
			}
		}
		return true;
	}
}
