/*
 * Provides the signing-sheet service on the generic base service. It overrides form and model
 * initialisation to return null, so neither method supplies preset values, and every other
 * behaviour comes from BaseServiceImp unchanged.
 */
package com.selnotix.kmss.km.institution.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.institution.service.IKmInstitutionOutSignService;

/**
 * 签发单业务接口实现
 */
public class KmInstitutionOutSignServiceImp extends BaseServiceImp implements IKmInstitutionOutSignService {
	
	@Override
	public IExtendForm initFormSetting(IExtendForm form,
			RequestContext requestContext) throws Exception {
		return null;
	}
	
	@Override
	public IBaseModel initModelSetting(RequestContext requestContext)
			throws Exception {
		return null;
	}

}
