/*
 * Builds the node list for a selector tree from the extensions that NumberPlugin has registered.
 * Each entry becomes a node whose text is its moduleName and whose value is its modelName. Nodes
 * are shown expanded and are not auto-fetched. Entries with no moduleName are skipped, and a null
 * map gives an empty list.
 */
package com.selnotix.kmss.sys.number.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.number.util.NumberPlugin;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *         流水号主档流程组织架构树服务实现类
 */
public class SysNumberMainFlowTreeService implements IXMLDataBean {

	/**
	 * The request is not read; the result depends only on the registered extension map.
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {

		List<Map<String,String>> rtnList = new ArrayList<Map<String,String>>();
		Map<String,Map<String,String>> map = NumberPlugin.getExtendMap();
		if(map != null){
			// Nodes come out in the map's key iteration order.
			Iterator<String> iterator = map.keySet().iterator();
		    while (iterator.hasNext()) {
		     Map<String,String> eleMap = map.get(iterator.next());
		     // 封装成业务表单所需要的信息，如：text,value等
		     Map<String,String> nodeMap = new HashMap<String,String>();
		     nodeMap.put("text", eleMap.get("moduleName"));
		     nodeMap.put("value", eleMap.get("modelName"));
		     nodeMap.put("isExpanded", "1");
		     nodeMap.put("isAutoFetch", "0");
		     // A node is built for every entry but only added when moduleName is non-empty.
		     if(StringUtil.isNotNull(eleMap.get("moduleName")))
		     	rtnList.add(nodeMap);		     
		    }
		   return rtnList;
		}else
			return rtnList;
	}
}
