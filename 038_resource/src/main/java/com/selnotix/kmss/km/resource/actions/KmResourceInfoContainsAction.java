/*
 * Action for the records held inside a resource. All operations come from ExtendAction; this class
 * only provides the service, fetched from the bean container once and kept in a field.
 */
package com.selnotix.kmss.km.resource.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.resource.service.IKmResourceInfoContainsService;

import javax.servlet.http.HttpServletRequest;

public class KmResourceInfoContainsAction extends ExtendAction {
	protected IKmResourceInfoContainsService kmResourceInfoContainsService;
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if(kmResourceInfoContainsService == null) {
			kmResourceInfoContainsService = (IKmResourceInfoContainsService)getBean("kmResourceInfoContainsService");
		}
		return kmResourceInfoContainsService;
	}

}
