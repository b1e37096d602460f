/*
 * Web action whose base class drives its requests through the service that getServiceImp supplies,
 * here the Spring bean named elecCoreCertBindService.
 */
package com.selnotix.kmss.elec.core.certification.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.elec.core.certification.service.IElecCoreCertBindService;
import com.selnotix.kmss.util.SpringBeanUtil;

import javax.servlet.http.HttpServletRequest;

public class ElecCoreCertBindAction extends ExtendAction {
	
	private IElecCoreCertBindService elecCoreCertBindService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// Looked up by bean name on the first call and cached in the field, so later calls reuse
		// it.
		if (elecCoreCertBindService == null) {
			elecCoreCertBindService = (IElecCoreCertBindService)SpringBeanUtil.getBean("elecCoreCertBindService");
		}
		return elecCoreCertBindService;
	}
	
	

}
