/*
 * Builds the category tree for resource info by giving kmResourceInfoService to
 * BaseTemplateTreeService, which reaches the service through getServiceImp.
 */
package com.selnotix.kmss.km.resource.service.spring;

import com.selnotix.kmss.common.service.BaseTemplateTreeService;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.resource.service.IKmResourceInfoService;

public class KmResourceInfoTreeService extends BaseTemplateTreeService {

	private IKmResourceInfoService kmResourceInfoService;

	public void setKmResourceInfoService(
			IKmResourceInfoService kmResourceInfoService) {
		this.kmResourceInfoService = kmResourceInfoService;
	}

	/**
	 * Returns null until setKmResourceInfoService has been called.
	 */
	@Override
	protected IBaseService getServiceImp() {
		return kmResourceInfoService;
	}
}
