/*
 * Service for permission template records; it keeps the base form-to-model conversion and casts
 * the result to BaseAuthTmpModel.
 */
package com.selnotix.kmss.sys.right.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthTmpModel;

public class TmpBaseServiceImp extends BaseServiceImp 
{
	@Override
	public  IBaseModel convertFormToModel(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception
	{
		// The cast throws ClassCastException when the converted model is not a BaseAuthTmpModel.
		BaseAuthTmpModel tmpModel=(BaseAuthTmpModel)super.convertFormToModel(form, model, requestContext);
		return tmpModel;
	}
}
