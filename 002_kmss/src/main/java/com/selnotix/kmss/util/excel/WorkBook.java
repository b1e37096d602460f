package com.selnotix.kmss.util.excel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The description of an Excel file written by an ExcelOutput: its sheets, the file name and the
 * formats and message bundle that apply when a sheet or column sets none.
 */
public class WorkBook {

	private final List<Sheet> sheetList = new ArrayList<Sheet>();

	private String filename;

	private Locale locale;

	private String bundle;

	private KmssFormat dateFormat;

	private KmssFormat numberFormat;

	public List<Sheet> getSheetList() {
		return sheetList;
	}

	public void addSheet(Sheet sheet) {
		sheetList.add(sheet);
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * The name of the downloaded file, without ".xls".
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String getBundle() {
		return bundle;
	}

	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public KmssFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * The format of Date values in columns without a format of their own.
	 */
	public void setDateFormat(KmssFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public KmssFormat getNumberFormat() {
		return numberFormat;
	}

	/**
	 * The format of numbers in columns without a format of their own.
	 */
	public void setNumberFormat(KmssFormat numberFormat) {
		this.numberFormat = numberFormat;
	}
}
