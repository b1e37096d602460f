/*
 * Declares portlet queries built from the request context, either as a JSON array or as a Page for
 * paging, and an intro list that also takes auth areas.
 */
package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.sunbor.web.tag.Page;

import java.util.List;

import net.sf.json.JSONArray;

public interface IKmsHomeKnowledgeIntroService extends IBaseService {
	
	public JSONArray findPortlets(RequestContext requestContext)throws Exception;
	
	public Page findPortletsPage(RequestContext requestContext) throws Exception ;

	public JSONArray getIntroList(RequestContext requestContext,List authAreas)
			throws Exception;
}
