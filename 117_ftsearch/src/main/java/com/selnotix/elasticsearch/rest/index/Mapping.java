/*
 * Builds the nested maps for an index mapping body that fastjson can write out, and reads one
 * field's settings back from an answer map. Mapping.toMap writes "_source" only when a source
 * choice was set and "properties" only when a field map was set, and hands each field to
 * Field.toMap. Field.toMap drops every unset (null) setting, so the body carries only what was
 * chosen. Field.fromMap does the reverse for one field, casting each value to the type its setter
 * takes. TemplateMapping builds on Mapping.toMap by adding dynamic templates to the same map.
 */
package com.selnotix.elasticsearch.rest.index;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The mapping of an index: whether the source is kept, and the fields.
 */
public class Mapping {

	public enum Source {
		ENABLED, DISABLED;
	}

	public enum IndexOptions {
		DOCS, FREQS, POSITIONS, OFFSETS;

		/** The option of the given name (any case); unknown names give null. */
		public static IndexOptions fromName(String name) {
			// A null name matches no constant, because equalsIgnoreCase is false for null, so it
			// also yields null.
			for (IndexOptions o : values()) {
				if (o.name().equalsIgnoreCase(name)) {
					return o;
				}
			}
			return null;
		}
	}

	/**
	 * Null means the mapping says nothing about _source, and toMap then leaves the key out.
	 */
	private Source source;

	private Map<String, Field> properties;

	public void setSource(Source source) {
		this.source = source;
	}

	public Map<String, Field> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Field> properties) {
		this.properties = properties;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (source != null) {
			Map<String, Object> s = new LinkedHashMap<String, Object>();
			// ENABLED gives {"enabled": true} and DISABLED gives {"enabled": false}.
			s.put("enabled", source == Source.ENABLED);
			m.put("_source", s);
		}
		if (properties != null) {
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			// toMap is called on every value, so each Field in the map must be non-null; the
			// output map is a LinkedHashMap, so it keeps the iteration order of the given map.
			for (Map.Entry<String, Field> e : properties.entrySet()) {
				p.put(e.getKey(), e.getValue().toMap());
			}
			m.put("properties", p);
		}
		return m;
	}

	/**
	 * The mapping of one field.
	 */
	public static class Field {

		/**
		 * Every setting is a wrapper or a reference so that null can mean unset and be left out of
		 * toMap.
		 */
		private String type;

		private Boolean index;

		private Boolean store;

		private Boolean docValues;

		private Boolean fielddata;

		private IndexOptions indexOptions;

		private String analyzer;

		private String searchAnalyzer;

		private String format;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public Boolean getIndex() {
			return index;
		}

		public void setIndex(Boolean index) {
			this.index = index;
		}

		public Boolean getStore() {
			return store;
		}

		public void setStore(Boolean store) {
			this.store = store;
		}

		public Boolean getDocValues() {
			return docValues;
		}

		public void setDocValues(Boolean docValues) {
			this.docValues = docValues;
		}

		public Boolean getFielddata() {
			return fielddata;
		}

		public void setFielddata(Boolean fielddata) {
			this.fielddata = fielddata;
		}

		public IndexOptions getIndexOptions() {
			return indexOptions;
		}

		public void setIndexOptions(IndexOptions indexOptions) {
			this.indexOptions = indexOptions;
		}

		public String getAnalyzer() {
			return analyzer;
		}

		public void setAnalyzer(String analyzer) {
			this.analyzer = analyzer;
		}

		public String getSearchAnalyzer() {
			return searchAnalyzer;
		}

		public void setSearchAnalyzer(String searchAnalyzer) {
			this.searchAnalyzer = searchAnalyzer;
		}

		public String getFormat() {
			return format;
		}

		public void setFormat(String format) {
			this.format = format;
		}

		public Map<String, Object> toMap() {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			put(m, "type", type);
			put(m, "index", index);
			put(m, "store", store);
			put(m, "doc_values", docValues);
			put(m, "fielddata", fielddata);
			// The enum name is lower-cased, e.g. POSITIONS becomes "positions".
			put(m, "index_options", indexOptions == null ? null : indexOptions.name().toLowerCase());
			put(m, "analyzer", analyzer);
			put(m, "search_analyzer", searchAnalyzer);
			put(m, "format", format);
			return m;
		}

		/**
		 * Skips null, so unset settings never appear as JSON nulls.
		 */
		private static void put(Map<String, Object> m, String name, Object value) {
			if (value != null) {
				m.put(name, value);
			}
		}

		/** A field read back from a mapping answer. */
		public static Field fromMap(Map<String, Object> m) {
			Field f = new Field();
			// A missing key stays null, but a value of another type, e.g. the string "true" for
			// index, throws ClassCastException.
			f.type = (String) m.get("type");
			f.index = (Boolean) m.get("index");
			f.store = (Boolean) m.get("store");
			f.docValues = (Boolean) m.get("doc_values");
			f.fielddata = (Boolean) m.get("fielddata");
			// An unknown option name yields null rather than an error, because fromName returns
			// null for it.
			f.indexOptions = m.get("index_options") == null ? null
					: IndexOptions.fromName((String) m.get("index_options"));
			f.analyzer = (String) m.get("analyzer");
			f.searchAnalyzer = (String) m.get("search_analyzer");
			f.format = (String) m.get("format");
			return f;
		}
	}
}
