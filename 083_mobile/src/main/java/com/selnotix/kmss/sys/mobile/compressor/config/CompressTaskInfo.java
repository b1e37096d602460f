package com.selnotix.kmss.sys.mobile.compressor.config;

/**
 * One compression task registered under CompressConfigPlugin.POINT_ID: the target file, the source
 * folder or tiny id it is built from, and its type (js or css).
 */
public class CompressTaskInfo {

	private String name;

	private String targetFile;

	private String srcFold;

	private String tinyId;

	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTargetFile() {
		return targetFile;
	}

	public void setTargetFile(String targetFile) {
		this.targetFile = targetFile;
	}

	public String getSrcFold() {
		return srcFold;
	}

	public void setSrcFold(String srcFold) {
		this.srcFold = srcFold;
	}

	public String getTinyId() {
		return tinyId;
	}

	public void setTinyId(String tinyId) {
		this.tinyId = tinyId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
