/*
 * Answers whether the current user may read one clicked category. It queries the category service
 * for the given id with a reader check and reports authFlag true when any row comes back.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这个类用于判断当前用户对点击的分类有无阅读权限，
 * 有阅读权限返回authFlag=true,反之 authFlag=false
 * 
 */
public class KmsKmapsCategoryTreeAuthCheckService implements IXMLDataBean {
	public void setKmsKmapsCategoryService(IKmsKmapsCategoryService kmsKmapsCategoryService) {
		this.kmsKmapsCategoryService = kmsKmapsCategoryService;
	}

	private IKmsKmapsCategoryService kmsKmapsCategoryService = null;

	@Override
	public List<Object> getDataList(RequestContext requestInfo) throws Exception {
		String docCategoryId = requestInfo.getParameter("docCategoryId");
		List rtnList = new ArrayList();
		// With no docCategoryId the result is an empty list, with no authFlag entry at all.
		if (StringUtil.isNull(docCategoryId)) {
			return rtnList;
		}
		boolean authFlag = false;
		Map<Object, Object> map = new HashMap<Object, Object>();
		if (StringUtil.isNull(docCategoryId)) {
			map.put("authFlag", authFlag);
			rtnList.add(map);
			return rtnList;
		}
		HQLInfo hqlInfo = new HQLInfo();
		// Because the reader check filters the query, an empty result covers both an unknown id
		// and a category the user cannot read; the two cases are not told apart.
		hqlInfo.setAuthCheckType("SYS_READER");
		hqlInfo.setWhereBlock("kmsKmapsCategory.fdId=:docCategoryId");
		hqlInfo.setParameter("docCategoryId", docCategoryId);
		List<Object> templateList = kmsKmapsCategoryService.findValue(hqlInfo);
		if (!templateList.isEmpty()) {
			authFlag = true;
		}
		// The caller always receives a one-element list holding a map with the single key
		// authFlag.
		map.put("authFlag", authFlag);
		rtnList.add(map);
		return rtnList;
	}
}
