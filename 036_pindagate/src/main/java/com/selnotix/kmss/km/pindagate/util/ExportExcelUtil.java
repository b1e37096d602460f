/*
 * Holds the xls helpers for survey result exports: row and cell builders, a family of cell styles,
 * zipping exported files, and encoding download file names. The styles build in layers: normal
 * adds borders and wrapping, bold adds a bold font, and the title and second-title styles add
 * alignment on top of bold. The option and link styles derive from the normal style or from a
 * given base style. Every style getter creates new style objects in the workbook, so callers build
 * each style once and share it. zipExcelFiles writes under EXPORT_EXCEL_FILE_PATH, which is read
 * from configuration when the class loads.
 */
package com.selnotix.kmss.km.pindagate.util;

import com.selnotix.kmss.util.ResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 导出调查结果到Excel（xls）的工具类
 */
public class ExportExcelUtil {

	/**
	 * 导出文件的存放目录：kmss.resource.path/km/pindagate/export/
	 */
	public static final String EXPORT_EXCEL_FILE_PATH = ResourceUtil
			.getKmssConfigString("kmss.resource.path") + "/km/pindagate/export/";

	/**
	 * 取得第rowIndex行，没有时建立
	 */
	public static HSSFRow buildRow(HSSFSheet sheet, int rowIndex) {
		// getRow returns null for a row that was never created. Looking the row up first keeps any
		// cells already written to it, instead of starting that index afresh.
		HSSFRow row = sheet.getRow(rowIndex);
		return row == null ? sheet.createRow(rowIndex) : row;
	}

	/**
	 * 在行的第col列建立单元格，设置样式和文本
	 */
	public static HSSFCell buildCell(HSSFRow row, HSSFCellStyle style, String value, short col) {
		// createCell at a column that is already in use replaces that cell, so each column should
		// be written once per row.
		HSSFCell cell = row.createCell(col);
		cell.setCellStyle(style);
		cell.setCellValue(value);
		return cell;
	}

	/**
	 * 普通样式：细边框、自动换行、垂直居中
	 */
	public static HSSFCellStyle getNormalCellStyle(HSSFWorkbook workbook) {
		HSSFCellStyle style = workbook.createCellStyle();
		style.setBorderTop(HSSFCellStyle.BORDER_THIN);
		style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setWrapText(true);
		return style;
	}

	/**
	 * 标题样式：加粗、居中
	 */
	public static HSSFCellStyle getTitleCellStyle(HSSFWorkbook workbook) {
		// Title and second title differ only in alignment; both get borders, wrapping and bold
		// from getBoldCellStyle.
		HSSFCellStyle style = getBoldCellStyle(workbook);
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		return style;
	}

	/**
	 * 二级标题样式：加粗、左对齐
	 */
	public static HSSFCellStyle getSecondTitleCellStyle(HSSFWorkbook workbook) {
		HSSFCellStyle style = getBoldCellStyle(workbook);
		style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		return style;
	}

	/**
	 * 题目样式：加粗、左对齐
	 */
	public static HSSFCellStyle getQuestionTitleStyle(HSSFWorkbook workbook) {
		return getSecondTitleCellStyle(workbook);
	}

	/**
	 * 选项表头样式：灰色底、居中
	 */
	public static HSSFCellStyle getOptionCellStyle(HSSFWorkbook workbook) {
		HSSFCellStyle style = getNormalCellStyle(workbook);
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		// The grey foreground color only shows when the fill pattern is solid, so both settings
		// are needed together.
		style.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
		style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		return style;
	}

	/**
	 * 链接样式：复制基础样式，另建一个带下划线的字体，基础样式及其字体不变
	 */
	public static HSSFCellStyle getLinkCellStyle(HSSFWorkbook workbook, HSSFCellStyle baseStyle) {
		HSSFCellStyle style = workbook.createCellStyle();
		// cloneStyleFrom copies the alignment, borders and fill, and makes the clone point at the
		// base style's font. Because that font is shared by every cell using the base style, a new
		// font is built below rather than underlining the shared one.
		style.cloneStyleFrom(baseStyle);
		HSSFFont baseFont = baseStyle.getFont(workbook);
		HSSFFont font = workbook.createFont();
		font.setFontName(baseFont.getFontName());
		font.setFontHeight(baseFont.getFontHeight());
		font.setBoldweight(baseFont.getBoldweight());
		font.setColor(baseFont.getColor());
		font.setItalic(baseFont.getItalic());
		// Of the copied font attributes only the underline changes; name, height, weight, color
		// and italic match the base font.
		font.setUnderline(HSSFFont.U_SINGLE);
		style.setFont(font);
		return style;
	}

	/**
	 * This is the common base for the title and second-title styles: the normal style plus its own
	 * new bold font.
	 */
	private static HSSFCellStyle getBoldCellStyle(HSSFWorkbook workbook) {
		HSSFCellStyle style = getNormalCellStyle(workbook);
		HSSFFont font = workbook.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		style.setFont(font);
		return style;
	}

	/**
	 * 把目录中的Excel文件压缩到 EXPORT_EXCEL_FILE_PATH + zipFileName（调查fdMainId的目录下），然后删除该目录
	 */
	public static void zipExcelFiles(File folder, String zipFileName, String fdMainId)
			throws IOException {
		// FileOutputStream does not create missing directories, so the export tree down to this
		// survey's folder is made before the stream is opened.
		new File(EXPORT_EXCEL_FILE_PATH + fdMainId).mkdirs();
		ZipOutputStream zipOut = new ZipOutputStream(
				new FileOutputStream(EXPORT_EXCEL_FILE_PATH + zipFileName));
		try {
			// Entry names are written in GBK, not the platform default, which is why the Ant zip
			// stream is used instead of java.util.zip.
			zipOut.setEncoding("GBK");
			// listFiles gives null when the folder is missing or is not a directory. In that case
			// an empty zip is still written and the folder is still deleted.
			File[] files = folder.listFiles();
			if (files != null) {
				for (File file : files) {
					// Each entry is named by the bare file name, so the archive is flat.
					zipOut.putNextEntry(new ZipEntry(file.getName()));
					InputStream in = new FileInputStream(file);
					try {
						IOUtils.copy(in, zipOut);
					} finally {
						// Each input stream is closed before the next entry, even if the copy
						// fails.
						IOUtils.closeQuietly(in);
					}
				}
			}
		} finally {
			// Closing the stream writes the zip's central directory. Without this close, the
			// archive would be unreadable.
			zipOut.close();
		}
		// The folder is deleted only once zipping succeeded. An IOException leaves this method
		// before this point, so the source files are kept.
		FileUtils.deleteQuietly(folder);
	}

	/**
	 * 下载文件名编码：IE、Edge用URL编码，其它浏览器用UTF-8字节
	 */
	public static String encodeFileName(HttpServletRequest request, String fileName)
			throws UnsupportedEncodingException {
		String userAgent = request.getHeader("User-Agent");
		// A request without a User-Agent header becomes an empty string and takes the non-IE
		// branch below.
		userAgent = userAgent == null ? "" : userAgent.toUpperCase();
		// TRIDENT matches IE 11, whose agent string has no MSIE. Upper-casing makes all three
		// checks case-insensitive.
		if (userAgent.contains("MSIE") || userAgent.contains("TRIDENT") || userAgent.contains("EDGE")) {
			// URLEncoder writes spaces as '+', which these browsers do not turn back into spaces.
			// So "a b.xls" becomes "a+b.xls" and then "a%20b.xls".
			return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		}
		// Each UTF-8 byte becomes one ISO-8859-1 character. A header written as ISO-8859-1 then
		// carries the raw UTF-8 bytes, which the browser decodes itself.
		return new String(fileName.getBytes("UTF-8"), "ISO8859-1");
	}
}
