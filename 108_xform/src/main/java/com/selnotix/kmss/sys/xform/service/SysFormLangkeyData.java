/*
 * Supplies the list of form languages as maps with "value" (the language key) and "text" (its
 * display name from LangUtil). Any request with a non-empty "key" parameter gets an empty list
 * instead.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.xform.util.LangUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysFormLangkeyData implements IXMLDataBean{
    @Override	
	public List getDataList(RequestContext requestInfo) throws Exception {
    	if(StringUtil.isNotNull(requestInfo.getParameter("key"))) {
    		return new ArrayList<>();
    	} else {
    		List<Map> rtnMapList = new ArrayList<Map>();
    		String[] keys = LangUtil.getLangArray();
    		// Output order follows LangUtil.getLangArray, one map per key.
    		for (String temp : keys) {
    			Map<String,String> map = new HashMap<String,String>();
    			map.put("value",temp);
    			map.put("text",LangUtil.getLangFromKey(temp));
    			rtnMapList.add(map);
    		}
    		return rtnMapList;
    	}
	}
}
