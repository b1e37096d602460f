/*
 * Supplies the injected send-template service to the shared template tree logic through
 * getServiceImp, which returns null until the setter is called.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.BaseTemplateTreeService;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendTemplateService;

public class KmImissiveSendTemplateTreeService extends BaseTemplateTreeService {
	private IKmImissiveSendTemplateService kmImissiveSendTemplateService;

	public void setKmImissiveSendTemplateService(IKmImissiveSendTemplateService kmImissiveSendTemplateService) {
		this.kmImissiveSendTemplateService = kmImissiveSendTemplateService;
	}

	@Override
	protected IBaseService getServiceImp() {
		return kmImissiveSendTemplateService;
	}
}
