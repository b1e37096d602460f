/*
 * Supplies the category tree for projects: getServiceImp hands the base template tree service
 * whichever category service was injected through the setter, so that service must be set before
 * the tree is used.
 */
package com.selnotix.kmss.km.keydata.project.service.spring;

import com.selnotix.kmss.common.service.BaseTemplateTreeService;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.keydata.project.service.IKmProjectCategoryService;

public class KmProjectCategoryTreeService extends BaseTemplateTreeService {

	private IKmProjectCategoryService kmProjectCategoryService;

	public void setKmProjectCategoryService(
			IKmProjectCategoryService kmProjectCategoryService) {
		this.kmProjectCategoryService = kmProjectCategoryService;
	}

	@Override
	protected IBaseService getServiceImp() {
		return kmProjectCategoryService;
	}

}
