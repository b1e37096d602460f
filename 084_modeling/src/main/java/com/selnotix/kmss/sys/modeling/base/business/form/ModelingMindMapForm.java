/*
 * Carries one configuration string for a ModelingMindMap; everything else, including conversion,
 * is inherited from the parent form.
 */
package com.selnotix.kmss.sys.modeling.base.business.form;

import com.selnotix.kmss.sys.modeling.base.business.model.ModelingMindMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingMindMapForm extends ModelingBusinessAbstractForm {

	@Override
	public Class<ModelingMindMap> getModelClass() {
		return ModelingMindMap.class;
	}

	// 思维导图配置
	private String fdConfig;

	public String getFdConfig() {
		return fdConfig;
	}

	public void setFdConfig(String fdConfig) {
		this.fdConfig = fdConfig;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdConfig = null;
		// The configuration is set to null before the parent form's reset is invoked.
		super.reset(mapping, request);
	}
}
