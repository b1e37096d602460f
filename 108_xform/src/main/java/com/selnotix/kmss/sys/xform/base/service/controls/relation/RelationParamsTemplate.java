/*
 * Serializable bundle for one relation-mapping exchange with a data source. It holds the source
 * and item to query, paging state and total row count, a load-everything flag, the input, output
 * and search field lists, the outer search boxes, a source context and a cached table. The list
 * getters replace a null list with a new empty one, so callers can add to the result without a
 * null check, even after a setter was given null.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.relation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * 关联映射一次交互的参数: 输入/输出/查询字段、分页信息和数据来源
 */
public class RelationParamsTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 数据来源(扩展点 sourceUUID)
	 */
	private String _source;

	/**
	 * 来源中的具体数据项标识
	 */
	private String _key;

	/**
	 * 本次查询条件的标识, 分页缓存按此区分
	 */
	private String conditionsUUID;

	/**
	 * 每页条数
	 */
	private int pageNum;

	/**
	 * 当前页码
	 */
	private int pageSize;

	/**
	 * Total row count of the result; 0 until set.
	 */
	private int totalrows;

	/**
	 * Defaults to false; when true the request covers every row rather than one page.
	 */
	private boolean loadAllData;

	private List<RelationParamsField> ins = new ArrayList<RelationParamsField>();

	private List<RelationParamsField> outs = new ArrayList<RelationParamsField>();

	private List<RelationParamsField> searchs = new ArrayList<RelationParamsField>();

	private List<RelationOuterSearchParams> outerSearchs = new ArrayList<RelationOuterSearchParams>();

	private RelationParamsSourceContext sourceContext;

	private JSONObject cacheTable;

	public String get_source() {
		return _source;
	}

	public void set_source(String _source) {
		this._source = _source;
	}

	public String get_key() {
		return _key;
	}

	public void set_key(String _key) {
		this._key = _key;
	}

	public String getConditionsUUID() {
		return conditionsUUID;
	}

	public void setConditionsUUID(String conditionsUUID) {
		this.conditionsUUID = conditionsUUID;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalrows() {
		return totalrows;
	}

	public void setTotalrows(int totalrows) {
		this.totalrows = totalrows;
	}

	public boolean isLoadAllData() {
		return loadAllData;
	}

	public void setLoadAllData(boolean loadAllData) {
		this.loadAllData = loadAllData;
	}

	public List<RelationParamsField> getIns() {
		// This check matters because setIns accepts null; the next get installs a fresh list and
		// returns it.
		if (ins == null) {
			ins = new ArrayList<RelationParamsField>();
		}
		return ins;
	}

	public void setIns(List<RelationParamsField> ins) {
		this.ins = ins;
	}

	public List<RelationParamsField> getOuts() {
		if (outs == null) {
			outs = new ArrayList<RelationParamsField>();
		}
		return outs;
	}

	public void setOuts(List<RelationParamsField> outs) {
		this.outs = outs;
	}

	public List<RelationParamsField> getSearchs() {
		if (searchs == null) {
			searchs = new ArrayList<RelationParamsField>();
		}
		return searchs;
	}

	public List<RelationOuterSearchParams> getOuterSearchs() {
		if (outerSearchs == null) {
			outerSearchs = new ArrayList<RelationOuterSearchParams>();
		}
		return outerSearchs;
	}

	public void setOuterSearchs(List<RelationOuterSearchParams> outerSearchs) {
		this.outerSearchs = outerSearchs;
	}

	/**
	 * No default: returns null until setSourceContext is called.
	 */
	public RelationParamsSourceContext getSourceContext() {
		return sourceContext;
	}

	public void setSourceContext(RelationParamsSourceContext sourceContext) {
		this.sourceContext = sourceContext;
	}

	/**
	 * Unlike the lists, this is not created on demand; it stays null until set, so callers must
	 * check before reading it.
	 */
	public JSONObject getCacheTable() {
		return cacheTable;
	}

	public void setCacheTable(JSONObject cacheTable) {
		this.cacheTable = cacheTable;
	}
}
