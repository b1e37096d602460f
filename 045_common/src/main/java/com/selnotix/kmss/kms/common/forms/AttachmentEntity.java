/*
 * Data holder describing one attachment or document for display. It carries subject, summary,
 * model name, creator, creation time, content type, and the document, download and online-read
 * URLs, and has no behaviour beyond getters and setters.
 */
package com.selnotix.kmss.kms.common.forms;

/**
 * 附件实体类，包含附件的下载链接地址，在线阅读链接地址
 */

public class AttachmentEntity {

	private String fdSubject;
	private String fdSummary;
	private String fdModelName;
	private String docCreator;
	/**
	 * Creation time is kept as text, not as a Date, so any formatting happens before it is set.
	 */
	private String docCreateTime;
	private String docURL;
	private String fdContentType;
	/**
	 * Starts as false, so an entity counts as a non-attachment until set; the setter accepts null,
	 * which the getter then returns as is.
	 */
	private Boolean fdIsAttachment = false;
	private String fdDownloadURL;
	private String fdReadURL;

	public Boolean getFdIsAttachment() {
		return fdIsAttachment;
	}

	public void setFdIsAttachment(Boolean fdIsAttachment) {
		this.fdIsAttachment = fdIsAttachment;
	}

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	public String getFdSummary() {
		return fdSummary;
	}

	public void setFdSummary(String fdSummary) {
		this.fdSummary = fdSummary;
	}

	public String getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(String docCreator) {
		this.docCreator = docCreator;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocURL() {
		return docURL;
	}

	public void setDocURL(String docURL) {
		this.docURL = docURL;
	}

	public String getFdDownloadURL() {
		return fdDownloadURL;
	}

	public void setFdDownloadURL(String fdDownloadURL) {
		this.fdDownloadURL = fdDownloadURL;
	}

	public String getFdReadURL() {
		return fdReadURL;
	}

	public void setFdReadURL(String fdReadURL) {
		this.fdReadURL = fdReadURL;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdContentType() {
		return fdContentType;
	}

	public void setFdContentType(String fdContentType) {
		this.fdContentType = fdContentType;
	}
	
}
