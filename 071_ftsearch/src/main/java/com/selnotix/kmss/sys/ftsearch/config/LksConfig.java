/*
 * Holds the full-text search settings: index task settings and index fields for each model,
 * display fields, fields returned to the page, the search element and attachment fields for each
 * file type. The maps are LinkedHashMaps, so iteration follows insertion order. The getters return
 * the live collections, so callers fill them in place. Only displayFields and elemSearch have
 * setters.
 */
package com.selnotix.kmss.sys.ftsearch.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 全文检索的配置（由LksConfigBuilder读取）：索引任务、各模型的索引字段、检索结果显示的字段、
 * 返回给页面的字段及检索设置
 */
public class LksConfig {

	// 模型名 -> 索引任务的设置（属性名 -> 值，如 timeField）
	private Map<String, Map<String, String>> tasks = new LinkedHashMap<String, Map<String, String>>();

	// 模型名 -> 索引字段（LksField或LksDocumentProperty）
	private Map<String, List<Object>> javaBeansFields = new LinkedHashMap<String, List<Object>>();

	// 检索结果中显示的字段
	private List<LksField> displayFields = new ArrayList<LksField>();

	// 返回给页面的字段
	private List<LksField> fieldToJson = new ArrayList<LksField>();

	// 检索设置
	private Element elemSearch;

	// 文件类型（txt、msword、excel、ppt、swf、rar）-> 附件的索引字段；未配置的类型不建索引
	private Map<String, List<Object>> fileFields = new LinkedHashMap<String, List<Object>>();

	public Map<String, List<Object>> getFileFields() {
		return fileFields;
	}

	/**
	 * Each file-type getter looks up its key in fileFields and returns null when that type has no
	 * entry, which means no index is built for it.
	 */
	public List<Object> getTxtFields() {
		return fileFields.get("txt");
	}

	public List<Object> getMsWordFields() {
		return fileFields.get("msword");
	}

	public List<Object> getExcelFields() {
		return fileFields.get("excel");
	}

	public List<Object> getPPTFields() {
		return fileFields.get("ppt");
	}

	public List<Object> getSwfFields() {
		return fileFields.get("swf");
	}

	public List<Object> getRarFields() {
		return fileFields.get("rar");
	}

	public Map<String, Map<String, String>> getTasks() {
		return tasks;
	}

	/**
	 * Values mix LksField and LksDocumentProperty objects, so the lists are typed as Object and
	 * readers must check each element's type.
	 */
	public Map<String, List<Object>> getJavaBeansFields() {
		return javaBeansFields;
	}

	public List<LksField> getDisplayFields() {
		return displayFields;
	}

	/**
	 * Replaces the list object; callers holding the old list no longer see changes.
	 */
	public void setDisplayFields(List<LksField> displayFields) {
		this.displayFields = displayFields;
	}

	public List<LksField> getFieldToJson() {
		return fieldToJson;
	}

	public Element getElemSearch() {
		return elemSearch;
	}

	public void setElemSearch(Element elemSearch) {
		this.elemSearch = elemSearch;
	}
}
