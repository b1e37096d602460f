/*
 * Builds an HSSF workbook from a WorkBook model and writes it to a stream, or to an HTTP response
 * as an attachment. Every output path ends in build, which lays out each sheet from top to bottom:
 * an optional merged title row, an optional merged tip row, the column title row, then the data
 * rows. After the rows it adds dropdown validations and the caller's merged regions. writeCell
 * turns each value into a number or text, and text resolves titles through resource bundles.
 */
package com.selnotix.kmss.util.excel;

import com.selnotix.kmss.util.ResourceUtil;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;

/**
 * Writes a WorkBook as an xls file: per sheet an optional merged title line, an optional merged
 * tip line, the column titles (red for required columns) and the rows. Values go through the
 * column's format, else the workbook's date or number format, else their text; columns of type
 * Integer, Long or Double[scale] get numeric cells.
 */
public class ExcelOutputImp implements ExcelOutput {

	/**
	 * Last row index the dropdown validations reach; an xls sheet has 65536 rows, so 65535 is its
	 * final zero-based row.
	 */
	private static final int MAX_ROWS = 65535;

	/**
	 * A Double column type with its scale appended, e.g. "Double2".
	 */
	private static final Pattern DOUBLE_SCALE = Pattern.compile("Double(\\d+)");

	@Override
	public void output(WorkBook workbook, OutputStream outputStream) throws Exception {
		// Stream output has neither merges nor per-column styles.
		build(workbook, null, null).write(outputStream);
	}

	@Override
	public void output(WorkBook workbook, HttpServletResponse response) throws Exception {
		outputByMerge(workbook, response, null, null);
	}

	/**
	 * To the browser, the file name given in UTF-8 (RFC 5987) so that every browser shows it.
	 */
	public void output(WorkBook workbook, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// URLEncoder turns spaces into '+', which browsers would show as is, so they become %20;
		// e.g. "my report.xls" gives "my%20report.xls".
		String name = URLEncoder.encode(getFilename(workbook) + ".xls", "UTF-8").replace("+", "%20");
		write(workbook, response, "attachment;filename=\"" + name + "\";filename*=UTF-8''" + name,
				null, null);
	}

	/**
	 * To the browser, the file name in the header in that charset.
	 */
	public void output(WorkBook workbook, HttpServletResponse response, String charset)
			throws Exception {
		// The name's bytes in the given charset are reread as ISO-8859-1, so each byte passes into
		// the header unchanged.
		write(workbook, response, "attachment;filename="
				+ new String((getFilename(workbook) + ".xls").getBytes(charset), "ISO-8859-1"),
				null, null);
	}

	private static String getFilename(WorkBook workbook) {
		return workbook.getFilename() == null ? "Noname" : workbook.getFilename();
	}

	private void write(WorkBook workbook, HttpServletResponse response, String disposition,
			List<List<Integer[]>> merge, Map<String, List<CellStyleEnum>> columnStyleMap)
			throws Exception {
		response.setContentType("application/vnd.ms-excel; charset=UTF-8");
		response.addHeader("Content-Disposition", disposition);
		build(workbook, merge, columnStyleMap).write(response.getOutputStream());
	}

	/**
	 * As output, and merges the cells of merrgeLocation (per sheet, each {firstRow, lastRow,
	 * firstCol, lastCol}) and gives the columns named by index in columnStyleMap their styles.
	 */
	@Override
	public void outputByMerge(WorkBook workbook, HttpServletResponse response,
			List<List<Integer[]>> merrgeLocation, Map<String, List<CellStyleEnum>> columnStyleMap)
			throws Exception {
		// Same byte trick with GBK, but here ".xls" is appended after the conversion.
		write(workbook, response, "attachment;filename="
				+ new String(getFilename(workbook).getBytes("GBK"), "ISO-8859-1") + ".xls",
				merrgeLocation, columnStyleMap);
	}

	private HSSFWorkbook build(WorkBook workbook, List<List<Integer[]>> merge,
			Map<String, List<CellStyleEnum>> columnStyleMap) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		// These four styles are created once per workbook and are shared by every sheet and cell.
		HSSFCellStyle titleStyle = buildStyle(wb, "title", false);
		HSSFCellStyle columnTitleStyle = buildStyle(wb, "columnTitle", false);
		HSSFCellStyle redTitleStyle = buildStyle(wb, "columnTitle", true);
		HSSFCellStyle contentStyle = buildStyle(wb, "content", false);
		for (int s = 0; s < workbook.getSheetList().size(); s++) {
			Sheet sheet = workbook.getSheetList().get(s);
			HSSFSheet hssfSheet = wb.createSheet(getSheetName(workbook, sheet));
			List<Column> columns = sheet.getColumnList();
			// Index of the last column, kept at 0 when there are no columns so the title lines are
			// not merged.
			int lastCol = Math.max(columns.size() - 1, 0);
			int rowNo = 0;
			if (sheet.isIfCreateSheetTitleLine()) {
				mergedLine(hssfSheet, rowNo++, lastCol, getSheetTitle(workbook, sheet), titleStyle);
			}
			if (sheet.isIfCreateSheetTipLine() && sheet.getTip() != null) {
				// Row height grows with the tip's line count, at 15 points per line plus one
				// extra; e.g. a two-line tip gets 45 points.
				mergedLine(hssfSheet, rowNo++, lastCol, sheet.getTip(), contentStyle)
						.getRow().setHeightInPoints(15 * (1 + sheet.getTip().split("\n").length));
			}
			HSSFRow titleRow = hssfSheet.createRow(rowNo++);
			for (int i = 0; i < columns.size(); i++) {
				HSSFCell cell = titleRow.createCell(i);
				cell.setCellStyle(columns.get(i).isRedFont() ? redTitleStyle : columnTitleStyle);
				cell.setCellValue(getColumnTitle(workbook, sheet, columns.get(i)));
				// Width is counted in 1/256 of a character, so each column is 20 characters wide.
				hssfSheet.setColumnWidth(i, 20 * 256);
			}
			HSSFCellStyle[] styles = new HSSFCellStyle[columns.size()];
			for (int i = 0; i < columns.size(); i++) {
				// Keys are column indexes as strings, e.g. "0"; a column without an entry shares
				// contentStyle, one with an entry gets its own clone.
				List<CellStyleEnum> list = columnStyleMap == null ? null
						: columnStyleMap.get(String.valueOf(i));
				styles[i] = list == null ? contentStyle : buildContentStyle(wb, contentStyle, list);
			}
			List<?> rows = sheet.getContentList();
			for (int r = 0; r < rows.size(); r++) {
				// rowNo stays on the first data row, so the validations below start there.
				HSSFRow row = hssfSheet.createRow(rowNo + r);
				Object data = rows.get(r);
				// A row may be an array, a List or a single value; a single value fills only the
				// first cell.
				Object[] values = data instanceof Object[] ? (Object[]) data
						: data instanceof List ? ((List<?>) data).toArray() : new Object[] { data };
				for (int i = 0; i < values.length; i++) {
					// Values past the declared columns still get cells, written with no column and
					// in the content style.
					writeCell(workbook, i < columns.size() ? columns.get(i) : null,
							row.createCell(i), values[i],
							i < styles.length ? styles[i] : contentStyle);
				}
			}
			if (sheet.getSelectContentMap() != null) {
				for (Map.Entry<Integer, String[]> entry : sheet.getSelectContentMap().entrySet()) {
					// Each entry limits one column, from the first data row down to MAX_ROWS, to
					// the listed choices.
					CellRangeAddressList range = new CellRangeAddressList(rowNo, MAX_ROWS,
							entry.getKey(), entry.getKey());
					hssfSheet.addValidationData(new HSSFDataValidation(range,
							DVConstraint.createExplicitListConstraint(entry.getValue())));
				}
			}
			// Merges for sheet s come from merge.get(s); a shorter list or a null entry leaves
			// that sheet unmerged.
			if (merge != null && s < merge.size() && merge.get(s) != null) {
				for (Integer[] m : merge.get(s)) {
					hssfSheet.addMergedRegion(new CellRangeAddress(m[0], m[1], m[2], m[3]));
				}
			}
		}
		return wb;
	}

	private HSSFCell mergedLine(HSSFSheet sheet, int rowNo, int lastCol, String text,
			HSSFCellStyle style) {
		HSSFCell cell = sheet.createRow(rowNo).createCell(0);
		cell.setCellValue(text);
		cell.setCellStyle(style);
		if (lastCol > 0) {
			// A region is added only when lastCol is above 0, that is for two or more columns.
			sheet.addMergedRegion(new CellRangeAddress(rowNo, rowNo, 0, lastCol));
		}
		return cell;
	}

	private void writeCell(WorkBook workbook, Column column, HSSFCell cell, Object value,
			HSSFCellStyle style) throws Exception {
		cell.setCellStyle(style);
		KmssFormat format = column == null ? null : column.getFormat();
		// Format choice runs in order: the column's own format first, then the workbook's date
		// format for dates.
		if (format == null && value instanceof Date) {
			format = workbook.getDateFormat();
		}
		String type = column == null || column.getType() == null ? "" : column.getType();
		// Only when no format applies does a number in an Integer, Long or Double column become a
		// numeric cell.
		if (format == null && value instanceof Number
				&& (type.startsWith("Integer") || type.startsWith("Long")
						|| type.startsWith("Double"))) {
			double number = ((Number) value).doubleValue();
			Matcher scale = DOUBLE_SCALE.matcher(type);
			// For DoubleN the value is cut, not rounded, to N decimals: with Double2, 3.14159
			// gives 3.14 and -2.578 gives -2.57. NaN and infinity are skipped because
			// BigDecimal.valueOf throws on them.
			if (scale.matches() && !Double.isNaN(number)
					&& !Double.isInfinite(number)) {
				number = BigDecimal.valueOf(number).setScale(
						Integer.parseInt(scale.group(1)),
						RoundingMode.DOWN).doubleValue();
			}
			cell.setCellValue(number);
			return;
		}
		// Other numbers are written as text through the workbook's number format, if it has one.
		if (format == null && value instanceof Number) {
			format = workbook.getNumberFormat();
		}
		// With no format at all, the text is the value's toString, or null for a null value.
		String text = format != null ? format.format(value) : value == null ? null : value.toString();
		cell.setCellValue(text);
	}

	private HSSFCellStyle buildStyle(HSSFWorkbook wb, String type, boolean red) {
		HSSFCellStyle style = wb.createCellStyle();
		style.setBorderTop(HSSFCellStyle.BORDER_THIN);
		style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);
		HSSFFont font = wb.createFont();
		if (red) {
			font.setColor(HSSFColor.RED.index);
		}
		// Title and column title styles are centred and bold, at 12 and 10 points; any other type
		// gets 10-point wrapped text.
		if ("title".equals(type) || "columnTitle".equals(type)) {
			style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			font.setFontHeightInPoints((short) ("title".equals(type) ? 12 : 10));
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		} else {
			font.setFontHeightInPoints((short) 10);
			style.setWrapText(true);
		}
		style.setFont(font);
		return style;
	}

	private HSSFCellStyle buildContentStyle(HSSFWorkbook wb, HSSFCellStyle base,
			List<CellStyleEnum> list) {
		HSSFCellStyle style = wb.createCellStyle();
		// The clone keeps the content borders, font and wrapping; the listed changes then apply in
		// list order, so a later alignment wins.
		style.cloneStyleFrom(base);
		for (CellStyleEnum e : list) {
			switch (e) {
			case ALIGN_LEFT:
				style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
				break;
			case ALIGN_CENTER:
				style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
				break;
			case ALIGN_RIGHT:
				style.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
				break;
			case WRAP_TEXT:
				style.setWrapText(true);
				break;
			case BOLD:
				// BOLD sets a new bold 10-point font in place of the cloned one.
				HSSFFont font = wb.createFont();
				font.setFontHeightInPoints((short) 10);
				font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
				style.setFont(font);
				break;
			default:
			}
		}
		return style;
	}

	private static String text(WorkBook workbook, String key, String bundle, String text) {
		// Without a key the literal text is used; with a key the bundle text for the workbook's
		// locale, or the key itself when none is found.
		if (key == null) {
			return text;
		}
		String value = ResourceUtil.getString(key, bundle, workbook.getLocale());
		return value == null ? key : value;
	}

	private String getSheetTitle(WorkBook workbook, Sheet sheet) {
		// A sheet's bundle takes precedence over the workbook's.
		String bundle = sheet.getBundle() != null ? sheet.getBundle() : workbook.getBundle();
		String title = text(workbook, sheet.getTitleKey(), bundle, sheet.getTitle());
		return title == null ? "" : title;
	}

	/**
	 * The title without the characters a sheet name may not hold, at most 31 characters.
	 */
	private String getSheetName(WorkBook workbook, Sheet sheet) {
		// Removes runs of / \ ? * [ ] :, which a sheet name cannot contain.
		String name = getSheetTitle(workbook, sheet).replaceAll("[/\\\\?*\\[\\]:]+", "");
		if (name.length() == 0) {
			// An empty name becomes SheetN, N being the sheet's one-based position in the list.
			name = "Sheet" + (workbook.getSheetList().indexOf(sheet) + 1);
		}
		// A name over 31 characters is cut to 28 plus "...", giving exactly 31.
		return name.length() > 31 ? name.substring(0, 28) + "..." : name;
	}

	private String getColumnTitle(WorkBook workbook, Sheet sheet, Column column) {
		// The bundle is looked up on the column first, then the sheet, then the workbook.
		String bundle = column.getBundle() != null ? column.getBundle()
				: sheet.getBundle() != null ? sheet.getBundle() : workbook.getBundle();
		String title = text(workbook, column.getTitleKey(), bundle, column.getTitle());
		return title == null ? "" : title;
	}
}
