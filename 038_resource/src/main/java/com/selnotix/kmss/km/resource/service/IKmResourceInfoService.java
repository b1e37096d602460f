/*
 * Declares the resource info operations that fill edit and selection forms with one row per
 * meeting item, plus a check keyed by category id.
 */
package com.selnotix.kmss.km.resource.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.resource.forms.KmResourceInfoForm;
import com.selnotix.kmss.km.resource.forms.KmResourceSelectForm;

public interface IKmResourceInfoService extends IBaseService {

	/**
	 * The implementation also runs this from convertModelToForm, so edit forms are filled without
	 * a separate call.
	 */
	public void appendKmResourceInfoContainsForm(KmResourceInfoForm kmResourceInfoForm) throws Exception;

	public boolean getValue(String categoryId) throws Exception;
	
	public void appendSelInfoContainForm(KmResourceSelectForm kmResourceSelectForm) throws Exception;
	
}
