package com.selnotix.kmss.sys.organization.webservice.out;

/**
 * returnState 2 on success (message: the elements as a JSON array, count: how many, timeStamp:
 * the alter time of the last one, to ask from next time), 1 on a refused request (message: why).
 */
public class SysSynchroOrgResult {

	private int returnState;

	private String message;

	private int count;

	private String timeStamp;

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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
