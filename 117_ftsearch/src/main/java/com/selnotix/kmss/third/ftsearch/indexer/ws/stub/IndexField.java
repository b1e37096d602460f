package com.selnotix.kmss.third.ftsearch.indexer.ws.stub;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field definition held in an IndexSchema's field list. With field access every field is bound, so
 * a new field must also be added to propOrder, or JAXB rejects the class. The propOrder also fixes
 * the element order in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "indexField", propOrder = { "alias", "analyzer", "boost",
		"format", "getter", "indexed", "name", "queryAnalyzer", "stored",
		"termVector", "type" })
public class IndexField extends AbstractDTO {

	protected String alias;
	protected String analyzer;
	// Boxed Float, so a null boost leaves the element out. The short fields below are always
	// written.
	protected Float boost;
	protected String format;
	protected String getter;
	// indexed, stored and termVector are primitive shorts. They are always sent and hold 0 when
	// never set.
	protected short indexed;
	protected String name;
	protected String queryAnalyzer;
	protected short stored;
	protected short termVector;
	protected String type;

	/**
	 * Gets the value of the alias property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * Sets the value of the alias property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAlias(String value) {
		this.alias = value;
	}

	/**
	 * Gets the value of the analyzer property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAnalyzer() {
		return analyzer;
	}

	/**
	 * Sets the value of the analyzer property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAnalyzer(String value) {
		this.analyzer = value;
	}

	/**
	 * Gets the value of the boost property.
	 * 
	 * @return possible object is {@link Float }
	 * 
	 */
	public Float getBoost() {
		return boost;
	}

	/**
	 * Sets the value of the boost property.
	 * 
	 * @param value
	 *            allowed object is {@link Float }
	 * 
	 */
	public void setBoost(Float value) {
		this.boost = value;
	}

	/**
	 * Gets the value of the format property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * Sets the value of the format property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFormat(String value) {
		this.format = value;
	}

	/**
	 * Gets the value of the getter property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGetter() {
		return getter;
	}

	/**
	 * Sets the value of the getter property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGetter(String value) {
		this.getter = value;
	}

	/**
	 * Gets the value of the indexed property.
	 * 
	 */
	public short getIndexed() {
		return indexed;
	}

	/**
	 * Sets the value of the indexed property.
	 * 
	 */
	public void setIndexed(short value) {
		this.indexed = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the queryAnalyzer property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getQueryAnalyzer() {
		return queryAnalyzer;
	}

	/**
	 * Sets the value of the queryAnalyzer property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setQueryAnalyzer(String value) {
		this.queryAnalyzer = value;
	}

	/**
	 * Gets the value of the stored property.
	 * 
	 */
	public short getStored() {
		return stored;
	}

	/**
	 * Sets the value of the stored property.
	 * 
	 */
	public void setStored(short value) {
		this.stored = value;
	}

	/**
	 * Gets the value of the termVector property.
	 * 
	 */
	public short getTermVector() {
		return termVector;
	}

	/**
	 * Sets the value of the termVector property.
	 * 
	 */
	public void setTermVector(short value) {
		this.termVector = value;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setType(String value) {
		this.type = value;
	}

}
