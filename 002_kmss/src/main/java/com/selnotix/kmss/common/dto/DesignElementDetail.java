package com.selnotix.kmss.common.dto;

/**
 * One design element (module, extension, remote API) reported to the cloud discovery service:
 * its id, its module and its content as JSON text.
 */
public class DesignElementDetail {

	private String fdId;

	private String fdModule;

	private String fdContent;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdModule() {
		return fdModule;
	}

	public void setFdModule(String fdModule) {
		this.fdModule = fdModule;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}
}
