/*
 * Holds one attachment of an official-document message for JAXB binding. Each field maps straight
 * to a child element named in Chinese, and because access is by field, JAXB reads and writes the
 * fields directly and the accessors serve Java callers only.
 */
package com.selnotix.kmss.km.imissive.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataAttachment {

	/**
	 * required = true marks the element as mandatory in a schema generated from this class; the
	 * class itself sets no value and checks nothing.
	 */
	@XmlElement(name = "附件名称", required = true)
	protected String fdName;

	@XmlElement(name = "扩展名")
	protected String fdExtName;

	@XmlElement(name = "附件标识")
	protected String fdUUid;

	/**
	 * This is a primitive int, so it reads 0 until set and is always written, unlike the String
	 * fields, which are left out while null.
	 */
	@XmlElement(name = "附件大小")
	protected int fdSize;

	/**
	 * The class stores this text exactly as given and does no encoding or decoding of it.
	 */
	@XmlElement(name = "附件内容", required = true)
	protected String fdBase64Binary;

	@XmlElement(name = "附件KEY")
	protected String fdKey;

	@XmlElement(name = "附件类型")
	protected String fdAttType;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdExtName() {
		return fdExtName;
	}

	public void setFdExtName(String fdExtName) {
		this.fdExtName = fdExtName;
	}

	public String getFdUUid() {
		return fdUUid;
	}

	public void setFdUUid(String fdUUid) {
		this.fdUUid = fdUUid;
	}

	public int getFdSize() {
		return fdSize;
	}

	public void setFdSize(int fdSize) {
		this.fdSize = fdSize;
	}

	public String getFdBase64Binary() {
		return fdBase64Binary;
	}

	public void setFdBase64Binary(String fdBase64Binary) {
		this.fdBase64Binary = fdBase64Binary;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdAttType() {
		return fdAttType;
	}

	public void setFdAttType(String fdAttType) {
		this.fdAttType = fdAttType;
	}
}
