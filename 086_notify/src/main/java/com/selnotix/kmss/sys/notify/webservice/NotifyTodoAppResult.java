/*
 * Carries the outcome of a service call as an int state and a message text, with plain getters and
 * setters.
 */
package com.selnotix.kmss.sys.notify.webservice;

/**
 * 待办服务的返回：状态（见SysNotifyTodoWebServiceConstant）与信息（出错原因或JSON数据）。
 */
public class NotifyTodoAppResult {

	/**
	 * 0 until set.
	 */
	private int returnState;

	private String message;

	public int getReturnState() {
		return returnState;
	}

	public void setReturnState(int returnState) {
		this.returnState = returnState;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
