/*
 * Stand-in for the ywork SDK (not on Maven Central): only the members this project calls.
 */
package me.ywork.sdk.message;

/**
 * Body of a message: its kind, the kind of notice it came from, and the exchange parameter.
 */
public abstract class YworkMessage {

	private YworkMessageType messageType;
	private OriginMessageType originMessageType;
	private String params;

	public YworkMessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(YworkMessageType messageType) {
		this.messageType = messageType;
	}

	public OriginMessageType getOriginMessageType() {
		return originMessageType;
	}

	public void setOriginMessageType(OriginMessageType originMessageType) {
		this.originMessageType = originMessageType;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
