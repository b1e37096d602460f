/*
 * Execution parameters that name a target model by class name and id, given either directly or
 * read from a model object.
 */
package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.AbstractParameters;
import com.selnotix.kmss.util.ModelUtil;

public final class ExecuteParameters extends AbstractParameters {

	public ExecuteParameters(String modelName, String modelId) {
		this.setModelName(modelName);
		this.setModelId(modelId);
	}

	/**
	 * Takes the id and class name from the model itself, so a null model throws
	 * NullPointerException at getFdId.
	 */
	public ExecuteParameters(IBaseModel mainModel) {
		this.setModel(mainModel);
		this.setModelId(mainModel.getFdId());
		this.setModelName(ModelUtil.getModelClassName(mainModel));
	}

}
