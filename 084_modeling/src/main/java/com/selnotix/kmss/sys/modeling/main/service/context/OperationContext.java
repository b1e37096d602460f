/*
 * Extends the inherited request context and current model with the modeling operation being run
 * and a JSON object of variables the user entered.
 */
package com.selnotix.kmss.sys.modeling.main.service.context;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.operation.AbstractOperationContext;

/**
 * 操作上下文信息
 *
 */
public class OperationContext extends AbstractOperationContext {

	private SysModelingOperation operation;

	private JSONObject userInputVars;


	/**
	 * Leaves operation and userInputVars null until their setters are called.
	 */
	public OperationContext() {

	}

	/**
	 * userInputVars stays null until setUserInputVars is called.
	 */
	public OperationContext(RequestContext requestContext, ModelingAppModelMainBase currentModel,SysModelingOperation operation){
		this.requestContext = requestContext;
		this.currentModel = currentModel;
		this.operation = operation;
	}

	public void setOperation(SysModelingOperation operation) {
		this.operation = operation;
	}

	public SysModelingOperation getOperation() {
		return operation;
	}

	public JSONObject getUserInputVars() {
		return userInputVars;
	}

	public void setUserInputVars(JSONObject userInputVars) {
		this.userInputVars = userInputVars;
	}

}
