package com.selnotix.kmss.third.ftsearch.indexer.ws.stub;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Resource sent for indexing. With field access every field must be listed in propOrder, which
 * also fixes the element order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "indexResBean", propOrder = { "content", "index",
		"parsedContent", "schema", "target", "type" })
public class IndexResBean extends AbstractDTO {

	// There is no import for this type, so the name resolves to an InputStream type in this
	// package, not java.io.InputStream.
	protected InputStream content;
	protected String index;
	// Primitive, so it is always sent and is false when never set.
	protected boolean parsedContent;
	protected IndexSchema schema;
	// Declared as Object, so the XML names the value's actual type. That runtime class must be
	// known to the JAXBContext, or marshalling fails.
	protected Object target;
	protected String type;

	/**
	 * Gets the value of the content property.
	 * 
	 * @return possible object is {@link InputStream }
	 * 
	 */
	public InputStream getContent() {
		return content;
	}

	/**
	 * Sets the value of the content property.
	 * 
	 * @param value
	 *            allowed object is {@link InputStream }
	 * 
	 */
	public void setContent(InputStream value) {
		this.content = value;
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
	 * Gets the value of the parsedContent property.
	 * 
	 */
	public boolean isParsedContent() {
		return parsedContent;
	}

	/**
	 * Sets the value of the parsedContent property.
	 * 
	 */
	public void setParsedContent(boolean value) {
		this.parsedContent = value;
	}

	/**
	 * Gets the value of the schema property.
	 * 
	 * @return possible object is {@link IndexSchema }
	 * 
	 */
	public IndexSchema getSchema() {
		return schema;
	}

	/**
	 * Sets the value of the schema property.
	 * 
	 * @param value
	 *            allowed object is {@link IndexSchema }
	 * 
	 */
	public void setSchema(IndexSchema value) {
		this.schema = value;
	}

	/**
	 * Gets the value of the target property.
	 * 
	 * @return possible object is {@link Object }
	 * 
	 */
	public Object getTarget() {
		return target;
	}

	/**
	 * Sets the value of the target property.
	 * 
	 * @param value
	 *            allowed object is {@link Object }
	 * 
	 */
	public void setTarget(Object value) {
		this.target = value;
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
