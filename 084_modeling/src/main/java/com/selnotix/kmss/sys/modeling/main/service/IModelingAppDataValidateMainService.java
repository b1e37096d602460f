/*
 * Declares a base service contract with one operation: it takes a modeling main form and a request
 * context and returns a JSON object, and it may throw any exception.
 */
package com.selnotix.kmss.sys.modeling.main.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainBaseForm;

import net.sf.json.JSONObject;

public interface IModelingAppDataValidateMainService extends IBaseService {

	public JSONObject dataValidate(ModelingAppModelMainBaseForm modelingAppModelMainTempForm, RequestContext requestContext)
			throws Exception;

}
