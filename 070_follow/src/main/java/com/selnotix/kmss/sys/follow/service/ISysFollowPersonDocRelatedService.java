/*
 * Service contract for person-document links: marking a link as read by id, and building a JSON
 * object from a request and a result page.
 */
package com.selnotix.kmss.sys.follow.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface ISysFollowPersonDocRelatedService extends IBaseService {

	public void updateMarkAlread(String id) throws Exception;

	@SuppressWarnings("rawtypes")
	public JSONObject bulidFormJson(HttpServletRequest request, Page page);
}
