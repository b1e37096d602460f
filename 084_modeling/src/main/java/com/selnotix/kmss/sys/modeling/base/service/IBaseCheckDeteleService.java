/*
 * Service contract on top of IExtendDataService with two checkDelete overloads and two deletes,
 * one keyed by an application id and one by an app model.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IBaseCheckDeteleService extends IExtendDataService {
	/**
	 * The array overload answers for many ids with one JSONArray; the single-model overload below
	 * returns one JSONObject.
	 */
	JSONArray checkDelete(String[] ids) throws Exception;

	JSONObject checkDelete(IBaseModel model) throws Exception;

	void deleteByApplication(String fdId) throws Exception;

	void deleteByAppModel(ModelingAppModel appModel) throws Exception;

}
