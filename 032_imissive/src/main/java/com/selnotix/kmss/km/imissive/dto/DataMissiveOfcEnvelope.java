/*
 * Defines the root element of an official-document transfer. Three attributes on the root give the
 * version, request type and source type, and a list of envelope bodies follows as child elements.
 */
package com.selnotix.kmss.km.imissive.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "公文传输信封")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataMissiveOfcEnvelope {

	/**
	 * These three fields are declared as attributes, so they appear on the root tag itself, and a
	 * null value leaves that attribute out.
	 */
	@XmlAttribute(name = "version")
	protected String fdVersion;

	@XmlAttribute(name = "reqType")
	private String fdReqType;

	@XmlAttribute(name = "fromType")
	private String fdFromType;

	/**
	 * There is no wrapper element, so each list item is written as its own repeated 封装实体 child,
	 * and a null or empty list writes none.
	 */
	@XmlElement(name = "封装实体")
	protected List<DataMissiveOfcEnvelopeBody> fdBody;

	public String getFdVersion() {
		return fdVersion;
	}

	public void setFdVersion(String fdVersion) {
		this.fdVersion = fdVersion;
	}

	public String getFdReqType() {
		return fdReqType;
	}

	public void setFdReqType(String fdReqType) {
		this.fdReqType = fdReqType;
	}

	public String getFdFromType() {
		return fdFromType;
	}

	public void setFdFromType(String fdFromType) {
		this.fdFromType = fdFromType;
	}

	public List<DataMissiveOfcEnvelopeBody> getFdBody() {
		return fdBody;
	}

	public void setFdBody(List<DataMissiveOfcEnvelopeBody> fdBody) {
		this.fdBody = fdBody;
	}
}
