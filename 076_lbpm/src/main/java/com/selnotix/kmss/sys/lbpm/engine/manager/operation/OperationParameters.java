/*
 * Serializable parameters for one operation on a process task: process and task ids, activity and
 * operation types, the raw parameter string, temporary data, a start-process flag, and a list of
 * additional operations. The parsed JSON and the additions list are transient. After
 * deserialization the JSON is rebuilt lazily from the string, while the additions list comes back
 * empty.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

import com.selnotix.kmss.sys.lbpm.pvm.context.BehaviourParameters;
import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class OperationParameters implements BehaviourParameters, Serializable {

	private static final long serialVersionUID = 1L;
	private String operationType;
	private String fdActivityType;
	private String fdProcessInstanceId;
	private String fdTaskId;
	private String parameter;
	private transient JSONObject parameterJson;
	
	private String tempData;

	private transient List<AdditionOperationParameters> additionOperations = null;

	public OperationParameters() {
	}

	public OperationParameters(String fdProcessInstanceId, String operationType,
			String fdActivityType, String fdTaskId, String parameter) {
		this.fdProcessInstanceId = fdProcessInstanceId;
		this.operationType = operationType;
		this.fdActivityType = fdActivityType;
		this.fdTaskId = fdTaskId;
		this.parameter = parameter;
	}

	/**
	 * Goes through getAdditionOperations, so the list is created on first use.
	 */
	public void addAdditionOperation(String operationType, Object parameter) {
		getAdditionOperations().add(
				new AdditionOperationParameters(operationType, parameter));
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getFdActivityType() {
		return fdActivityType;
	}

	public void setFdActivityType(String fdActivityType) {
		this.fdActivityType = fdActivityType;
	}

	public String getFdProcessInstanceId() {
		return fdProcessInstanceId;
	}

	public void setFdProcessInstanceId(String fdProcessInstanceId) {
		this.fdProcessInstanceId = fdProcessInstanceId;
	}

	public String getFdTaskId() {
		return fdTaskId;
	}

	public void setFdTaskId(String fdTaskId) {
		this.fdTaskId = fdTaskId;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
	/**
	 * Parses the parameter string on the first call and caches the result. Returns null while the
	 * string is blank; a parse failure from JSONObject.fromObject propagates to the caller.
	 */
	public JSONObject getParameterJson() {
		if(parameterJson == null && StringUtil.isNotNull(getParameter())){
			parameterJson = JSONObject.fromObject(getParameter());
		}
		return parameterJson;
	}

	/**
	 * Created lazily, so this never returns null; the list itself is returned and callers may add
	 * to it.
	 */
	public List<AdditionOperationParameters> getAdditionOperations() {
		if (additionOperations == null) {
			additionOperations = new ArrayList<AdditionOperationParameters>();
		}
		return additionOperations;
	}

	public String getTempData() {
		return tempData;
	}

	public void setTempData(String tempData) {
		this.tempData = tempData;
	}
	
	/**
	 * 是否需要启动流程，true:提交并启动流程、false:提交不启动流程，默认"true"
	 */
	private String canStartProcess = "true";
	
	public String getCanStartProcess() {
		return canStartProcess;
	}

	public void setCanStartProcess(String canStartProcess) {
		this.canStartProcess = canStartProcess;
	}
}
