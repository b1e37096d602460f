package com.selnotix.kmss.sys.ui.xml.model;

/**
 * A page theme: its id and the folder of its style files.
 */
public class SysUiTheme {
	private String fdId;
	private String fdPath;

	public SysUiTheme() {
	}

	public SysUiTheme(String fdId, String fdPath) {
		this.fdId = fdId;
		this.fdPath = fdPath;
	}

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdPath() {
		return fdPath;
	}

	public void setFdPath(String fdPath) {
		this.fdPath = fdPath;
	}
}
