/*
 * Stand-in for the ywork SDK (not on Maven Central): only the members this project calls.
 */
package me.ywork.sdk.message;

public class YworkTextMessage extends YworkMessage {

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
