/*
 * Holds the settings of one approval operation. The plugin loader fills it field by field from an
 * extension, then registers it with OperationTypeManager. The type key and model name go to the
 * AbstractType constructor, and the manager reads the other fields when it binds and runs
 * operations.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractType;

public class OperationType extends AbstractType implements OperationHandlerType {

	public OperationType(String type, String modelName) {
		super(type, modelName);
	}

	private String messageKey;

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	/**
	 * Set before the type is added, because the manager calls setOperationType on it. Whether it
	 * is an IOperationBehaviour or an IAdditionOperationBehaviour decides whether, and how, the
	 * operation can run.
	 */
	private IOperationChecker behaviour;

	public IOperationChecker getBehaviour() {
		return behaviour;
	}

	public void setBehaviour(IOperationChecker behaviour) {
		this.behaviour = behaviour;
	}

	private IOperationBinder binder;

	public IOperationBinder getBinder() {
		return binder;
	}

	public void setBinder(IOperationBinder binder) {
		this.binder = binder;
	}

	private IOperationParamAccessor accessor;

	public IOperationParamAccessor getAccessor() {
		return accessor;
	}

	public void setAccessor(IOperationParamAccessor accessor) {
		this.accessor = accessor;
	}

	private Class<? extends OperationData> approveDataClass;

	public Class<? extends OperationData> getApproveDataClass() {
		return approveDataClass;
	}

	public void setApproveDataClass(Class<? extends OperationData> approveDataClass) {
		this.approveDataClass = approveDataClass;
	}

	private String reviewJs;

	public String getReviewJs() {
		return reviewJs;
	}

	public void setReviewJs(String reviewJs) {
		this.reviewJs = reviewJs;
	}

	private String mobileReviewJs;

	public String getMobileReviewJs() {
		return mobileReviewJs;
	}

	public void setMobileReviewJs(String mobileReviewJs) {
		this.mobileReviewJs = mobileReviewJs;
	}

	/**
	 * One of admin, branchadmin, drafter, handler, historyhandler or system; it picks the binding
	 * map and the event fired after execution.
	 */
	private String handlerType;

	public String getHandlerType() {
		return handlerType;
	}

	public void setHandlerType(String handlerType) {
		this.handlerType = handlerType;
	}

	private String apiHelpPage;

	public String getApiHelpPage() {
		return apiHelpPage;
	}

	public void setApiHelpPage(String apiHelpPage) {
		this.apiHelpPage = apiHelpPage;
	}

	/**
	 * Handler operations with display false are bound to tasks but not to nodes.
	 */
	private boolean display;

	public boolean getDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	/**
	 * 是否为流转类型
	 */
	private boolean isPassType;

	public boolean isPassType() {
		return isPassType;
	}

	public void setPassType(boolean isPassType) {
		this.isPassType = isPassType;
	}
	
	/**
	 * Sort key for the manager's type list, ascending; e.g. 10 comes before 20.
	 */
	private int order;
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	
	
}
