/*
 * Declares storage for dynamic links per application model id. Saving, deleting and existence
 * checks each take an options JSONObject next to the data, and a separate lookup finds a link by
 * key.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingDynamicLink;

import java.util.List;

import net.sf.json.JSONObject;

public interface IModelingDynamicLinkService extends IBaseService {

	List<ModelingDynamicLink> findAllByAppId(String appModelId) throws Exception;

	void deleteAllByAppId(String appModelId) throws Exception;

	boolean saveAjax(JSONObject jsonObject, JSONObject options) throws Exception;

	void deleteAjax(String id, JSONObject options) throws Exception;

	boolean isExisted(String value, JSONObject options) throws Exception;

	ModelingDynamicLink findByKey(String key) throws Exception;

}
