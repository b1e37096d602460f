package com.selnotix.kmss.third.ftsearch.indexer.ws.stub;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper for addDocument. The propOrder puts arg0 before arg1, matching the operation's
 * parameter order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "addDocument", propOrder = { "arg0", "arg1" })
public class AddDocument {

	protected IndexResBean arg0;
	// JAXB writes a byte array as base64 text. A null array leaves the element out.
	protected byte[] arg1;

	/**
	 * Gets the value of the arg0 property.
	 * 
	 * @return possible object is {@link IndexResBean }
	 * 
	 */
	public IndexResBean getArg0() {
		return arg0;
	}

	/**
	 * Sets the value of the arg0 property.
	 * 
	 * @param value
	 *            allowed object is {@link IndexResBean }
	 * 
	 */
	public void setArg0(IndexResBean value) {
		this.arg0 = value;
	}

	/**
	 * Gets the value of the arg1 property.
	 * 
	 * @return possible object is byte[]
	 */
	public byte[] getArg1() {
		return arg1;
	}

	/**
	 * Sets the value of the arg1 property.
	 * 
	 * @param value
	 *            allowed object is byte[]
	 */
	public void setArg1(byte[] value) {
		this.arg1 = value;
	}

}
