/*
 * Declares the queries behind the wiki home page. These cover the hot, recommended, to-be-improved
 * and newest lists, plus a paged bookpedia listing and its type list. It also declares a list
 * size, read either from the servlet request or with no argument, and a map looked up by template
 * id.
 */
package com.selnotix.kmss.kms.wiki.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface IKmsWikiHomeMainService extends IBaseService {

	public List listHot(RequestContext requestContext) throws Exception;

	public List listRecommend(RequestContext requestContext) throws Exception;

	public List listBeImproved(RequestContext requestContext) throws Exception;

	public List listNew(RequestContext requestContext) throws Exception;

	public Page listBookpediaPage(RequestContext requestContext)throws Exception;

	public List listBookpediaType(RequestContext requestContext)throws Exception;

	public int getListSize(HttpServletRequest request) throws Exception;

	public int getListSize() throws Exception;

	public Map getBookpediaStartOrHotExpert(String fdTemplateId) throws Exception;

}
