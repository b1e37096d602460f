/*
 * Web service contract that filters template ids down to those whose process decides a branch at
 * drafting.
 */
package com.selnotix.kmss.sys.lbpmext.webservice;

import java.util.List;

import javax.jws.WebService;

import org.springframework.web.bind.annotation.RequestBody;

@WebService
public interface IDraftNodeInfoService {
	public List<String> getDrafNodeInfo(
			@RequestBody List<DrafNodeInfoParam> drafNodeInfoParams)
			throws Exception;
}
