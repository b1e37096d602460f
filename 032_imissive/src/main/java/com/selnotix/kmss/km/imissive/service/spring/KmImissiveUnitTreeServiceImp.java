/*
 * Builds a one-level category tree for navigation. When no parentId is given it loads each
 * category's name and id through the category service, ordered by fdOrder, and turns each one into
 * a node map whose href opens the unit list filtered to that category. Any non-empty parentId
 * yields an empty list, so the nodes never expand further.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.imissive.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单位目录加载
 * 
 */
public class KmImissiveUnitTreeServiceImp implements IXMLDataBean {
	private IKmImissiveUnitService kmImissiveUnitService;
	private IKmImissiveUnitCategoryService kmImissiveUnitCategoryService;

	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}
	
	public void setKmImissiveUnitCategoryService(
			IKmImissiveUnitCategoryService kmImissiveUnitCategoryService) {
		this.kmImissiveUnitCategoryService = kmImissiveUnitCategoryService;
	}

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		// A null where block is passed on as is, so no availability condition is added here,
		// unlike the other category lookups in this package.
		String whereBlock = null;
		String orderBy = "kmImissiveUnitCategory.fdOrder";
		String parentId = xmlContext.getParameter("parentId");
		// Only the top level is answered; isAutoFetch "0" on each node matches the fact that
		// children are never served.
		if(StringUtil.isNull(parentId)){
			List unitCategoryList = kmImissiveUnitCategoryService.findValue("kmImissiveUnitCategory.fdName,kmImissiveUnitCategory.fdId", whereBlock, orderBy);
			
			for(int i=0;i<unitCategoryList.size();i++){
				Object[] info = (Object[]) unitCategoryList.get(i);
				HashMap node = new HashMap();
				node.put("text", info[0].toString());
				node.put("value", info[1]);
				// For context path "/app" and category id "c1" this yields
				// "/app/km/imissive/km_imissive_unit/kmImissiveUnit.do?method=list&parentId=c1".
				node.put("href", xmlContext.getContextPath()+ "/km/imissive/km_imissive_unit/kmImissiveUnit.do?method=list&parentId="+info[1]);
				node.put("isAutoFetch", "0");
				rtnList.add(node);
			}
		}
			return rtnList;
	}

}
