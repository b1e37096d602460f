/*
 * Service contract that builds a Page of relation records from the HTTP request and a JSON query
 * object.
 */
package com.selnotix.kmss.kms.lservice.service;

import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface IGetRelaService {

	 public Page findRelaInfoPage(HttpServletRequest request, JSONObject json)
	  throws Exception;

}
