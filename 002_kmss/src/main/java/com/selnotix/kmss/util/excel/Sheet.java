package com.selnotix.kmss.util.excel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One sheet: its title (text, or a key of the bundle), the columns and the rows. A row is an
 * Object[], a List, or a single value for a one-column sheet.
 */
public class Sheet {

	private String title;

	private String titleKey;

	private String bundle;

	private List<Column> columnList = new ArrayList<Column>();

	private List<Object> contentList = new ArrayList<Object>();

	private boolean ifCreateSheetTitleLine = true;

	private boolean ifCreateSheetTipLine = false;

	private String tip;

	private Map<Integer, String[]> selectContentMap = new HashMap<Integer, String[]>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleKey() {
		return titleKey;
	}

	public void setTitleKey(String titleKey) {
		this.titleKey = titleKey;
	}

	public String getBundle() {
		return bundle;
	}

	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public List<Column> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<Column> columnList) {
		this.columnList = columnList;
	}

	public void addColumn(Column column) {
		columnList.add(column);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getContentList() {
		return contentList;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setContentList(List contentList) {
		this.contentList = contentList;
	}

	public void addContent(Object row) {
		contentList.add(row);
	}

	/**
	 * Whether the sheet title is written as a merged first line; true by default.
	 */
	public boolean isIfCreateSheetTitleLine() {
		return ifCreateSheetTitleLine;
	}

	public void setIfCreateSheetTitleLine(boolean ifCreateSheetTitleLine) {
		this.ifCreateSheetTitleLine = ifCreateSheetTitleLine;
	}

	/**
	 * Whether the tip is written as a merged line above the column titles.
	 */
	public boolean isIfCreateSheetTipLine() {
		return ifCreateSheetTipLine;
	}

	public void setIfCreateSheetTipLine(boolean ifCreateSheetTipLine) {
		this.ifCreateSheetTipLine = ifCreateSheetTipLine;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * The values to choose from, by column index, offered as a drop-down list in the cells below
	 * the column titles.
	 */
	public Map<Integer, String[]> getSelectContentMap() {
		return selectContentMap;
	}

	public void setSelectContentMap(Map<Integer, String[]> selectContentMap) {
		this.selectContentMap = selectContentMap;
	}
}
