/*
 * Display description of one operation: its type, name, handler type, review script paths for
 * desktop and mobile, and a visibility flag. It is built either from explicit values or from an
 * OperationType.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

import com.selnotix.kmss.util.ResourceUtil;

public class OperationInfo {
	/**
	 * Stays true when the explicit-value constructor is used; the OperationType constructor copies
	 * the type's own flag.
	 */
	private boolean display = true;
	private String type;
	private String name;
	private String reviewJs;
	private String mobileReviewJs;
	private String handlerType;
	
	public OperationInfo(String type, String handlerType, String name, String reviewJs ,String mobileReviewJs){
		this.type = type;
		this.name = name;
		this.reviewJs = reviewJs;
		this.mobileReviewJs = mobileReviewJs;
		this.handlerType = handlerType;
	}
	
	public OperationInfo(OperationType operationType){
		this.type = operationType.getType();
		// The name is resolved from the type's message key once, at construction. setName can
		// replace it later.
		this.name = ResourceUtil.getString(operationType.getMessageKey());
		this.reviewJs = operationType.getReviewJs();
		this.mobileReviewJs = operationType.getMobileReviewJs();
		this.handlerType=operationType.getHandlerType();
		this.display = operationType.getDisplay();
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getReviewJs() {
		return reviewJs;
	}

	public String getMobileReviewJs() {
		return mobileReviewJs;
	}

	public String getHandlerType(){
		return handlerType;
	}
}
