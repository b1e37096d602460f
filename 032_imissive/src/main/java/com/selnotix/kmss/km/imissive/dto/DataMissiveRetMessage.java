/*
 * Plain-text message carried in an envelope body. It holds a type code, the content and optional
 * lists of attachments and audit notes, all bound by JAXB field access.
 */
package com.selnotix.kmss.km.imissive.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 明文报文
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataMissiveRetMessage {

	/**
	 * Starts as RET, so a newly built message already carries that type unless a caller sets
	 * another. The required flag marks the element as mandatory in a generated schema.
	 */
	@XmlElement(name = "类型", required = true)
	protected String fdType = "RET";

	@XmlElement(name = "内容", type = DataMissiveRetContent.class, required = true)
	protected DataMissiveRetContent fdContent;

	@XmlElement(name = "附件")
	protected List<DataAttachment> fdAttachments;

	/**
	 * Unlike the other fields, this one has no fd prefix, so its accessors are getAuditNotes and
	 * setAuditNotes.
	 */
	@XmlElement(name = "审批意见")
	protected List<DataAuditNote> auditNotes;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public DataMissiveRetContent getFdContent() {
		return fdContent;
	}

	public void setFdContent(DataMissiveRetContent fdContent) {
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
