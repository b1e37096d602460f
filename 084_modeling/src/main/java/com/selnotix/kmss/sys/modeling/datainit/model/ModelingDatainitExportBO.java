/*
 * Fixed export outcome. Each constructor sets success and fills only its own side, so a success
 * has a name and bytes with a null errMsg, and a failure has the reverse.
 */
package com.selnotix.kmss.sys.modeling.datainit.model;

/**
 * Result of an export: the packed file on success, otherwise the error text.
 */
public class ModelingDatainitExportBO {

	private final boolean success;

	private final String fileName;

	private final byte[] fileBytes;

	private final String errMsg;

	public ModelingDatainitExportBO(String fileName, byte[] fileBytes) {
		this.success = true;
		this.fileName = fileName;
		this.fileBytes = fileBytes;
		this.errMsg = null;
	}

	public ModelingDatainitExportBO(String errMsg) {
		this.success = false;
		this.fileName = null;
		this.fileBytes = null;
		this.errMsg = errMsg;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns the held array itself, not a copy.
	 */
	public byte[] getFileBytes() {
		return fileBytes;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
