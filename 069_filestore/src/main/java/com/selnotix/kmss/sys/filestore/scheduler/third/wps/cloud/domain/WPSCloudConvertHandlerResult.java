package com.selnotix.kmss.sys.filestore.scheduler.third.wps.cloud.domain;

/**
 * State handed along a chain of WPS cloud conversion handlers: whether the conversion has gone
 * well so far, whether the next handler should run, a message and data of the previous handler.
 */
public class WPSCloudConvertHandlerResult {

	private boolean success;

	private boolean goOn;

	private String message;

	private String data;

	public WPSCloudConvertHandlerResult(boolean success, boolean goOn, String message, String data) {
		this.success = success;
		this.goOn = goOn;
		this.message = message;
		this.data = data;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isGoOn() {
		return goOn;
	}

	public void setGoOn(boolean goOn) {
		this.goOn = goOn;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
