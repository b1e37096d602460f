/*
 * XML data bean whose getDataList ignores the request context and returns a new, empty list on
 * every call.
 */
package com.selnotix.kmss.sys.iassister.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;

import java.util.ArrayList;
import java.util.List;

public class SysIassisterCateServiceImp implements IXMLDataBean{

	
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		
		return rtnList;
	}

	
}
