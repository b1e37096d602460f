/*
 * Renders an in-memory WorkBook of sheets, columns and row contents into an HSSF .xls workbook and
 * writes it to a stream or a servlet response. The response overload sets the content type and a
 * download file name header, then passes the response stream to the stream overload. The stream
 * overload builds the shared cell styles once, then walks every sheet, writing an optional merged
 * title row, one column-title row and one row per content entry. Titles come from a resource
 * bundle when a title key is set, otherwise from the plain title, and every content cell is
 * written as a string.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.excel.CellStyleEnum;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.ExcelOutput;
import com.selnotix.kmss.util.excel.KmssFormat;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.util.CellRangeAddress;

public class TxtOutputImp implements ExcelOutput {
	
	public void outputByMerge(WorkBook workbook, HttpServletResponse response,List<List<Integer[]>> sheetMerge, Map<String, List<CellStyleEnum>> styleMap) throws Exception {
	}
	
	/**
	 * 用POI将内容转换到一个xls里面，返回浏览器下载
	 * 
	 * @param outputStream 如果该参数不为null，则直接将xls内容写到outputStream；
	 *            如果该参数为null则抛出IllegalArgumentException
	 * @throws Exception
	 */
	public void output(WorkBook workbook, OutputStream outputStream)
			throws Exception {

		// One new workbook per call; the three styles built next are shared by every sheet instead
		// of being rebuilt per cell.
		HSSFWorkbook wb = new HSSFWorkbook();

		// titleStyle-标题，columnTitleStyle-列标题，contentStyle-内容
		HSSFCellStyle titleStyle = buildStyle(wb, "title"),
				columnTitleStyle = buildStyle(wb, "columnTitle"), contentStyle = buildStyle(
						wb, "content");

		int index = 0;
		// 创建sheet
		for (Iterator iter = workbook.getSheetList().iterator(); iter.hasNext();) {
			Sheet sheet = (Sheet) iter.next();
			String sheetName = getSheetName(workbook, sheet);
			HSSFSheet sheetHSSF = wb.createSheet();
			// index must advance in step with createSheet so each name lands on the sheet just
			// created.
			wb.setSheetName(index++, sheetName);
			int rowNO = 0;

			// 列数，每一列标题都是一个独立的cell
			int columnCount = sheet.getColumnList().size();

			// 创建sheet的title
			if (sheet.isIfCreateSheetTitleLine()) {
				// The title sits in row 0 and is merged across all columns, so with 5 columns the
				// merged region spans cells 0 to 4.
				HSSFRow row = sheetHSSF.createRow((short) rowNO++);
				HSSFCell cell = row.createCell((short) 0);
				cell.setCellValue(sheetName);
				cell.setCellStyle(titleStyle);
				sheetHSSF.addMergedRegion(new CellRangeAddress(0, 0, 0,
						columnCount - 1));
			}
			// 创建sheet的column title
			{
				// Column titles go in row 1 with a title line or row 0 without, so rowNO ends at 2
				// or 1 and content rows start there.
				HSSFRow row = sheetHSSF.createRow((short) rowNO++);
				for (int i = 0; i < columnCount; i++) {
					Column column = sheet.getColumnList().get(i);
					HSSFCell cell = row.createCell((short) i);
					// 如果设置了字体颜色等custom_style,获得对于的CellStyle
					if (column.isRedFont()) {
						// A red title gets its own new style and font per cell, since the font
						// colour lives in the style.
						cell.setCellStyle(buildStyle(wb, "columnTitle","red"));
					} else {
						cell.setCellStyle(columnTitleStyle);
					}
					cell.setCellValue(getColumnName(workbook, sheet, column));
				}
			}

			// 创建sheet的内容
			Object obj;
			for (int i = 0, n = sheet.getContentList().size(); i < n; i++) {
				obj = sheet.getContentList().get(i);
				// The cast binds to i only and the sum stays an int; with a title line the first
				// entry lands on row 2.
				HSSFRow row = sheetHSSF.createRow((short) i + rowNO);
				if (obj instanceof Object[]) { // 行数据是对象数组
					Object[] oneRow = (Object[]) obj;
					for (int j = 0; j < oneRow.length; j++) {
						obj = oneRow[j];
						createCell(contentStyle, workbook, sheet, row, obj, j);
					}
				} else if (obj instanceof List) { // 行数据是列表
					List oneRow = (List) obj;
					for (int j = 0; j < oneRow.size(); j++) {
						obj = oneRow.get(j);
						createCell(contentStyle, workbook, sheet, row, obj, j);
					}
				} else { // 行数据是bean
					// Any other entry is written whole as the value of column 0, through a format
					// or its toString.
					createCell(contentStyle, workbook, sheet, row, obj, 0);
				}
			}
		}
		// No response is kept between calls, so a null stream is refused below.
		if (outputStream != null) { // 如果指定了outputStream
			wb.write(outputStream);
		} else { // 如果没指定outputStream，则写到response.getOutputStream()
			if (response == null) {
				throw new IllegalArgumentException("outputStream和response"
						+ "不能同时为NULL！");
			}
			wb.write(response.getOutputStream());
		}
	}

	/**
	 * Writes one value at column j with the content style. The format is picked in order: the
	 * column's own format, then the workbook date format for a Date, then the workbook number
	 * format for a boxed Double, Float, Long, Integer, Short or Byte. Other types fall through to
	 * toString. Column j is looked up in the sheet's column list, so a row may not hold more
	 * values than the sheet has columns.
	 */
	private void createCell(HSSFCellStyle contentStyle, WorkBook workbook,
			Sheet sheet, HSSFRow row, Object obj, int j) throws Exception {
		HSSFCell cell = row.createCell((short) j);
		cell.setCellStyle(contentStyle);
		// 判断是否有格式化样式
		KmssFormat kmssFormat = sheet.getColumnList().get(j)
				.getFormat();
		if (kmssFormat == null) {
			if (obj instanceof Date && workbook.getDateFormat() != null) {
				kmssFormat = workbook.getDateFormat();
			}
		}
		if (kmssFormat == null) {
			if (workbook.getNumberFormat() != null
					&& (obj instanceof Double || obj instanceof Float
							|| obj instanceof Long
							|| obj instanceof Integer
							|| obj instanceof Short || obj instanceof Byte)) {
				kmssFormat = workbook.getNumberFormat();
			}
		}

		// 获得当前单元格的值。注意，这里最终会把内容转成String到excel中。
		String cellValue;
		// Once a format is picked it is applied even when obj is null.
		if (kmssFormat != null) {
			cellValue = kmssFormat.format(obj);
		} else {
			if (obj != null) {
				cellValue = obj.toString();
			} else {
				cellValue = null;
			}
		}
		// 将当前单元值加入行中
		cell.setCellValue(cellValue);
	}

	/**
	 * Each call creates a new style and a new font, with thin black borders on all four sides.
	 * "title" is centred bold 12pt, "columnTitle" centred bold 10pt and "content" plain 10pt. Any
	 * other type gets borders only, and its font, red or not, is never attached. "red" is the only
	 * colour value that changes anything.
	 */
	private HSSFCellStyle buildStyle(HSSFWorkbook wb, String type, String color) {
		// 除背景颜色外的 基本共通的格式设置
		HSSFCellStyle style = wb.createCellStyle();// 单元格
		style.setBorderTop(HSSFCellStyle.BORDER_THIN);
		style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style.setTopBorderColor(HSSFColor.BLACK.index);
		style.setBottomBorderColor(HSSFColor.BLACK.index);
		style.setLeftBorderColor(HSSFColor.BLACK.index);
		style.setRightBorderColor(HSSFColor.BLACK.index);

		HSSFFont font = wb.createFont();
		if ("red".equals(color)) {
			font.setColor(HSSFColor.RED.index);
		}
		if ("title".equals(type)) {
			style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			font.setFontHeightInPoints((short) 12);
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			style.setFont(font);
		} else if ("columnTitle".equals(type)) {
			style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			font.setFontHeightInPoints((short) 10);
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			style.setFont(font);
		} else if ("content".equals(type)) {
			font.setFontHeightInPoints((short) 10);
			style.setFont(font);
		}
		return style;
	}

	private HSSFCellStyle buildStyle(HSSFWorkbook wb, String type) {
		return buildStyle(wb, type, null);
	}

	/**
	 * 从资源文件中取列title字符串。
	 */
	private String getColumnName(WorkBook workbook, Sheet sheet, Column column)
			throws Exception {
		String columnName;

		// With a title key, the bundle comes from the column, else the sheet, else the workbook,
		// and the lookup uses the workbook locale. A missing resource raises a plain Exception
		// naming the key, bundle and locale.
		if (column.getTitleKey() != null) {
			String bundle = column.getBundle();
			if (bundle == null) {
				bundle = sheet.getBundle();
			}
			if (bundle == null) {
				bundle = workbook.getBundle();
			}
			if (bundle == null) {
				throw new IllegalArgumentException("如果要使用资源文件，则Column、Sheet和"
						+ "WorkBook的bundle属性不能同时为空！");
			}
			Locale locale = workbook.getLocale();
			columnName = ResourceUtil.getString(column.getTitleKey(), bundle,
					locale);
			if (columnName == null) {
				throw new Exception("获取资源失败，Key:" + column.getTitleKey()
						+ " Bundle:" + bundle + " Locale:" + locale);
			}
		} else {
			columnName = column.getTitle();
		}

		if (columnName == null) {
			throw new IllegalArgumentException("Column对象的title属性和"
					+ "titleKey属性不能同时为空！");
		}

		return columnName;
	}

	/**
	 * 从资源文件中取sheet title字符串。
	 */
	private String getSheetName(WorkBook workbook, Sheet sheet) {
		String sheetName;

		// Same bundle fallback as column names but without the column level. A lookup returning
		// null is not reported on its own here and ends in the title check below.
		if (sheet.getTitleKey() != null) {
			String bundle = sheet.getBundle();
			if (bundle == null) {
				bundle = workbook.getBundle();
			}
			if (bundle == null) {
				throw new IllegalArgumentException("如果要使用资源文件，则Sheet和"
						+ "WorkBook的bundle属性不能同时为空！");
			}
			Locale locale = workbook.getLocale();
			sheetName = ResourceUtil
					.getString(sheet.getTitleKey(), bundle, locale);
		} else {
			sheetName = sheet.getTitle();
		}

		if (sheetName == null) {
			throw new IllegalArgumentException("Sheet对象的title属性和" + "titleKey属性不能同时为空！");
		}

		// 处理sheet的名称
		String pattern = "[/\\\\\\?\\*\\[\\]]+";
		// Removes every run of the characters / \ ? * [ and ] from the name.
		sheetName = sheetName.replaceAll(pattern, "");
		// Names over 31 characters become 28 characters plus "...", exactly 31; a 40-character
		// name keeps its first 28.
		if (sheetName.length() > 31) {
			sheetName = sheetName.substring(0, 28) + "...";
		}

		return sheetName;
	}

	@Override
	public void output(WorkBook workbook, HttpServletResponse response)
			throws Exception {
		// Set before the null check, so a null workbook still yields this content type with an
		// empty body.
		response.setContentType("application/vnd.ms-excel; charset=UTF-8");
		if (workbook == null) {
			return;
		}
		String filename = workbook.getFilename();
		if (filename == null) {
			logger.warn("workbook中未设置filename属性，"
					+ "当前使用缺省值“Noname”。");
			filename = "Noname";
		}
		// The name is encoded as GBK and the bytes are reread as ISO-8859-1, so each header
		// character carries one GBK byte. ".xls" is appended after this step and stays plain
		// ASCII.
		filename = new String(filename.getBytes("GBK"), "ISO-8859-1") + ".xls";
		logger.debug("filename=" + filename);
		response.addHeader("Content-Disposition", "attachment;filename="
				+ filename);
		output(workbook, response.getOutputStream());
	}

	private HttpServletResponse response;
	/**
	 * Used only by the response overload, for the default-name warning and the filename debug
	 * line.
	 */
	private Log logger = LogFactory.getLog(this.getClass());
}
