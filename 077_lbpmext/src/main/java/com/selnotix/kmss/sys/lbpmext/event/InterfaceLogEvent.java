/*
 * Carries the record of one external interface call, with the workflow process, node and work-item
 * ids it belongs to, as a Spring application event whose source is the application context. It is
 * a plain mutable holder: the constructor sets only the source, and every other field stays null
 * until its setter is called, with no checks on the values.
 */
package com.selnotix.kmss.sys.lbpmext.event;

import java.util.Date;

import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ApplicationContextEvent;

/**
 * Because it extends ApplicationContextEvent, getSource and getApplicationContext both return the
 * context passed to the constructor.
 */
public class InterfaceLogEvent extends ApplicationContextEvent {
	// 业务模型ID
	private String fdModelId;
	// 业务模型名称
	private String fdModelName;
	// 表单出参
	private String formOutgoingParam;
	// 函数出参
	private String funcOutgoingParam;
	// 流程节点的ID
	private String lbpmNodeId;
	// 流程的ID
	private String lbpmProcessId;
	// 表单回参
	private String formReturnParam;
	// 函数回参
	private String funcReturnParam;
	// 流转描述
	private String transferDesc;
	// 流转结果
	private String transferResult;
	// 流转系统
	private String transferSystem;
	// 工作项ID
	private String lbpmWorkitemId;
	// 流程实际节点ID
	private String lbpmFactNodeId;

	// 接口结果
	private String inferfaceResult;
	// 接口地址
	private String interfaceAddress;
	// 接口开始执行时间
	private Date excutBeginTime;
	// 接口结束执行时间
	private Date excutEntTime;
	// 接口耗时
	private String timeConsuming;

	/**
	 * The value is fixed because ApplicationEvent is Serializable through EventObject; it keeps
	 * the serialised form's identity stable when fields change.
	 */
	private static final long serialVersionUID = -8695351813350068442L;

	public String getFormOutgoingParam() {
		return formOutgoingParam;
	}

	public void setFormOutgoingParam(String formOutgoingParam) {
		this.formOutgoingParam = formOutgoingParam;
	}

	public String getFuncOutgoingParam() {
		return funcOutgoingParam;
	}

	public void setFuncOutgoingParam(String funcOutgoingParam) {
		this.funcOutgoingParam = funcOutgoingParam;
	}

	public String getLbpmProcessId() {
		return lbpmProcessId;
	}

	public void setLbpmProcessId(String lbpmProcessId) {
		this.lbpmProcessId = lbpmProcessId;
	}

	public String getFormReturnParam() {
		return formReturnParam;
	}

	public void setFormReturnParam(String formReturnParam) {
		this.formReturnParam = formReturnParam;
	}

	public String getTransferDesc() {
		return transferDesc;
	}

	public void setTransferDesc(String transferDesc) {
		this.transferDesc = transferDesc;
	}

	public String getFuncReturnParam() {
		return funcReturnParam;
	}

	public void setFuncReturnParam(String funcReturnParam) {
		this.funcReturnParam = funcReturnParam;
	}

	public String getLbpmNodeId() {
		return lbpmNodeId;
	}

	public void setLbpmNodeId(String lbpmNodeId) {
		this.lbpmNodeId = lbpmNodeId;
	}

	public String getTransferSystem() {
		return transferSystem;
	}

	public void setTransferSystem(String transferSystem) {
		this.transferSystem = transferSystem;
	}

	public String getTransferResult() {
		return transferResult;
	}

	public void setTransferResult(String transferResult) {
		this.transferResult = transferResult;
	}

	public String getLbpmWorkitemId() {
		return lbpmWorkitemId;
	}

	public void setLbpmWorkitemId(String lbpmWorkitemId) {
		this.lbpmWorkitemId = lbpmWorkitemId;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public String getInferfaceResult() {
		return inferfaceResult;
	}

	public void setInferfaceResult(String inferfaceResult) {
		this.inferfaceResult = inferfaceResult;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getLbpmFactNodeId() {
		return lbpmFactNodeId;
	}

	public void setLbpmFactNodeId(String lbpmFactNodeId) {
		this.lbpmFactNodeId = lbpmFactNodeId;
	}

	/**
	 * The context must not be null, because EventObject rejects a null source with
	 * IllegalArgumentException.
	 */
	public InterfaceLogEvent(ApplicationContext source) {
		super(source);
	}

	public String getInterfaceAddress() {
		return interfaceAddress;
	}

	public void setInterfaceAddress(String interfaceAddress) {
		this.interfaceAddress = interfaceAddress;
	}

	/**
	 * The begin and end times are stored as given, and the same Date instances are returned, so a
	 * caller that mutates one changes the event.
	 */
	public Date getExcutBeginTime() {
		return excutBeginTime;
	}

	public void setExcutBeginTime(Date excutBeginTime) {
		this.excutBeginTime = excutBeginTime;
	}

	public Date getExcutEntTime() {
		return excutEntTime;
	}

	public void setExcutEntTime(Date excutEntTime) {
		this.excutEntTime = excutEntTime;
	}

	/**
	 * This is stored as free text and is not derived from the begin and end times here, so it can
	 * disagree with them unless the caller sets it from the same values.
	 */
	public String getTimeConsuming() {
		return timeConsuming;
	}

	public void setTimeConsuming(String timeConsuming) {
		this.timeConsuming = timeConsuming;
	}

}
