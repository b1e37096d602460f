/*
 * Serves the search configuration list as XML data: getDataList passes the request context to the
 * injected config service and returns that service's list unchanged. The setter has to be called
 * before getDataList.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.ftsearch.db.service.ISysFtsearchConfigService;

import java.util.ArrayList;
import java.util.List;

public class SysFtsearchByModelXMLService implements IXMLDataBean {

	public ISysFtsearchConfigService sysFtsearchConfigService;

	public void setSysFtsearchConfigService(ISysFtsearchConfigService sysFtsearchConfigService) {
		this.sysFtsearchConfigService = sysFtsearchConfigService;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		List entries = new ArrayList();
		entries  = sysFtsearchConfigService.getListSearchConfig(requestInfo);
		return entries;
	}
	
	
}
