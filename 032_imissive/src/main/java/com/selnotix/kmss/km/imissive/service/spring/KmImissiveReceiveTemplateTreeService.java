/*
 * Template tree for receive templates; the base tree service reads its data through getServiceImp,
 * which returns the receive-template service injected by the setter.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.BaseTemplateTreeService;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveTemplateService;

public class KmImissiveReceiveTemplateTreeService extends BaseTemplateTreeService
{
	private IKmImissiveReceiveTemplateService kmImissiveReceiveTemplateService;

	public void setKmImissiveReceiveTemplateService(
			IKmImissiveReceiveTemplateService kmImissiveReceiveTemplateService) {
		this.kmImissiveReceiveTemplateService = kmImissiveReceiveTemplateService;
	}

	@Override
	protected IBaseService getServiceImp() {
		return kmImissiveReceiveTemplateService;
	}
}
