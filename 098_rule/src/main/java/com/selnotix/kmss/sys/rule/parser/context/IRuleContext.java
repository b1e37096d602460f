/*
 * Carries the inputs of one rule evaluation: the main model, the script with its model name and
 * return type, loose parameters from which the provider picks a variable provider and a context
 * object, and a string-keyed data map that variable getters read.
 */
package com.selnotix.kmss.sys.rule.parser.context;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.Collection;
import java.util.Map;

public interface IRuleContext {

	public IBaseModel getMainModel();

	public String getScript();

	public void setScript(String script);

	public String getModelName();

	public void setModelName(String modelName);

	public void addParameter(Object parameter);

	public Collection<Object> getParameters();

	public String getReturnType();

	public void setReturnType(String returnType);

	public Map<String, Object> getDatas();

	public void putData(String key, Object value);

	public Object getData(String key);

}
