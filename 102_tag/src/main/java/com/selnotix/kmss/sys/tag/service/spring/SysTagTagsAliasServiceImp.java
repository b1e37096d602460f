/*
 * Lists the alias tags of one tag as maps with "text" set to the alias name and "id" set to its
 * id. The tag id comes from the "tagId" request parameter, and a missing or empty id returns an
 * empty list.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SysTagTagsAliasServiceImp implements
		IXMLDataBean {

    /**
     * Injected through setSysTagTagsService; getDataList needs it set whenever a tag id is
     * supplied.
     */
    ISysTagTagsService sysTagTagsService = null;
	
    public List getDataList(RequestContext requestInfo) throws Exception {
		String tagId = requestInfo.getParameter("tagId");
		List<Map<String,String>> rtnList = new ArrayList<Map<String,String>>();
		if(StringUtil.isNotNull(tagId)){
			// The order of the result follows the order findAliasTags returns.
			List<SysTagTags> aliasList = this.sysTagTagsService.findAliasTags(tagId);
			Iterator<SysTagTags> itera = aliasList.iterator();
			while(itera.hasNext()){
				SysTagTags sysTagTags = itera.next();
				Map<String,String> map = new HashMap<String,String>();
				map.put("text", sysTagTags.getFdName());
				map.put("id", sysTagTags.getFdId());
				rtnList.add(map);
			}
		}else{
			return rtnList;
		}
		return rtnList;
    } 
    
    public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
		this.sysTagTagsService = sysTagTagsService;
	}
}
