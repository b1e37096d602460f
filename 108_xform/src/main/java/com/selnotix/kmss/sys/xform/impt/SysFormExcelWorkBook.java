/*
 * Wraps either an XSSF or an HSSF workbook behind one set of methods, so import code can read
 * sheets, sheet names, fonts and the active sheet without checking the file format. The
 * constructor used decides which field is set. Each method delegates to the XSSF workbook when it
 * is present, and otherwise to the HSSF one.
 */
package com.selnotix.kmss.sys.xform.impt;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class SysFormExcelWorkBook {
	
	private XSSFWorkbook workbook2007 = null;
	private HSSFWorkbook workbook2003 = null;
	
	public SysFormExcelWorkBook(XSSFWorkbook workbook) {		
		this.workbook2007  = workbook;
	}
	
	public SysFormExcelWorkBook(HSSFWorkbook workbook) {		
		this.workbook2003  = workbook;
	}
	
	/**
	 * Returns the underlying workbook as Object, and callers cast it to the type they expect, as
	 * getColor does for HSSF.
	 */
	public Object getWorkbook() {		
		return workbook2007 != null?workbook2007:workbook2003;
	}
	
	public Sheet getSheetAt(int i) {
		if(workbook2007 != null) {
			return workbook2007.getSheetAt(i);
		}else {
			return workbook2003.getSheetAt(i);
		}
	}
	
	public Sheet getSheet(String name) {
		if(workbook2007 != null) {
			return workbook2007.getSheet(name);
		}else {
			return workbook2003.getSheet(name);
		}
	}
	
	public String getSheetName(int i) {
		if(workbook2007  != null) {
			return workbook2007.getSheetName(i);
		}else {
			return workbook2003.getSheetName(i);
		}
	}
	
	/**
	 * The boxed index is unboxed, so a null index throws NullPointerException.
	 */
	public Font getFontAt(Short fontIndex) {
		if(workbook2007 != null) {
			return workbook2007.getFontAt(fontIndex.shortValue());
		}else {
			return workbook2003.getFontAt(fontIndex.shortValue());
		}
	}

	public int getActiveSheetIndex() {
		if(workbook2007  != null) {
			return workbook2007.getActiveSheetIndex();
		}else {
			return workbook2003.getActiveSheetIndex();
		}
	}
	
	
}
