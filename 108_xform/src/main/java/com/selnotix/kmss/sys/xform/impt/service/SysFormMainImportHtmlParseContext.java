/*
 * Carries the shared state of one HTML form import: the table, row, cell and control wrappers
 * built so far, the text labels indexed by id, the language map used for label lookups, and the
 * dictionary extension properties matched by name. The current table, row and cell fields work as
 * a cursor that the parser moves as it descends. Later steps therefore read whatever the previous
 * step left there.
 */
package com.selnotix.kmss.sys.xform.impt.service;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.xform.impt.ISysFormMainImportParseContext;
import com.selnotix.kmss.sys.xform.impt.wrapper.ControlWrapper;
import com.selnotix.kmss.sys.xform.impt.wrapper.TableWrapper;
import com.selnotix.kmss.sys.xform.impt.wrapper.TdWrapper;
import com.selnotix.kmss.sys.xform.impt.wrapper.TrWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysFormMainImportHtmlParseContext implements
		ISysFormMainImportParseContext {

	private String htmlContent;

	/**
	 * Starts empty and can only be replaced through setLangMap. It is passed whole to
	 * LangUtil.getValueFromJSON together with a control id, a property name and a language code.
	 */
	private Map langMap = new HashMap();

	/**
	 * Label controls keyed by their fd_values id. A later control looks up its bound label here by
	 * _label_bind_id, so a label must be parsed before the control that points to it. A repeated
	 * id replaces the earlier entry.
	 */
	private Map<String, ControlWrapper> textLabels = new HashMap<String, ControlWrapper>();

	/**
	 * Every table wrapper is added in the order the parser meets it. The main table appears only
	 * once, however many standard-layout tables the HTML contains.
	 */
	private List<TableWrapper> tableWrappers = new ArrayList<TableWrapper>();

	private TableWrapper currentTableWrapper;

	private TrWrapper currentTrWrapper;

	private TdWrapper currentTdWrapper;

	/**
	 * Created for the first standard-layout table and reused for every later one, so the rows of
	 * all such tables end up in a single table.
	 */
	private TableWrapper mainTableWrapper;

	private ControlWrapper currentControlWrapper;

	/**
	 * Starts empty and is searched by name in getDictExtendPropertyById; with nothing set, every
	 * lookup returns null.
	 */
	private List<SysDictExtendProperty> dictExtendPropertys = new ArrayList<SysDictExtendProperty>();

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	public Map<String, ControlWrapper> getTextLabels() {
		return textLabels;
	}

	public void setTextLabels(Map<String, ControlWrapper> textLabels) {
		this.textLabels = textLabels;
	}

	public Map getLangMap() {
		return langMap;
	}

	public void setLangMap(Map langMap) {
		this.langMap = langMap;
	}

	public ControlWrapper getCurrentControlWrapper() {
		return currentControlWrapper;
	}

	public void setCurrentControlWrapper(ControlWrapper currentControlWrapper) {
		this.currentControlWrapper = currentControlWrapper;
	}

	public TableWrapper getCurrentTableWrapper() {
		return currentTableWrapper;
	}

	public void setCurrentTableWrapper(TableWrapper currentTableWrapper) {
		this.currentTableWrapper = currentTableWrapper;
	}

	public TrWrapper getCurrentTrWrapper() {
		return currentTrWrapper;
	}

	public void setCurrentTrWrapper(TrWrapper currentTrWrapper) {
		this.currentTrWrapper = currentTrWrapper;
	}

	public TdWrapper getCurrentTdWrapper() {
		return currentTdWrapper;
	}

	public void setCurrentTdWrapper(TdWrapper currentTdWrapper) {
		this.currentTdWrapper = currentTdWrapper;
	}

	public TableWrapper getMainTableWrapper() {
		return mainTableWrapper;
	}

	public void setMainTableWrapper(TableWrapper mainTableWrapper) {
		this.mainTableWrapper = mainTableWrapper;
	}

	public List<TableWrapper> getTableWrappers() {
		return tableWrappers;
	}

	public void setTableWrappers(List<TableWrapper> tableWrappers) {
		this.tableWrappers = tableWrappers;
	}

	public List<SysDictExtendProperty> getDictExtendPropertys() {
		return dictExtendPropertys;
	}

	public void setDictExtendPropertys(
			List<SysDictExtendProperty> dictExtendPropertys) {
		this.dictExtendPropertys = dictExtendPropertys;
	}
}
