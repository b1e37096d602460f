/*
 * Builds one HSSF row in memory and checks how ImportUtil turns each cell into the string an
 * import reads. The row holds text, whole and fractional numbers, a formatted date, a boolean, a
 * formula and a separated list.
 */
package com.selnotix.kmss.sys.transport.service.spring;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Test;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;

/**
 * 导入时读取一行Excel单元格
 */
public class ImportUtilTest {

	@Test
	public void readsOneImportRow() throws Exception {
		Workbook workbook = new HSSFWorkbook();
		Row row = workbook.createSheet("import").createRow(1);
		row.createCell(0).setCellValue("  Zhang San ");
		row.createCell(1).setCellValue(12.0);
		row.createCell(2).setCellValue(12.50);
		Cell date = row.createCell(3);
		Calendar calendar = Calendar.getInstance();
		// Clearing drops the current time of day, so the cell holds midnight of 2 January 2020 and
		// the expected text has no time part.
		calendar.clear();
		calendar.set(2020, Calendar.JANUARY, 2);
		date.setCellValue(calendar.getTime());
		CellStyle dateStyle = workbook.createCellStyle();
		dateStyle.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd"));
		date.setCellStyle(dateStyle);
		row.createCell(4).setCellValue(true);
		Cell formula = row.createCell(5);
		formula.setCellFormula("1+2");
		// Evaluating stores a computed result of 3 in the formula cell, which is what the expected
		// string matches.
		workbook.getCreationHelper().createFormulaEvaluator().evaluateFormulaCell(formula);
		// The list mixes an ASCII and a full-width semicolon; both must split, giving 1, 2 and 3.
		row.createCell(6).setCellValue("1;2；3");

		assertEquals("Zhang San", ImportUtil.getCellValue(row.getCell(0)));
		assertEquals("12", ImportUtil.getCellValue(row.getCell(1)));
		assertEquals("12.5", ImportUtil.getCellValue(row.getCell(2)));
		assertEquals("2020-01-02", ImportUtil.getCellValue(row.getCell(3)));
		assertEquals("true", ImportUtil.getCellValue(row.getCell(4)));
		assertEquals("3", ImportUtil.getCellValue(row.getCell(5)));
		// Cell 7 was never created, so getCell passes null and an empty string is expected.
		assertEquals("", ImportUtil.getCellValue(row.getCell(7)));

		SysDictCommonProperty integer = new SysDictCommonProperty();
		integer.setType("Integer");
		// With an Integer property each part becomes an Integer, not a string.
		assertEquals(Arrays.<Object> asList(1, 2, 3),
				ImportUtil.getCellValueList(row.getCell(6), integer, null, Locale.CHINA));
		// Scientific text is expanded: 1.2E3 is 1.2 times 1000, giving 1200.
		assertEquals("1200", ImportUtil.formatString("1.2E3"));
		workbook.close();
	}
}
