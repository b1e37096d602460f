/*
 * One body entry inside the receipt envelope, bound by JAXB field access. It holds a message
 * identifier, the sending unit, the receiving units and the plain-text message, each as a child
 * element named in Chinese. Sender and receivers share the DataUnitOrg shape.
 */
package com.selnotix.kmss.km.imissive.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 公文传输信封体
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataMissiveRetEnvelopeBody {

	@XmlElement(name = "报文标识")
	protected String fdUnid;

	@XmlElement(name = "发文机关", type = DataUnitOrg.class)
	protected DataUnitOrg fdSender;

	/**
	 * Each receiving unit is its own repeated 收文机关 element. No wrapper element surrounds them,
	 * unlike the datas wrapper in the result classes.
	 */
	@XmlElement(name = "收文机关")
	protected List<DataUnitOrg> fdReceivers;

	@XmlElement(name = "明文报文", type = DataMissiveRetMessage.class)
	protected DataMissiveRetMessage fdMessage;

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

	public DataMissiveRetMessage getFdMessage() {
		return fdMessage;
	}

	public void setFdMessage(DataMissiveRetMessage fdMessage) {
		this.fdMessage = fdMessage;
	}
	
}
