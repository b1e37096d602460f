/*
 * Mutable holder for the request, the record being acted on and three parameter maps, which the
 * setters store by reference.
 */
package com.selnotix.kmss.sys.modeling.main.service.operation;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;

import java.util.Map;

public abstract class AbstractOperationContext {

	protected RequestContext requestContext;

	protected ModelingAppModelMainBase currentModel;

	/**
	 * In swapVars this map receives the expression values of target fields that the user did not
	 * supply.
	 */
	protected Map<String, Object> vars;

	/**
	 * In swapVars this map receives the formatted user inputs for target fields.
	 */
	protected Map<String,Object> constVars;

	/**
	 * In swapVars this map receives the expression values of non-target fields.
	 */
	protected Map<String, String> whereVars;


	public void setRequestContext(RequestContext requestContext){
		this.requestContext = requestContext;
	}

	public RequestContext getRequestContext(){
		return requestContext;
	}

	public void setCurrentModel(ModelingAppModelMainBase currentModel){
		this.currentModel = currentModel;
	}

	public ModelingAppModelMainBase getCurrentModel(){
		return currentModel;
	}

	public void setVars(Map<String,Object> vars){
		this.vars = vars;
	}

	public Map<String,Object> getVars(){
		return vars;
	}

	public void setWhereVars(Map<String, String> whereVars) {
		this.whereVars = whereVars;
	}

	public Map<String, String> getWhereVars() {
		return whereVars;
	}

	public Map<String,Object> getConstVars() {
		return constVars;
	}

	public void setConstVars(Map<String,Object> constVars) {
		this.constVars = constVars;
	}
}
