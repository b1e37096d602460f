package com.selnotix.kmss.km.imissive.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * One entry of a map written by MapAdapter: the key as an attribute, the value as the text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MapEntry {

	@XmlAttribute
	private String key;

	@XmlValue
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
