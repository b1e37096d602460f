/*
 * Holds one external share of a modeling model, linked to its ModelingAppModel. It extends
 * BaseCreateInfoModel and so has no field mapping, unlike ModelingExternalQuery. The form map adds
 * the model's id and name, the creator's name and a datetime-formatted create time to the parent's
 * mappings for ModelingExternalShareForm.
 */
package com.selnotix.kmss.sys.modeling.base.application.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.modeling.base.application.form.ModelingExternalShareForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

/**
 * External share (public fill-in link) of a modeling model: fdConfig holds the share config as JSON and fdToken the token of its link.
 */
public class ModelingExternalShare extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	private String fdConfig;

	private String fdToken;

	private ModelingAppModel fdModel;

	public String getFdConfig() {
		return fdConfig;
	}

	public void setFdConfig(String fdConfig) {
		this.fdConfig = fdConfig;
	}

	public String getFdToken() {
		return fdToken;
	}

	public void setFdToken(String fdToken) {
		this.fdToken = fdToken;
	}

	public ModelingAppModel getFdModel() {
		return fdModel;
	}

	public void setFdModel(ModelingAppModel fdModel) {
		this.fdModel = fdModel;
	}

	@Override
	public Class getFormClass() {
		return ModelingExternalShareForm.class;
	}

	/**
	 * Built on the first call and then shared statically by every instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			// fdModel.fdId and fdModel.fdName read through the linked model, so a share with no
			// fdModel has nothing to give these two form fields.
			map.put("fdModel.fdId", "fdModelId");
			map.put("fdModel.fdName", "fdModelName");
			map.put("docCreator.fdName", "docCreatorName");
			// The create time goes to the form as datetime text through the converter, not as the
			// raw Date.
			map.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
