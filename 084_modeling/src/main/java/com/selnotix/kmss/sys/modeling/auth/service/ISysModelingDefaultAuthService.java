package com.selnotix.kmss.sys.modeling.auth.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;

/**
 * Default rights of a modeling application model, saved from its right settings form.
 */
public interface ISysModelingDefaultAuthService extends IBaseService {

	public void updateRight(IExtendForm form, RequestContext requestContext) throws Exception;
}
