/*
 * Bundles one document's content with its attachments and approval opinions, and tags the bundle
 * with a type string that defaults to OFC.
 */
package com.selnotix.kmss.km.imissive.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataMissiveOfcMessage {

	/**
	 * The initializer runs when JAXB builds the object through the no-arg constructor. An incoming
	 * document without this element therefore keeps OFC, while one that has the element overwrites
	 * the value.
	 */
	@XmlElement(name = "类型", required = true)
	protected String fdType = "OFC";

	@XmlElement(name = "内容", type = DataMissiveOfcContent.class, required = true)
	protected DataMissiveOfcContent fdContent;

	/**
	 * Both lists are written as repeated elements without a wrapper. Each stays null after
	 * unmarshalling when no such element is present.
	 */
	@XmlElement(name = "附件")
	protected List<DataAttachment> fdAttachments;

	@XmlElement(name = "审批意见")
	protected List<DataAuditNote> auditNotes;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public DataMissiveOfcContent getFdContent() {
		return fdContent;
	}

	public void setFdContent(DataMissiveOfcContent fdContent) {
		this.fdContent = fdContent;
	}

	public List<DataAttachment> getFdAttachments() {
		return fdAttachments;
	}

	public void setFdAttachments(List<DataAttachment> fdAttachments) {
		this.fdAttachments = fdAttachments;
	}

	public List<DataAuditNote> getAuditNotes() {
		return auditNotes;
	}

	public void setAuditNotes(List<DataAuditNote> auditNotes) {
		this.auditNotes = auditNotes;
	}

}
