/*
 * Describes a callback record and turns it into XML. The identifying String fields and a nested
 * DataMissiveRetEnvelope are bound by field access to ASCII element names equal to the field
 * names, and formatXml marshals the whole object under the root element callback.
 */
package com.selnotix.kmss.km.imissive.dto;

import com.selnotix.kmss.km.imissive.util.JAXBUtil;

import java.io.StringWriter;

import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "callback")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataCallback {

	@XmlElement(name = "fdBizId")
	private String fdBizId;

	@XmlElement(name = "fdReqType")
	private String fdReqType;

	@XmlElement(name = "fdFromType")
	private String fdFromType;

	@XmlElement(name = "docSubject")
	private String docSubject;

	@XmlElement(name = "fdCenterCode")
	private String fdCenterCode;

	/**
	 * Marshalled as a nested retEnvelope element using the bindings of DataMissiveRetEnvelope, and
	 * left out when null.
	 */
	@XmlElement(name = "retEnvelope")
	private DataMissiveRetEnvelope retEnvelope;

	public String getFdBizId() {
		return fdBizId;
	}

	public void setFdBizId(String fdBizId) {
		this.fdBizId = fdBizId;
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

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdCenterCode() {
		return fdCenterCode;
	}

	public void setFdCenterCode(String fdCenterCode) {
		this.fdCenterCode = fdCenterCode;
	}

	public DataMissiveRetEnvelope getRetEnvelope() {
		return this.retEnvelope;
	}

	public void setRetEnvelope(DataMissiveRetEnvelope retEnvelope) {
		this.retEnvelope = retEnvelope;
	}

	public String formatXml() throws Exception {
		StringWriter stringWriter = new StringWriter();
		Marshaller marshaller = JAXBUtil.getMarshaller(DataCallback.class);
		marshaller.marshal(this, stringWriter);
		return stringWriter.toString();
	}
}
