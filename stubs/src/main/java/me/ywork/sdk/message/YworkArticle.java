/*
 * Stand-in for the ywork SDK (not on Maven Central): only the members this project calls.
 */
package me.ywork.sdk.message;

public class YworkArticle {

	private String title;
	private String picurl;
	private String description;
	private String params;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
