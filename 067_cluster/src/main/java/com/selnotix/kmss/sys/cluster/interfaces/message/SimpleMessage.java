/*
 * A message made of a type string and a text body. It can be built empty and filled through the
 * setters, or built with both values at once. toString shows both fields.
 */
package com.selnotix.kmss.sys.cluster.interfaces.message;

/**
 * 简单消息：一个类型加一段文本消息体
 */
public class SimpleMessage implements IMessageInType {

	private static final long serialVersionUID = -5023641470728377615L;

	private String type;

	private String body;

	public SimpleMessage() {
	}

	public SimpleMessage(String type, String body) {
		this.type = type;
		this.body = body;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public String toString() {
		// Prints null for an unset field, e.g. SimpleMessage[type=null, body=null] for a message
		// built empty.
		return "SimpleMessage[type=" + type + ", body=" + body + "]";
	}
}
