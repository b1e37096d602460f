/*
 * Holds the descriptive fields of one official document, bound by field access to Chinese-named
 * elements: secrecy, urgency, issuing and receiving bodies, title, content, number, creation time
 * and a business type. It sits inside DataMissiveOfcMessage as that message's content element, and
 * free-form extra properties travel in a String map.
 */
package com.selnotix.kmss.km.imissive.dto;

import java.util.Date;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataMissiveOfcContent {

	@XmlElement(name = "密级")
	protected String fdSecret;

	@XmlElement(name = "缓急程度")
	protected String fdEmergency;

	/**
	 * Here the sender is a plain String, while DataMissiveOfcEnvelopeBody binds a DataUnitOrg to
	 * the same element name; only their position in the document tells the two apart.
	 */
	@XmlElement(name = "发文机关")
	protected String fdSender;// 发文机关

	@XmlElement(name = "收文机关")
	protected String fdReceiver;// 收文机关

	@XmlElement(name = "公文标题")
	protected String docSubject;// 公文标题

	@XmlElement(name = "公文内容")
	protected String fdContent;

	/**
	 * JAXB writes a java.util.Date as an xs:dateTime value, so this field carries a full timestamp
	 * in that form.
	 */
	@XmlElement(name = "创建时间")
	protected Date fdCreateTime;

	@XmlElement(name = "文号")
	protected String fdNumber;

	@XmlElement(name = "签收单类型")
	protected String fdBizType;

	/**
	 * MapAdapter converts between this map and the form written to XML. That adapter decides the
	 * layout of the extension element and how a null or empty map is handled.
	 */
	@XmlJavaTypeAdapter(MapAdapter.class)
	@XmlElement(name = "扩展属性")
	protected Map<String, String> fdExtContent;

	public String getFdSecret() {
		return fdSecret;
	}

	public void setFdSecret(String fdSecret) {
		this.fdSecret = fdSecret;
	}

	public String getFdEmergency() {
		return fdEmergency;
	}

	public void setFdEmergency(String fdEmergency) {
		this.fdEmergency = fdEmergency;
	}

	public String getFdSender() {
		return fdSender;
	}

	public void setFdSender(String fdSender) {
		this.fdSender = fdSender;
	}

	public String getFdReceiver() {
		return fdReceiver;
	}

	public void setFdReceiver(String fdReceiver) {
		this.fdReceiver = fdReceiver;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdNumber() {
		return fdNumber;
	}

	public void setFdNumber(String fdNumber) {
		this.fdNumber = fdNumber;
	}

	public String getFdBizType() {
		return fdBizType;
	}

	public void setFdBizType(String fdBizType) {
		this.fdBizType = fdBizType;
	}

	public Map<String, String> getFdExtContent() {
		return fdExtContent;
	}

	public void setFdExtContent(Map<String, String> fdExtContent) {
		this.fdExtContent = fdExtContent;
	}
}
