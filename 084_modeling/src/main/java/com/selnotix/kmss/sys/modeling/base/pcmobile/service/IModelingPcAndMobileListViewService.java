/*
 * Adds a string-list lookup driven by the request context to the shared relation service.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.service;

import com.selnotix.kmss.common.actions.RequestContext;

import java.util.List;

public interface IModelingPcAndMobileListViewService extends IModelingPcAndMobileService {

	List<String> getIncParams(RequestContext requestContext) throws Exception;
	
}
