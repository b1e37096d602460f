/*
 * Payload of a KK Message: six strings with plain getters and setters and no checks. When written
 * through XmlHelper's BeanWriter, each property becomes an element named after it, so renaming a
 * getter or setter renames that element in the XML.
 */
package com.selnotix.kmss.third.im.kk.dto;

public class Parameter {

	private String fromAccount;

	private String fromName;

	private String text;

	private String url;

	private String appid;

	private String number;

	public String getFromAccount() {
		return fromAccount;
	}

	public void setFromAccount(String fromAccount) {
		this.fromAccount = fromAccount;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
