package com.selnotix.kmss.common.service;

import com.selnotix.kmss.common.actions.RequestContext;

/**
 * A bean that checks whether a value the request names is still free; it returns the error text
 * to show, or null when the value is unique.
 */
public interface ICheckUniqueBean {

	public String checkUnique(RequestContext requestInfo) throws Exception;
}
