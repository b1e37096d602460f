/*
 * Returns one level of a tree for picking meeting resources. With no categoryId it lists the
 * top-level categories of the resource info model and the meeting resources that have no category.
 * With a categoryId it lists that category's child categories and the meeting resources filed
 * under it. Categories come first, each as a map of text and value with isShowCheckBox false.
 * Resources follow, each with isAutoFetch "0".
 */
package com.selnotix.kmss.km.resource.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.resource.model.KmResourceInfo;
import com.selnotix.kmss.km.resource.service.IKmResourceInfoService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KmResourceMeetingTreeServiceImp implements IXMLDataBean {
	
	/**
	 * Supplies the model name that scopes the category query, and the query for resources.
	 */
	private IKmResourceInfoService kmResourceInfoService;

	private ISysCategoryMainService sysCategoryMainService;
	
	public void setKmResourceInfoService(IKmResourceInfoService kmResourceInfoService) {
		this.kmResourceInfoService = kmResourceInfoService;
	}

	public void setSysCategoryMainService(ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		
		List rtnList = new ArrayList();
		HQLInfo cateHqlInfo = new HQLInfo();
		HQLInfo infoHqlInfo = new HQLInfo();
		String categoryId = requestInfo.getParameter("categoryId");
		String modelName = kmResourceInfoService.getModelName();
		String cateWhereBlock = "";
		String infoWhereBlock = "";
		
		// At the top level, resources with no category are listed beside the root categories, so
		// resources never filed under a category still appear. Both branches keep only resources
		// with fdMeetingResource = 1.
		if (StringUtil.isNull(categoryId)) {
			cateWhereBlock = " sysCategoryMain.hbmParent is null " +
					"and sysCategoryMain.fdModelName = :fdModelName ";
			cateHqlInfo.setParameter("fdModelName", modelName);
			
			infoWhereBlock = "kmResourceInfo.docCategory is null and " +
					"kmResourceInfo.fdMeetingResource = 1";
		} else {
			// categoryId is bound on both queries, but fdModelName is bound only on the category
			// query, since the resource query has no model filter.
			cateWhereBlock = "sysCategoryMain.hbmParent.fdId=:categoryId " +
					"and sysCategoryMain.fdModelName = :fdModelName";
			cateHqlInfo.setParameter("fdModelName", modelName);
			cateHqlInfo.setParameter("categoryId", categoryId);
			
			infoWhereBlock = "kmResourceInfo.docCategory.fdId= :categoryId " +
					"and kmResourceInfo.fdMeetingResource = 1";
			infoHqlInfo.setParameter("categoryId", categoryId);
		}
		
		cateHqlInfo.setWhereBlock(cateWhereBlock);
		cateHqlInfo.setOrderBy("sysCategoryMain.fdOrder");
		List cateList = sysCategoryMainService.findList(cateHqlInfo);
		// All category nodes are added before any resource node, and each group follows its own
		// fdOrder, so the two kinds never interleave.
		for (int i = 0; i < cateList.size(); i++) {
			SysCategoryMain sysCategoryMain = (SysCategoryMain) cateList.get(i);
			HashMap node = new HashMap();
			node.put("text", sysCategoryMain.getFdName());
			node.put("value", sysCategoryMain.getFdId());
			node.put("isShowCheckBox", false);
			rtnList.add(node);
		}
		
		infoHqlInfo.setWhereBlock(infoWhereBlock);
		infoHqlInfo.setOrderBy("kmResourceInfo.fdOrder");
		List infoList = kmResourceInfoService.findList(infoHqlInfo);
		for (int i = 0; i < infoList.size(); i++) {
			KmResourceInfo kmResourceInfo = (KmResourceInfo) infoList.get(i);
			HashMap node = new HashMap();
			node.put("text", kmResourceInfo.getFdName());
			node.put("value", kmResourceInfo.getFdId());
			node.put("isAutoFetch", "0");
			rtnList.add(node);
		}
		return rtnList;
	}
	
}
