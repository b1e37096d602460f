package com.selnotix.kmss.sys.mportal.xml;

/**
 * A module link of the mobile portal: id, label (msgKey), kind and address.
 */
public class SysMportalMlink {
	private String id;
	private String msgKey;
	private String type;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgKey() {
		return msgKey;
	}

	public void setMsgKey(String msgKey) {
		this.msgKey = msgKey;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
