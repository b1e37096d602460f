package com.selnotix.kmss.third.ftsearch.indexer.ws.stub;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Describes an index and its fields. The propOrder puts analyzer last, and that field is written
 * under the element name _analyzer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "indexSchema", propOrder = { "fields", "highlights", "id",
		"index", "object", "source", "type", "analyzer" })
public class IndexSchema extends AbstractDTO {

	// Nillable, so a null entry in the list is sent as an xsi:nil element rather than being
	// dropped.
	@XmlElement(nillable = true)
	protected List<IndexField> fields;
	@XmlElement(nillable = true)
	protected List<String> highlights;
	protected String id;
	protected String index;
	protected String object;
	// Primitive, so it is always written and is false when never set.
	protected boolean source;
	protected String type;
	// The XML name differs from the field name. Renaming the Java field leaves the wire format
	// unchanged, but changing this name does not.
	@XmlElement(name = "_analyzer")
	protected String analyzer;

	/**
	 * Gets the value of the fields property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the fields property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getFields().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link IndexField }
	 * 
	 * 
	 */
	public List<IndexField> getFields() {
		// Created on first access, so callers never get null. With no setter, the list can only be
		// changed through the returned reference.
		if (fields == null) {
			fields = new ArrayList<IndexField>();
		}
		return this.fields;
	}

	/**
	 * Gets the value of the highlights property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the highlights property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getHighlights().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public List<String> getHighlights() {
		// Same lazy creation as getFields. An absent element reads back as an empty list.
		if (highlights == null) {
			highlights = new ArrayList<String>();
		}
		return this.highlights;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the index property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIndex() {
		return index;
	}

	/**
	 * Sets the value of the index property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIndex(String value) {
		this.index = value;
	}

	/**
	 * Gets the value of the object property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getObject() {
		return object;
	}

	/**
	 * Sets the value of the object property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setObject(String value) {
		this.object = value;
	}

	/**
	 * Gets the value of the source property.
	 * 
	 */
	public boolean isSource() {
		return source;
	}

	/**
	 * Sets the value of the source property.
	 * 
	 */
	public void setSource(boolean value) {
		this.source = value;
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

}
