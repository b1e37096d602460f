/*
 * Supplies BaseTemplateTreeService with the injected IKmSmissiveTemplateService through
 * getServiceImp, so the base class builds its tree from that service. setKmSmissiveTemplateService
 * must run before the tree is used, or getServiceImp returns null.
 */
package com.selnotix.kmss.km.smissive.service.spring;

import com.selnotix.kmss.common.service.BaseTemplateTreeService;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.smissive.service.IKmSmissiveTemplateService;

public class KmSmissiveTemplateTreeService extends BaseTemplateTreeService {

	private IKmSmissiveTemplateService kmSmissiveTemplateService;

	public void setKmSmissiveTemplateService(
			IKmSmissiveTemplateService kmSmissiveTemplateService) {
		this.kmSmissiveTemplateService = kmSmissiveTemplateService;
	}

	@Override
	protected IBaseService getServiceImp() {
		return kmSmissiveTemplateService;
	}
}
