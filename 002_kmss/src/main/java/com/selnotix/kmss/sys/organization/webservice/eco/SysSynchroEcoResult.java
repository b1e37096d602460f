package com.selnotix.kmss.sys.organization.webservice.eco;

/**
 * returnState 2 when all was saved, 1 when the request was refused; message says why.
 */
public class SysSynchroEcoResult {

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
