package com.selnotix.kmss.sys.ui.xml.model;

/**
 * Code of a portal data source: a script file (src) or inline text (body), such as the JSON that
 * names the data address.
 */
public class SysUiCode {
	private String src;
	private String body;

	public SysUiCode() {
	}

	public SysUiCode(String src, String body) {
		this.src = src;
		this.body = body;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
