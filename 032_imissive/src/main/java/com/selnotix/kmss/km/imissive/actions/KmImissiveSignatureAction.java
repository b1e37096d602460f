/*
 * Binds the signature service to the shared ExtendAction request handling, which is inherited
 * unchanged.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignatureService;

import javax.servlet.http.HttpServletRequest;

public class KmImissiveSignatureAction extends ExtendAction {
	protected IKmImissiveSignatureService kmImissiveSignatureService;
	
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// Looked up by bean name on first use and kept in the field, so later requests reuse it.
		if (kmImissiveSignatureService == null) {
			kmImissiveSignatureService = (IKmImissiveSignatureService) getBean("kmImissiveSignatureService");
		}
		return kmImissiveSignatureService;
	}
}
