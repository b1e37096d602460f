/*
 * Serves an XML data request with two HTML snippets of clickable tag links: the most used tags for
 * the requested module and query condition, and the tags most used by the current user. Each list
 * is cut to its first 10 names, each name is XML-escaped and wrapped in a link, and the snippets
 * are returned as two single-entry maps, hot first, then used.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.tag.service.ISysTagApplicationLogService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysTagApplicationLogSupplyServiceImp implements IXMLDataBean{

	ISysTagApplicationLogService sysTagApplicationLogService = null;
	public void setSysTagApplicationLogService(
			ISysTagApplicationLogService sysTagApplicationLogService) {
		this.sysTagApplicationLogService = sysTagApplicationLogService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String queryCondition = requestInfo.getParameter("queryCondition");
		List<Map<String,String>> rtnList = new ArrayList<Map<String,String>>();
		//查询热门标签
		String modelName = requestInfo.getParameter("modelName");
		List<String> hotList = sysTagApplicationLogService.findApplicationLogHot(modelName,queryCondition);
		//查询最近使用标签	
		List<String> usedList =sysTagApplicationLogService.findApplicationLogUsed(UserUtil.getUser().getFdId());
		// Both snippets start with a non-breaking space, so an empty or null list still yields a
		// non-empty value.
		String hotTags = "&nbsp;";
		String usedTags = "&nbsp;";
		//显示最多10个标签
		if(hotList != null && hotList.size() > 10)
			hotList = hotList.subList(0, 10);
		if(usedList != null && usedList.size() > 10)
			usedList = usedList.subList(0, 10);
			
		//拼装热门标签XML格式
		if(!ArrayUtil.isEmpty(hotList)){
			for(int i= 0; i<hotList.size(); i++){
				String hotTag = hotList.get(i);
				// Escaping happens before the name is placed inside the anchor, so markup
				// characters in a tag name show as text.
				hotTag = StringUtil.XMLEscape(hotTag);
				hotTag = "<a href='javascript:;' name='tag_hot_tag'>" + hotTag +"</a> &nbsp;&nbsp;";
				hotTags = hotTags + hotTag;
			}
		}
		
		//拼装最近标签XML格式
		if(!ArrayUtil.isEmpty(usedList)){
			for(int i= 0; i<usedList.size(); i++){
				String usedTag = usedList.get(i);
				usedTag =StringUtil.XMLEscape(usedTag);
				usedTag = "<a href='javascript:;' name='tag_used_tag'>" + usedTag +"</a> &nbsp;&nbsp;";
				usedTags = usedTags + usedTag;
			}
		}
		// Callers read the keys hotTitle and usedTitle from the first and second map.
		Map<String,String> hotMap = new HashMap<String,String>();
		hotMap.put("hotTitle", hotTags);
		Map<String,String> usedMap = new HashMap<String,String>();
		usedMap.put("usedTitle", usedTags);
		rtnList.add(hotMap);
		rtnList.add(usedMap);		
		return rtnList;
	}

}
