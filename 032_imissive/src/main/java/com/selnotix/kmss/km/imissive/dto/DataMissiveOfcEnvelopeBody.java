/*
 * Represents one packaged unit inside the envelope: its identifier, one sender, any number of
 * receivers and the document message. Each is bound by field access to a Chinese-named element.
 */
package com.selnotix.kmss.km.imissive.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataMissiveOfcEnvelopeBody {

	@XmlElement(name = "报文标识")
	protected String fdUnid;

	/**
	 * The type attribute names the declared type itself, so it does not change how the value is
	 * bound.
	 */
	@XmlElement(name = "发文机关", type = DataUnitOrg.class)
	protected DataUnitOrg fdSender;

	/**
	 * Each receiver becomes its own repeated element, with no wrapper around them.
	 */
	@XmlElement(name = "收文机关")
	protected List<DataUnitOrg> fdReceivers;

	@XmlElement(name = "明文报文", type = DataMissiveOfcMessage.class)
	protected DataMissiveOfcMessage fdMessage;

	public String getFdUnid() {
		return fdUnid;
	}

	public void setFdUnid(String fdUnid) {
		this.fdUnid = fdUnid;
	}

	public DataUnitOrg getFdSender() {
		return fdSender;
	}

	public void setFdSender(DataUnitOrg fdSender) {
		this.fdSender = fdSender;
	}

	public List<DataUnitOrg> getFdReceivers() {
		return fdReceivers;
	}

	public void setFdReceivers(List<DataUnitOrg> fdReceivers) {
		this.fdReceivers = fdReceivers;
	}

	public DataMissiveOfcMessage getFdMessage() {
		return fdMessage;
	}

	public void setFdMessage(DataMissiveOfcMessage fdMessage) {
		this.fdMessage = fdMessage;
	}
}
