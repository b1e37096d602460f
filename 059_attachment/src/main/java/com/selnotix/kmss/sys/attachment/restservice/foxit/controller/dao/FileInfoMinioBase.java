package com.selnotix.kmss.sys.attachment.restservice.foxit.controller.dao;

/**
 * A file that the Foxit converter made: the id of the source file and where to fetch the result.
 */
public class FileInfoMinioBase {

	private String fileId;

	private String downloadPath;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
}
