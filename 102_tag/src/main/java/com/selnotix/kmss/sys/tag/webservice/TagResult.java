/*
 * Plain holder of a service answer: an int status in returnState and a text in message, both unset
 * until a caller fills them.
 */
package com.selnotix.kmss.sys.tag.webservice;

/**
 * 标签服务的返回：状态（见SysTagWebServiceConstant）与信息。
 */
public class TagResult {

	private String message;

	private int returnState;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getReturnState() {
		return returnState;
	}

	public void setReturnState(int returnState) {
		this.returnState = returnState;
	}
}
