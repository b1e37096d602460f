/*
 * Builds a detail table control from a cell whose text is the extension's controlName followed by
 * the name of another sheet in the same workbook. It reads that sheet's first row into the header
 * list and its second row into the controls list. Each cell in those rows is sent through the
 * plugin's parser lookup, the same way a form cell is, so a column can hold any registered control
 * type.
 */
package com.selnotix.kmss.sys.xform.impt.service.parsers;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportControler;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportParseContext;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportParser;
import com.selnotix.kmss.sys.xform.impt.SysFormExcelUtil;
import com.selnotix.kmss.sys.xform.impt.SysFormImportPlugin;
import com.selnotix.kmss.sys.xform.impt.service.SysFormImportParseContextImpl;
import com.selnotix.kmss.sys.xform.impt.service.controls.SysFormImportDetailTableControler;
import com.selnotix.kmss.sys.xform.impt.service.controls.SysFormImportLabelControler;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class SysFormImportDetailTableParser
		extends
			AbstractSysFormImportControlerParser {

	@Override
	protected ISysFormImportControler createNewControler(
			ISysFormImportParseContext context) {
		SysFormImportDetailTableControler control = new SysFormImportDetailTableControler();
		IExtension ext = SysFormImportPlugin
				.getExtensionByParser(this);
		String configFlag = (String) Plugin
				.getParamValue(ext, "controlName");
		// 获取对应的标题
		if (context.getText().length() > configFlag.length()) {
			// The sheet name is the text after the prefix, so text that is the prefix followed by
			// "Items" looks up the sheet "Items". When the text is no longer than the prefix, both
			// lists stay null.
			String tableName = context.getText()
					.substring(configFlag.length());
			if (StringUtil.isNotNull(tableName)) {
				Sheet sheet = context.getWorkBook()
						.getSheet(tableName);
				if (sheet != null) {
					// The header comes from row 0 and the controls from row 1; a missing row
					// (getRow returns null) gives an empty list, not null.
					Row row = sheet.getRow(0);
					control.setHeader(parserCells(row, true, context));
					row = sheet.getRow(1);
					control.setControls(parserCells(row, false, context));
				}
			}
		}
		return control;
	}

	/**
	 * Returns a raw list of the controls parsed from the row's cells in column order. A null row
	 * gives an empty list.
	 */
	private List parserCells(Row row, boolean isHeader,
			ISysFormImportParseContext context) {
		List rtv = new ArrayList();
		if (row != null) {
			// In POI, getLastCellNum is one past the last cell index, or -1 for a row with no
			// cells. So the loop covers columns 0 to last-1 and skips a row with no cells.
			int lastCellNum = row.getLastCellNum();
			Cell cell = null;
			SysFormImportParseContextImpl colContext = null;
			ISysFormImportParser parser = null;
			ISysFormImportControler control = null;
			for (int colNum = 0; colNum < lastCellNum; colNum++) {
				cell = row.getCell(colNum);
				// Each cell gets its own non-sheet context that shares the parent's sheet index
				// and workbook. Attaching the cell lets the label parser read that cell's style.
				colContext = new SysFormImportParseContextImpl(SysFormExcelUtil.getCellText(cell), false,
						context.getSheetIndex(), context.getWorkBook());
				colContext.setCurCell(cell);
				parser = SysFormImportPlugin.getParser(colContext);
				// A cell for which no parser is found adds nothing, so the list can be shorter
				// than the number of columns.
				if (parser != null) {
					control = (ISysFormImportControler) parser.doParser(colContext);
					if (isHeader && control instanceof SysFormImportLabelControler) {
						rtv.add(control);
					} else {
						rtv.add(control);
					}
				}
			}
			return rtv;
		}
		return rtv;
	}

}
