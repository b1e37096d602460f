package com.selnotix.kmss.util.excel;

/**
 * Styles a column's cells can get in ExcelOutput.outputByMerge.
 */
public enum CellStyleEnum {
	ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT, BOLD, WRAP_TEXT
}
