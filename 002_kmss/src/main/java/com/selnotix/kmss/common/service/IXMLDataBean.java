package com.selnotix.kmss.common.service;

import java.util.List;

import com.selnotix.kmss.common.actions.RequestContext;

/**
 * A bean that answers the pages' data requests: the rows (usually maps of column to value) for
 * the request's parameters.
 */
public interface IXMLDataBean {

	public List getDataList(RequestContext requestInfo) throws Exception;
}
