/*
 * Converts Apache POI cells and fonts into plain strings for the import code. getCellText turns
 * any cell into trimmed text. getColor builds a hex RGB string from a font, reading XSSF fonts
 * directly and HSSF fonts through the palette of the workbook wrapped by SysFormExcelWorkBook.
 */
package com.selnotix.kmss.sys.xform.impt;

import com.selnotix.kmss.util.StringUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

public class SysFormExcelUtil {
	public static String getCellText(Cell cell) {
		// A null cell gives the empty string.
		String retStr = "";
		if (cell != null) {
			int dataType = cell.getCellType();
			// A formula with a numeric or boolean result is read as that result.
			if (dataType == Cell.CELL_TYPE_FORMULA
					&& (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_NUMERIC
							|| cell.getCachedFormulaResultType() == Cell.CELL_TYPE_BOOLEAN)) {
				dataType = cell.getCachedFormulaResultType();
			}
			if (dataType == Cell.CELL_TYPE_BOOLEAN) {
				retStr = String.valueOf(cell.getBooleanCellValue());
			} else if (dataType == Cell.CELL_TYPE_NUMERIC) {
				// Date-formatted numbers are written as yyyy-MM-dd text; a null date gives the
				// empty string.
				if (DateUtil.isCellDateFormatted(cell)) {

					Date date = cell.getDateCellValue();
					if (date != null) {
						retStr = new SimpleDateFormat("yyyy-MM-dd")
								.format(date);
					} else {
						retStr = "";
					}
				} else {
					// Other numbers keep exactly one decimal digit in the default locale's format,
					// so 3 becomes 3.0 and 1234.56 becomes 1234.6.
					retStr = new DecimalFormat("0.0").format(cell
							.getNumericCellValue());
				}
			} else if (dataType == Cell.CELL_TYPE_FORMULA) {
				// Formula cells whose cached result is neither numeric nor boolean reach this
				// branch and are read with getStringCellValue.
				retStr = cell.getStringCellValue();
			} else if (dataType == Cell.CELL_TYPE_STRING) {
				retStr = cell.getStringCellValue();
			} else if (dataType == Cell.CELL_TYPE_BLANK) {
				retStr = "";
			} else if (dataType == Cell.CELL_TYPE_ERROR) {
				retStr = "";
			}
            // Only non-blank text is trimmed; blank results are returned unchanged.
            if(StringUtil.isNotNull(retStr)) {
            	retStr = retStr.trim();
            }
		}
		return retStr;
	}
	
	public static String getColor(SysFormExcelWorkBook workBook,Font font) {
		// Black is returned when the font has no color, or when it is neither an XSSF font nor an
		// HSSF font.
		String color = "000000";
		if(font instanceof XSSFFont) {
			XSSFColor xc = ((XSSFFont)font).getXSSFColor();
	        if ( xc != null ){
           	 	byte[] b =xc.getRGB();
	             if(b !=null){
	            	 color = com.selnotix.kmss.util.StringUtil.toHexString(b);
	             }
	        }
			
		}else if(font instanceof HSSFFont) {
			// This cast requires workBook to wrap an HSSFWorkbook whenever the font is an
			// HSSFFont.
			HSSFColor xc = ((HSSFFont)font).getHSSFColor((HSSFWorkbook)workBook.getWorkbook());
	        if ( xc != null ){
	        	short[] t = xc.getTriplet();
	        	// Palette components from 0 to 255 are narrowed to byte before hex conversion, so
	        	// 255 becomes -1.
	        	color = StringUtil.toHexString(new byte[] { (byte) t[0], (byte) t[1], (byte) t[2] });
	        }
		}
		return color;
	}
}
