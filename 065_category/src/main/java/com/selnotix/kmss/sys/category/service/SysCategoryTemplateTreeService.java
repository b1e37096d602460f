/*
 * Template tree service that holds an injected IBaseService through its serviceImp property.
 */
package com.selnotix.kmss.sys.category.service;

import com.selnotix.kmss.common.service.BaseTemplateTreeService;
import com.selnotix.kmss.common.service.IBaseService;

public class SysCategoryTemplateTreeService extends BaseTemplateTreeService {

	private IBaseService serviceImp;

	public IBaseService getServiceImp() {
		return serviceImp;
	}

	public void setServiceImp(IBaseService serviceImp) {
		this.serviceImp = serviceImp;
	}

}
