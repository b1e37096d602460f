/*
 * Turns an uploaded Excel file into a list of parse results, with one result for each sheet that
 * has a matching parser. getImportInfo reads the whole stream into bytes and builds an XSSF
 * workbook for the 2007 format or an HSSF workbook otherwise. It wraps that workbook and passes it
 * to parseExcelBook, which builds a context for each sheet and asks SysFormImportPlugin for a
 * parser.
 */
package com.selnotix.kmss.sys.xform.impt.service;

import com.selnotix.kmss.sys.xform.impt.ISysFormImportContainer;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportParseContext;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportParser;
import com.selnotix.kmss.sys.xform.impt.ISysFormImportService;
import com.selnotix.kmss.sys.xform.impt.SysFormExcelWorkBook;
import com.selnotix.kmss.sys.xform.impt.SysFormImportPlugin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class SysFormImportServiceImpl implements ISysFormImportService {

	public List<ISysFormImportContainer> getImportInfo(InputStream in,
			boolean isExcel2007) throws Exception {
		// 先将io流读取为字节
		byte[] inputSreamByt = IOUtils.toByteArray(in);
		// The caller's stream is closed here, because the workbook is built afterwards from the
		// copied bytes.
		IOUtils.closeQuietly(in);
		ByteArrayInputStream input = null;
		SysFormExcelWorkBook book = null;
		if (isExcel2007) {
			input = new ByteArrayInputStream(inputSreamByt);
			book = new SysFormExcelWorkBook(new XSSFWorkbook(input));
		} else {
			input = new ByteArrayInputStream(inputSreamByt);
			book = new SysFormExcelWorkBook(new HSSFWorkbook(input));
		}
		// Closing a ByteArrayInputStream has no effect, and the workbook has already consumed it
		// at this point.
		try {
			if (input != null) {
				IOUtils.closeQuietly(input);
			}
		} catch (Exception e) {
		}

		return parseExcelBook(book);
	}

	private List parseExcelBook(SysFormExcelWorkBook book) {
		List containers = new ArrayList();
		// Sheets are visited from index 0 up to and including the value of getActiveSheetIndex,
		// not up to the sheet count. If that value is 1, sheets 0 and 1 are parsed and any later
		// sheets are skipped.
		int sheetCut = book.getActiveSheetIndex();
		for (int sheetIndex = 0; sheetIndex <= sheetCut; sheetIndex++) {
			Sheet sheet = book.getSheetAt(sheetIndex);
			ISysFormImportParseContext parseContext = new SysFormImportParseContextImpl(
					sheet.getSheetName(), true, sheetIndex, book);
			ISysFormImportParser parser = SysFormImportPlugin
					.getParser(parseContext);

			// A sheet without a parser adds nothing to the list, so positions in the returned list
			// need not match sheet indexes.
			if (parser != null) {
				containers.add(parser.doParser(parseContext));
			}
		}
		return containers;
	}

}
