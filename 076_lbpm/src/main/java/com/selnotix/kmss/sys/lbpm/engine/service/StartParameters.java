/*
 * Carries the inputs for starting a process: the main document's module name and id, an optional
 * process key for documents with several processes, and a lazily created map of temporary
 * parameters.
 */
package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.AbstractParameters;
import com.selnotix.kmss.util.ModelUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *     {@link ProcessParameters}是在初始化的时候设置对应的模块名称和主文档id<br>
 * <pre>
 * 
 */
public final class StartParameters extends AbstractParameters {

	private String fdKey;
	
	private Map<String, Object> tempParameters;

	public StartParameters(String modelName, String modelId, String fdKey) {
		setModelName(modelName);
		setModelId(modelId);
		this.fdKey = fdKey;
	}

	public StartParameters(IBaseModel mainModel) {
		// This constructor takes the id and class name from the model and leaves fdKey null.
		setModel(mainModel);
		setModelId(mainModel.getFdId());
		setModelName(ModelUtil.getModelClassName(mainModel));
	}

	/**
	 * 流程的标识符，对于多流程使用
	 * 
	 * @return
	 */
	public String getFdKey() {
		return fdKey;
	}

	public Map<String, Object> getTempParameters() {
		// Created on first read; after setTempParameters(null), the next read creates a new empty
		// map.
		if (tempParameters == null) {
			tempParameters = new HashMap<>();
		}
		return tempParameters;
	}

	public void setTempParameters(Map<String, Object> tempParameters) {
		this.tempParameters = tempParameters;
	}
}
