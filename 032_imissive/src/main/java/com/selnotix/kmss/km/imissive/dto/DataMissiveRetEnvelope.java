/*
 * JAXB root element for a receipt envelope: three XML attributes carry version, request type and
 * source type, and repeated body elements carry the wrapped entries. Field access lets JAXB read
 * and write the fields directly, so the getters and setters serve only Java callers.
 */
package com.selnotix.kmss.km.imissive.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 公文传输信封
 *
 */
@XmlRootElement(name = "公文传输信封")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataMissiveRetEnvelope {

	/**
	 * This field is protected and the next two are private. Field access maps all three whatever
	 * their visibility.
	 */
	@XmlAttribute(name = "version")
	protected String fdVersion;

	@XmlAttribute(name = "reqType")
	private String fdReqType;

	@XmlAttribute(name = "fromType")
	private String fdFromType;

	/**
	 * Each 封装实体 element becomes one DataMissiveRetEnvelopeBody. A null list writes no body
	 * elements.
	 */
	@XmlElement(name = "封装实体")
	protected List<DataMissiveRetEnvelopeBody> fdBody;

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

	public List<DataMissiveRetEnvelopeBody> getFdBody() {
		return fdBody;
	}

	public void setFdBody(List<DataMissiveRetEnvelopeBody> fdBody) {
		this.fdBody = fdBody;
	}
	
}
