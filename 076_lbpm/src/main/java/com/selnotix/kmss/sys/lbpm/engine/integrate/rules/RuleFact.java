/*
 * Carries the inputs for one rule script run: the main model, the script text, ordered parameters
 * and the expected return type.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.rules;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.util.ModelUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * <p>
 * <strong>Title : rule事实类</strong>
 * </p>
 */
public class RuleFact {
	private IBaseModel mainModel;
	private String script;
	private String modelName;
	/**
	 * Parameters keep their insertion order, and callers can add them only through addParameter,
	 * since getParameters hands out a read-only view.
	 */
	private Collection<Object> parameters = new ArrayList<Object>();
	private String returnType;

	public RuleFact(IBaseModel mainModel) {
		this.mainModel = mainModel;
		// The model name is derived from the model's class here, and setModelName can replace it
		// later.
		this.modelName = ModelUtil.getModelClassName(mainModel);
	}

	public IBaseModel getMainModel() {
		return mainModel;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void addParameter(Object parameter) {
		this.parameters.add(parameter);
	}

	public Collection<Object> getParameters() {
		return Collections.unmodifiableCollection(parameters);
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}
}
