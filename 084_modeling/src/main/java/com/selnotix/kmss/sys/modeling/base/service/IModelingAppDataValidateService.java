/*
 * Contract for data-validation records of a modeling model. It returns form field info as a net.sf
 * JSONObject, lists records by model id, and deletes records by model or by application id.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppDataValidate;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

import java.util.List;

import net.sf.json.JSONObject;

public interface IModelingAppDataValidateService extends IBaseService {

	/**
	 * Both the id and the filter are plain strings, and the whole answer comes back as one
	 * JSONObject.
	 */
	public JSONObject getFormFieldInfos(String fdId, String filter)
			throws Exception;

	public void deleteByModel(ModelingAppModel fdModel) throws Exception;

	public List<ModelingAppDataValidate> getModelingAppDataValidateByModelId(
			String fdModelId) throws Exception;

	public void deleteByAppId(String applicationId) throws Exception;

}
