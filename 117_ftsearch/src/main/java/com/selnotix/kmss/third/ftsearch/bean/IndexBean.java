package com.selnotix.kmss.third.ftsearch.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A document to write to the search index: its field values by name (meta) and its full text.
 */
public class IndexBean {

	private Map<String, Object> meta = new HashMap<String, Object>();

	private String _content;

	public Map<String, Object> getMeta() {
		return meta;
	}

	public void setMeta(Map<String, Object> meta) {
		this.meta = meta == null ? new HashMap<String, Object>() : meta;
	}

	/** The value of the field, or null. */
	public Object getValue(String name) {
		return meta.get(name);
	}

	public String get_content() {
		return _content;
	}

	public void set_content(String _content) {
		this._content = _content;
	}
}
