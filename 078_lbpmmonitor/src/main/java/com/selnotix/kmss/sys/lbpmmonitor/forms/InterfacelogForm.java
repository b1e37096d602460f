/*
 * Carries an interface log record through the web layer as strings, with one property for each
 * Interfacelog property. Where the model keeps Date values and an LbpmProcess object, this form
 * keeps text, including lbpmProcessid in place of lbpmProcess. It also implements ISysLbpmMainForm
 * and exposes a LbpmProcessForm and an attachment map alongside the log data. getModelClass names
 * Interfacelog, whose getFormClass names this form, which links the two for conversion. reset
 * clears the log fields before handing over to ExtendForm.reset.
 */
package com.selnotix.kmss.sys.lbpmmonitor.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.lbpmmonitor.model.Interfacelog;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class InterfacelogForm extends ExtendForm implements ISysLbpmMainForm{


	/**
	 * Each log field below matches a same-named Interfacelog property in name, and all are strings
	 * whatever type the model uses.
	 */
	private String lbpmNodeId;
	private String formOutGoingparam;
	private String funcOutGoingparam;
	/**
	 * The model has no property of this name; it holds the process as an LbpmProcess object called
	 * lbpmProcess.
	 */
	private String lbpmProcessid;
	private String formReturnParam;
	private String inferfaceResult;


	private String funcReturnParam;
	private String transferDesc;
	private String transferSystem;
	private String transferResult;

	private String lbpmWorkitemId;
	private String fdModelId;
	private String fdFactNodeId;
	private String fdModelName;
	/**
	 * This field, excutBeginTime and excutEntTime are Date values in the model but plain text
	 * here.
	 */
	private String fdCreateTime;
	private String interfaceAddress;
	private String excutBeginTime;
	private String excutEntTime;
	/**
	 * This is a string in the model too, so the elapsed time is stored as given and is not
	 * computed from the two execution times in either class.
	 */
	private String timeConsuming;

	public String getLbpmNodeId() {
		return lbpmNodeId;
	}
	public void setLbpmNodeId(String lbpmNodeId) {
		this.lbpmNodeId = lbpmNodeId;
	}
	public String getFormOutGoingparam() {
		return formOutGoingparam;
	}
	public void setFormOutGoingparam(String formOutGoingparam) {
		this.formOutGoingparam = formOutGoingparam;
	}
	public String getFuncOutGoingparam() {
		return funcOutGoingparam;
	}
	public String getInferfaceResult() {
		return inferfaceResult;
	}
	public void setInferfaceResult(String inferfaceResult) {
		this.inferfaceResult = inferfaceResult;
	}
	public void setFuncOutGoingparam(String funcOutGoingparam) {
		this.funcOutGoingparam = funcOutGoingparam;
	}


	public String getLbpmProcessid() {
		return lbpmProcessid;
	}
	public void setLbpmProcessid(String lbpmProcessid) {
		this.lbpmProcessid = lbpmProcessid;
	}
	public String getFormReturnParam() {
		return formReturnParam;
	}
	public void setFormReturnParam(String formReturnParam) {
		this.formReturnParam = formReturnParam;
	}



	public String getFuncReturnParam() {
		return funcReturnParam;
	}
	public void setFuncReturnParam(String funcReturnParam) {
		this.funcReturnParam = funcReturnParam;
	}
	public String getTransferDesc() {
		return transferDesc;
	}
	public void setTransferDesc(String transferDesc) {
		this.transferDesc = transferDesc;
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
	public String getFdFactNodeId() {
		return fdFactNodeId;
	}
	public void setFdFactNodeId(String fdFactNodeId) {
		this.fdFactNodeId = fdFactNodeId;
	}
	public String getFdModelName() {
		return fdModelName;
	}
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}
	public String getFdCreateTime() {
		return fdCreateTime;
	}
	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}
	public String getInterfaceAddress() {
		return interfaceAddress;
	}
	public void setInterfaceAddress(String interfaceAddress) {
		this.interfaceAddress = interfaceAddress;
	}
	public String getExcutBeginTime() {
		return excutBeginTime;
	}
	public void setExcutBeginTime(String excutBeginTime) {
		this.excutBeginTime = excutBeginTime;
	}
	public String getExcutEntTime() {
		return excutEntTime;
	}
	public void setExcutEntTime(String excutEntTime) {
		this.excutEntTime = excutEntTime;
	}
	public String getTimeConsuming() {
		return timeConsuming;
	}
	public void setTimeConsuming(String timeConsuming) {
		this.timeConsuming = timeConsuming;
	}
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		lbpmNodeId = null;
		formOutGoingparam = null;
		funcOutGoingparam = null;
		lbpmProcessid = null;
		formReturnParam = null;

		funcReturnParam = null;
		transferDesc = null;
		transferSystem = null;
		transferResult = null;
		lbpmWorkitemId = null;
		fdModelId = null;
		fdFactNodeId = null;
		fdModelName = null;
		fdCreateTime = null;
		interfaceAddress = null;
		excutBeginTime = null;
		excutEntTime = null;
		timeConsuming = null;
		super.reset(mapping, request);
	}
	@Override
	public Class<Interfacelog> getModelClass() {
		return Interfacelog.class;
	}

	/**
	 * Starts null and changes only through its setter, as does fdKey below.
	 */
	private String docStatus = null;

	private String fdKey = null;

	/**
	 * Created with the form and never reassigned, since it has no setter, so getSysWfBusinessForm
	 * never returns null and callers always see the same instance.
	 */
	private LbpmProcessForm sysWfBusinessForm =  new LbpmProcessForm () ;
	/**
	 * Built with AttachmentDetailsForm.class as its element type. Because it has only a getter,
	 * callers work on this single map and cannot replace it.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	public LbpmProcessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}

	public String getDocStatus() {
		return this.docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public String getFdKey() {
		return this.fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}
}
