/*
 * Holds one field's schema settings together with the value of a single document. Apart from the
 * defaults set on the fields, it stores exactly what the setters and the four-argument constructor
 * are given.
 */
package com.selnotix.kmss.third.ftsearch.schema;

import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;

/**
 * One field of an index schema: how it is stored and indexed (the IndexSchemaConstant codes), its type, analyzers, boost, the getter bean that reads its value, and the value of a document being indexed.
 */
public class IndexField extends AbstractDTO implements IndexSchemaConstant {

	private String name;

	private String alias;

	/**
	 * Stored, indexed and term vector start from IndexSchemaConstant codes. The four-argument
	 * constructor overrides stored and indexed but leaves term vector at its default.
	 */
	private short stored = STORE_DEFAULT;

	private short indexed = INDEX_DEFAULT;

	private short termVector = TERM_VECTOR_NO;

	/**
	 * Boolean rather than boolean, so null can mean the setting was never given, apart from true
	 * and false.
	 */
	private Boolean omitNorms;

	private String type;

	private String format;

	private String analyzer;

	private String queryAnalyzer;

	/**
	 * Starts at 1.0, the weight that leaves scores unchanged.
	 */
	private float boost = 1.0f;

	private String getter;

	private String mappingStrategy;

	private String indexOptions;

	/**
	 * On by default, unlike fielddata, which starts false.
	 */
	private boolean docValues = true;

	private boolean fielddata;

	/**
	 * Per-document data: the value of the document being indexed, while the other members describe
	 * the field in the schema.
	 */
	private String value;

	private static final long serialVersionUID = 1L;

	public IndexField() {
	}

	/**
	 * Sets name, storage, indexing and value; every other member keeps its default.
	 */
	public IndexField(String name, short stored, short indexed, String value) {
		this.name = name;
		this.stored = stored;
		this.indexed = indexed;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public short getStored() {
		return stored;
	}

	public void setStored(short stored) {
		this.stored = stored;
	}

	public short getIndexed() {
		return indexed;
	}

	public void setIndexed(short indexed) {
		this.indexed = indexed;
	}

	public short getTermVector() {
		return termVector;
	}

	public void setTermVector(short termVector) {
		this.termVector = termVector;
	}

	public Boolean getOmitNorms() {
		return omitNorms;
	}

	public void setOmitNorms(Boolean omitNorms) {
		this.omitNorms = omitNorms;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getAnalyzer() {
		return analyzer;
	}

	public void setAnalyzer(String analyzer) {
		this.analyzer = analyzer;
	}

	public String getQueryAnalyzer() {
		return queryAnalyzer;
	}

	public void setQueryAnalyzer(String queryAnalyzer) {
		this.queryAnalyzer = queryAnalyzer;
	}

	public float getBoost() {
		return boost;
	}

	public void setBoost(float boost) {
		this.boost = boost;
	}

	public String getGetter() {
		return getter;
	}

	public void setGetter(String getter) {
		this.getter = getter;
	}

	public String getMappingStrategy() {
		return mappingStrategy;
	}

	public void setMappingStrategy(String mappingStrategy) {
		this.mappingStrategy = mappingStrategy;
	}

	public String getIndexOptions() {
		return indexOptions;
	}

	public void setIndexOptions(String indexOptions) {
		this.indexOptions = indexOptions;
	}

	public boolean isDocValues() {
		return docValues;
	}

	public void setDocValues(boolean docValues) {
		this.docValues = docValues;
	}

	public boolean isFielddata() {
		return fielddata;
	}

	public void setFielddata(boolean fielddata) {
		this.fielddata = fielddata;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
