/*
 * Stand-in for the ywork SDK (not on Maven Central): only the members this project calls.
 */
package me.ywork.sdk.message;

public class YworkImageMessage extends YworkMessage {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
