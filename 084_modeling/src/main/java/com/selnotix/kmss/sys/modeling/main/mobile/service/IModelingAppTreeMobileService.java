/*
 * Declares the modeling app's mobile tree operations: lists for nodes, paths, data, details and
 * search, plus an id replacement that returns JSON. Each one takes the request context and may
 * throw.
 */
package com.selnotix.kmss.sys.modeling.main.mobile.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * 描述:移动端树形支持
 * 
 *
 */
public interface IModelingAppTreeMobileService extends IBaseService {
	
	List nodeList(RequestContext requestContext) throws Exception;
	
	List pathList(RequestContext requestContext) throws Exception;
	
	List dataList(RequestContext requestContext) throws Exception;
	
	List detailList(RequestContext requestContext) throws Exception;
	
	List searchList(RequestContext requestContext) throws Exception;
    
    JSONObject replaceId(RequestContext requestContext) throws Exception;
}
