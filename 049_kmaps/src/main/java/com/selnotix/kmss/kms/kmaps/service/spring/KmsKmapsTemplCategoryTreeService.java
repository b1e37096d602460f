/*
 * Builds the child nodes of the template category tree for one request. With no docCategoryId it
 * returns the top-level categories, which have no parent; otherwise it returns the direct children
 * of that id. The categories come from the injected category service in fdOrder order. Each
 * category becomes a map holding its name and id.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsTemplCategory;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsTemplCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsKmapsTemplCategoryTreeService implements IXMLDataBean {

	private IKmsKmapsTemplCategoryService kmapsTemplCategoryService;
	public void setKmsKmapsTemplCategoryService(
			IKmsKmapsTemplCategoryService kmapsTemplCategoryService) {
		this.kmapsTemplCategoryService = kmapsTemplCategoryService;
	}
	
	@Override
	public List<Object> getDataList(RequestContext requestInfo) throws Exception {
		// The portlet value is only tested for presence, so any non-empty value adds nodeType
		// CATEGORY to every node.
		String portlet  = requestInfo.getRequest().getParameter("portlet");	
		List rtnList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "";
		String docCategoryId = requestInfo.getParameter("docCategoryId");
		// The id is bound as a named HQL parameter rather than joined into the where text.
		if (StringUtil.isNotNull(docCategoryId)) {
			whereBlock = "kmsKmapsTemplCategory.hbmParent.fdId = :hbmParent";
			hqlInfo.setParameter("hbmParent", docCategoryId);
		} else {
			whereBlock = "kmsKmapsTemplCategory.hbmParent is null ";
		}
		hqlInfo.setWhereBlock(whereBlock);
		// type 为 all 时按读者权限校验
		String type = requestInfo.getParameter("type");
		// Only the exact value "all" adds the SYS_READER check; any other value, or none, runs the
		// query without it.
		if (StringUtil.isNotNull(type) && "all".equals(type)) {
			hqlInfo.setAuthCheckType("SYS_READER");
		}
		hqlInfo.setOrderBy("kmsKmapsTemplCategory.fdOrder");
		List<KmsKmapsTemplCategory> categoryList = kmapsTemplCategoryService.findList(hqlInfo);
		// A null or empty result falls through to the same empty list, so callers always get a
		// list and never null.
		if (categoryList != null && !categoryList.isEmpty() && categoryList.size() >= 1) {
			for (int i = 0; i < categoryList.size(); i++) {
				boolean flag = false;
				KmsKmapsTemplCategory kmsKmapsTemplCategory = categoryList
						.get(i);
				// For example, a category named Sales with id c1 yields text=Sales and value=c1,
				// plus nodeType=CATEGORY when portlet is set.
				Map node = new HashMap();
				node.put("text", kmsKmapsTemplCategory.getFdName());
				node.put("value", kmsKmapsTemplCategory.getFdId());
				if(StringUtil.isNotNull(portlet)){
					node.put("nodeType", "CATEGORY");
				}
				rtnList.add(node);
			}
			return rtnList;
		} else {
			return rtnList;
		}
	}
	
}
