/*
 * Holds what one rule evaluation needs: the main model it runs against, the script, an optional
 * model name, and the expected return type. It also keeps an ordered list of parameters and a
 * keyed map of extra data. Values go in through setters, addParameter and putData and come back
 * unchanged; the model name is the only value worked out on read.
 */
package com.selnotix.kmss.sys.rule.parser.context;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.util.ModelUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 规则执行上下文：主文档、规则脚本、参数、返回类型及附加数据
 */
public class RuleContext implements IRuleContext {

	private IBaseModel mainModel;

	private String script;

	private String modelName;

	private String returnType;

	private List<Object> parameters = new ArrayList<Object>();

	private Map<String, Object> datas = new HashMap<String, Object>();

	public RuleContext(IBaseModel mainModel) {
		this.mainModel = mainModel;
	}

	@Override
	public IBaseModel getMainModel() {
		return mainModel;
	}

	@Override
	public String getScript() {
		return script;
	}

	@Override
	public void setScript(String script) {
		this.script = script;
	}

	/**
	 * 未设置时取主文档的模型名
	 */
	@Override
	public String getModelName() {
		// An explicitly set name wins. Otherwise the name comes from mainModel, and when neither
		// is set the result is null.
		if (modelName == null && mainModel != null) {
			return ModelUtil.getModelClassName(mainModel);
		}
		return modelName;
	}

	@Override
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	@Override
	public void addParameter(Object parameter) {
		parameters.add(parameter);
	}

	@Override
	public Collection<Object> getParameters() {
		// Returns the backing list itself, in the order addParameter was called.
		return parameters;
	}

	@Override
	public String getReturnType() {
		return returnType;
	}

	@Override
	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	@Override
	public Map<String, Object> getDatas() {
		return datas;
	}

	@Override
	public void putData(String key, Object value) {
		datas.put(key, value);
	}

	@Override
	public Object getData(String key) {
		return datas.get(key);
	}
}
