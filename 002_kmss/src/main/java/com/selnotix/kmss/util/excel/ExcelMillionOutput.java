/*
 * Streams a large spreadsheet into an XLSX file in two steps on one instance. initExcel builds the
 * SXSSF workbook, creates each sheet with a header row in row 0 and widths sized to the titles,
 * and keeps the workbook in a field. createExcel then asks the delegate for pages of string rows,
 * writes each page below the header, writes the workbook to the configured stream and disposes its
 * temporary files. initExcel must be called before createExcel.
 */
package com.selnotix.kmss.util.excel;

import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelMillionOutput {
	private static Logger logger = LoggerFactory.getLogger(ExcelMillionOutput.class);
	/**
	 * Configuration read by both initExcel and createExcel; the constructor stores the given
	 * reference.
	 */
	private ExcelObject excelObject;

	/**
	 * Set by initExcel and read by createExcel; if initExcel has not run, createExcel throws a
	 * NullPointerException at its first use of the workbook.
	 */
	private SXSSFWorkbook sxssfWorkbook;

	public ExcelMillionOutput(ExcelObject excelObject) {
		this.excelObject = excelObject;
	}

	/**
	 * Every style gets thin black borders on all four sides and a Microsoft YaHei font, and the
	 * font turns red only for color "red". "title" gives centred bold 12pt text and "columnTitle"
	 * gives centred bold 10pt text.
	 */
	private static CellStyle buildStyle(SXSSFWorkbook wb, String type,
			String color) {
		CellStyle style = wb.createCellStyle();

		style.setBorderTop(CellStyle.BORDER_THIN);
		style.setBorderBottom(CellStyle.BORDER_THIN);
		style.setBorderLeft(CellStyle.BORDER_THIN);
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setTopBorderColor(IndexedColors.BLACK.index);// 上边框的颜色
		style.setBottomBorderColor(IndexedColors.BLACK.index);
		style.setLeftBorderColor(IndexedColors.BLACK.index);
		style.setRightBorderColor(IndexedColors.BLACK.index);

		Font font = wb.createFont();
		font.setFontName("Microsoft YaHei");
		if ("red".equals(color)) {
			font.setColor(IndexedColors.RED.getIndex());
		}

		if ("title".equals(type)) {
			style.setAlignment(CellStyle.ALIGN_CENTER); // 居中
			font.setFontHeightInPoints((short) 12);
			font.setBold(true);// 加粗
			style.setFont(font);
		} else if ("columnTitle".equals(type)) {
			style.setAlignment(CellStyle.ALIGN_CENTER); // 居中
			font.setFontHeightInPoints((short) 10);
			font.setBold(true);// 加粗
			style.setFont(font);
		} else if ("content".equals(type)) {
			font.setFontHeightInPoints((short) 10);
		}
		return style;
	}

	public SXSSFWorkbook getSxssfWorkbook() {
		return sxssfWorkbook;
	}

	public void setSxssfWorkbook(SXSSFWorkbook sxssfWorkbook) {
		this.sxssfWorkbook = sxssfWorkbook;
	}

	public void initExcel() {
		// 在内存中保持的行数，超过的数据放到磁盘中
		Integer memeoryRows = excelObject.getMemoryRows();
		// The window size comes from ExcelObject.getMemoryRows, which defaults to 100 when unset.
		SXSSFWorkbook wb = new SXSSFWorkbook(memeoryRows);
		Integer sheetCount = excelObject.getSheetCount();
		List<String> sheetName = excelObject.getSheetName();
		List<String> titles = excelObject.getCloumTittle();
		CellStyle titleStyle = excelObject.getCellStyle();
		String password = excelObject.getPassword();

		// A caller-supplied header style wins; otherwise the bold 12pt "title" style is built.
		if (titleStyle == null) {
			titleStyle = buildStyle(wb, "title", null);
		}

		// 创建sheet
		for (int i = 0; i < sheetCount; i++) {
			// sheetName must have at least sheetCount entries, or get(i) throws
			// IndexOutOfBoundsException.
			SXSSFSheet sheet = wb.createSheet(sheetName.get(i));
			// 密码
			if (StringUtil.isNotNull(password)) {
				sheet.protectSheet(password);
			}
			SXSSFRow headRow = sheet.createRow(0);// 标题行
			for (int j = 0; j < titles.size(); j++) {
				SXSSFCell headRowCell = headRow.createCell(j);
				// 根据文字修改列的宽度
				int count = calculateChineseNumber(titles.get(j));
				// Width is in 1/256 of a character: two units per other character plus four per
				// CJK character and one extra. For example "Name" gives 4*512 + 1*1024 = 3072, and
				// the two-character CJK title "姓名" gives 0 + 3*1024 = 3072.
				sheet.setColumnWidth(j, (titles.get(j).length() - count) * 256
						* 2 + (count + 1) * 256 * 2 * 2);

				headRowCell.setCellValue(titles.get(j));
				headRowCell.setCellStyle(titleStyle);
			}
		}
		setSxssfWorkbook(wb);
	}

	public void createExcel() throws Exception {
		SXSSFWorkbook wb = this.getSxssfWorkbook();
		excelObject.getTotalRowCount();
		Integer perWriteRowCount = excelObject.getPerWriteRowCount();
		Integer perWriteRowCountTimes = excelObject.getPerSheetWriteTimes();
		WriteExcelDataDelegated writeExcelDataDelegated = excelObject
				.getWriteExcelDataDelegated();
		OutputStream outputStream = excelObject.getOutputStream();
		CellStyle contentStyle = excelObject.getContentSytle();

		if (contentStyle == null) {
			contentStyle = buildStyle(wb, "content", null);
		}

		int sheetCount = wb.getNumberOfSheets();

		Integer pageSize = perWriteRowCount;

		// 分页写入 sheet
		for (int i = 0; i < sheetCount; i++) {
			SXSSFSheet eachSheet = wb.getSheetAt(i);

			// Every sheet requests the same offsets. With perWriteRowCount 100, page j=1 asks for
			// rows from offset 0 and page j=2 asks from offset 100.
			for (int j = 1; j <= perWriteRowCountTimes; j++) {
				Integer startRowCount = (j - 1) * perWriteRowCount;
				int endRowCount = startRowCount + pageSize;

				List<List<String>> mapList = writeExcelDataDelegated
						.writeExcelData(startRowCount, pageSize);

				// An empty or null page is skipped, so its block of rows is never created, and
				// later pages still land at their own offsets.
				if (mapList == null || mapList.isEmpty()) {
					continue;
				}

				// The +1 keeps data below the header in row 0, so page 1 of size 100 fills rows 1
				// to 100 inclusive.
				createRow(startRowCount + 1, endRowCount, eachSheet, mapList,
						contentStyle);

			}

		}

		// 写入
		excelWriteToStream(wb, outputStream);
	}

	/**
	 * Creates every row from startRowCount to endRowCount inclusive, and the offset i -
	 * startRowCount picks the matching entry in mapList.
	 */
	private void createRow(int startRowCount, int endRowCount,
			SXSSFSheet eachSheet, List<List<String>> mapList,
			CellStyle contentStyle) {
		for (int i = startRowCount; i <= endRowCount; i++) {
			SXSSFRow eachDataRow = eachSheet.createRow(i);

			// Rows past the end of a short page are still created, but they stay empty.
			if (i - startRowCount < mapList.size()) {
				List<String> list = mapList.get(i - startRowCount);
				List<String> fieldList = new ArrayList<>();

				for (int j = 0; j < list.size(); j++) {

					fieldList.add(list.get(j));
					// createCell runs after each append and rewrites the values collected so far
					// from column 0, so the last pass leaves the whole row in place.
					createCell(fieldList, eachDataRow, eachSheet, contentStyle);
				}

			}
		}
	}

	/**
	 * Writes the values into consecutive columns starting at 0, applying the same style to each
	 * cell.
	 */
	private void createCell(List<String> fieldList, SXSSFRow eachDataRow,
			SXSSFSheet eachSheet, CellStyle style) {
		int index = 0;

		for (String str : fieldList) {
			SXSSFCell cell = eachDataRow.createCell(index);
			if(StringUtil.isNotNull(str)){
				// 根据文字修改列的宽度
				int count = calculateChineseNumber(str);
				// Column width is reset by every value that StringUtil.isNotNull accepts, so the
				// last such value written in a column sets its final width.
				eachSheet.setColumnWidth(index, (str.length() - count) * 256 * 2
						+ (count + 1) * 256 * 2 * 2);
			}
			cell.setCellStyle(style);
			cell.setCellValue(str);
			index++;
		}
	}

	/**
	 * Write errors are printed and rethrown, so createExcel does not return normally. The stream is
	 * not closed here; the caller owns it.
	 */
	private void excelWriteToStream(SXSSFWorkbook wb, OutputStream outputStream) throws IOException {

		try {
			wb.write(outputStream);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// dispose of temporary files backing this workbook on disk
			if (wb != null) {
				try {
					wb.dispose();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 计算汉字个数
	 */
	public static int calculateChineseNumber(String str) {
		// Counts the characters in the range U+4E00 to U+9FA5. For example "姓名ab" gives 2.
		int count = 0;
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(str);
		while (matcher.find()) {
			// The pattern has no capture groups, so groupCount is 0 and this adds exactly one per
			// match.
			for (int i = 0; i <= matcher.groupCount(); i++) {
				count = count + 1;
			}
		}
		return count;
	}
}
