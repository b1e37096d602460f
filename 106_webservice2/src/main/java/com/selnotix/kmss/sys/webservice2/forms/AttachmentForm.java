package com.selnotix.kmss.sys.webservice2.forms;

import javax.activation.DataHandler;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlMimeType;

/**
 * An attachment sent to or returned by a web service: its key (attachment field), file name and
 * content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AttachmentForm {

	private String fdKey;

	private String fdFileName;

	@XmlMimeType("application/octet-stream")
	private DataHandler fdAttachment;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdFileName() {
		return fdFileName;
	}

	public void setFdFileName(String fdFileName) {
		this.fdFileName = fdFileName;
	}

	public DataHandler getFdAttachment() {
		return fdAttachment;
	}

	public void setFdAttachment(DataHandler fdAttachment) {
		this.fdAttachment = fdAttachment;
	}
}
