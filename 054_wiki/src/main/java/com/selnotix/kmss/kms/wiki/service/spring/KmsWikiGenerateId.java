/*
 * Hands out a fresh primary key on request: getDataList ignores the request and returns a
 * one-element list holding a map whose "fdId" is a newly generated ID.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.util.IDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsWikiGenerateId implements IXMLDataBean {

	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		Map map = new HashMap();
		String fdId = IDGenerator.generateID(); // 获取主键
		map.put("fdId",fdId);
		rtnList.add(map);
		return rtnList;
	}

}
