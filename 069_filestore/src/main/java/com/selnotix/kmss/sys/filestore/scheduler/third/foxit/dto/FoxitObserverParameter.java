package com.selnotix.kmss.sys.filestore.scheduler.third.foxit.dto;

/**
 * Result of a Foxit conversion as its callback reports it: the source file's id, where the
 * result can be fetched and the result code (0 for success).
 */
public class FoxitObserverParameter {

	private String fileId;

	private String downloadUrl;

	private Integer retCode;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public Integer getRetCode() {
		return retCode;
	}

	public void setRetCode(Integer retCode) {
		this.retCode = retCode;
	}
}
