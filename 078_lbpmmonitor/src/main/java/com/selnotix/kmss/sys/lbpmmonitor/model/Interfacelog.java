/*
 * Persistent model for one interface call record: its outgoing and returned parameters, and the
 * node, work item and process it belongs to. It also holds the remote address, the transfer
 * details, the result, and the start, end and elapsed times. getFormClass pairs it with
 * InterfacelogForm. The property map used for model-to-form conversion is built once and cached in
 * a static field shared by every instance.
 */
package com.selnotix.kmss.sys.lbpmmonitor.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmmonitor.forms.InterfacelogForm;

import java.util.Date;

/**
 * 流程增强接口日志记录表
 * 
 */
public class Interfacelog  extends BaseModel {

	/**
	 * String result codes, compared as text: "0" for success, "1" for error and "2" for business
	 * error.
	 */
	public static String resultCode_sucess ="0";
	public static  String resultCode_error="1";
	public static  String resultCode_busError="2";
	
	private String lbpmNodeId;
	private String formOutGoingparam;
	private String funcOutGoingparam;
	/**
	 * Held as an LbpmProcess object, whereas the form keeps only a string lbpmProcessid.
	 */
	private LbpmProcess lbpmProcess;
	private String inferfaceResult;
	public String getInferfaceResult() {
		return inferfaceResult;
	}
	public void setInferfaceResult(String inferfaceResult) {
		this.inferfaceResult = inferfaceResult;
	}
	private String formReturnParam;
	private String funcReturnParam;
	private String transferDesc;
	private String transferSystem;
	private String transferResult;
	private String lbpmWorkitemId;
	private String fdModelId;
	private String fdFactNodeId;
	private String fdModelName;
	/**
	 * This field and the two execution times are Date values here but strings in InterfacelogForm.
	 * timeConsuming stays a string in both classes, so nothing in this class derives it from the
	 * begin and end times.
	 */
	private Date fdCreateTime;
	private String interfaceAddress;
	private Date excutBeginTime;
	private Date excutEntTime;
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
	public void setFuncOutGoingparam(String funcOutGoingparam) {
		this.funcOutGoingparam = funcOutGoingparam;
	}
	public LbpmProcess getLbpmProcess() {
		return lbpmProcess;
	}
	public void setLbpmProcess(LbpmProcess lbpmProcess) {
		this.lbpmProcess = lbpmProcess;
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
	public String getFdModelName() {
		return fdModelName;
	}
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}
	public String getFdFactNodeId() {
		return fdFactNodeId;
	}
	public void setFdFactNodeId(String fdFactNodeId) {
		this.fdFactNodeId = fdFactNodeId;
	}
	public Date getFdCreateTime() {
		return fdCreateTime;
	}
	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}
	public String getInterfaceAddress() {
		return interfaceAddress;
	}
	public void setInterfaceAddress(String interfaceAddress) {
		this.interfaceAddress = interfaceAddress;
	}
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
	
	public String getTimeConsuming() {
		return timeConsuming;
	}
	public void setTimeConsuming(String timeConsuming) {
		this.timeConsuming = timeConsuming;
	}
	@Override
	public Class<InterfacelogForm> getFormClass() {
		return InterfacelogForm.class;
	}

	/**
	 * Shared by all Interfacelog instances; volatile makes a fully built map visible to other
	 * threads once it is assigned.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Lazy initialisation without a lock. Two threads may each build a map, but both copy
		// super.getToFormPropertyMap(), so whichever assignment lands last holds the same entries.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Adds no mappings beyond the base class's, so conversion uses only the inherited
			// property map. The map is filled before being published in the static field, so no
			// reader sees it half built.
			map.putAll(super.getToFormPropertyMap());
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
