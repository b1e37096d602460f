/*
 * Bean of a KK message: a type, a command and a Parameter holding its payload, each read and set
 * as given, with no checks.
 */
package com.selnotix.kmss.third.im.kk.dto;

public class Message {

	private String type;

	private String cmd;

	private Parameter parameter;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public Parameter getParameter() {
		return parameter;
	}

	public void setParameter(Parameter parameter) {
		this.parameter = parameter;
	}
}
