package com.selnotix.kmss.kms.common.filestore.model;

/**
 * A file found in a file store: its name without extension, its full path, the directory it was
 * listed from and its size in bytes.
 */
public class FileStoreBaseModel {

	private String fileName;

	private String filePath;

	private String fileDirectoryPath;

	private long fileSize;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileDirectoryPath() {
		return fileDirectoryPath;
	}

	public void setFileDirectoryPath(String fileDirectoryPath) {
		this.fileDirectoryPath = fileDirectoryPath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
