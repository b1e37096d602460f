package com.selnotix.kmss.sys.lbpm.engine.support.execute;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The main document a process is started or executed for, plus process parameters that are
 * written onto the process instance.
 */
public abstract class AbstractParameters {

	private IBaseModel model;

	private String modelName;

	private String modelId;

	private Map<String, String> processParameters;

	public IBaseModel getModel() {
		return model;
	}

	public void setModel(IBaseModel model) {
		this.model = model;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	/** 流程自定义参数，不为null */
	public Map<String, String> getProcessParameters() {
		if (processParameters == null) {
			processParameters = new HashMap<String, String>();
		}
		return processParameters;
	}
}
