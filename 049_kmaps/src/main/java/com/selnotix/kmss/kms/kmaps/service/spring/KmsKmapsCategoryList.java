/*
 * Lists knowledge-map categories as JSON objects carrying fdName and fdId, ordered by fdOrder.
 * With type=all the query is restricted by the SYS_READER auth check. A non-empty fdId parameter
 * returns an empty array before any query runs.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsCategory;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 前台知识地图分类列表service
 */
public class KmsKmapsCategoryList implements IXMLDataBean {

	private IKmsKmapsCategoryService kmsKmapsCategoryService;

	@SuppressWarnings("unchecked")
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		JSONArray jsonArray = new JSONArray();
		// One JSONObject is created before the loop and refilled for every category, with fdName
		// and fdId overwritten each time.
		JSONObject jsonObject = new JSONObject();
		String whereBlock = "";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		String type = requestInfo.getParameter("type");
		if(StringUtil.isNotNull(type) && "all".equals(type))		//判断是否查询所有有权限的分类
			hqlInfo.setAuthCheckType("SYS_READER");
		String fdId = requestInfo.getParameter("fdId");
		if(StringUtil.isNotNull(fdId))
			return jsonArray;
		hqlInfo.setOrderBy("kmsKmapsCategory.fdOrder");
		List<KmsKmapsCategory> categoryList = kmsKmapsCategoryService.findList(hqlInfo);
		// A null or empty category list returns the empty array.
		if(categoryList == null || categoryList.isEmpty() || categoryList.size() < 1)
			return jsonArray;
		for(int i = 0 ; i < categoryList.size() ; i++){
			KmsKmapsCategory kmsKmapsCategory = categoryList.get(i);
			jsonObject.put("fdName", kmsKmapsCategory.getFdName());
			jsonObject.put("fdId", kmsKmapsCategory.getFdId());
			jsonArray.add(jsonObject);
		}
		return jsonArray;
	}
	
	public void setKmsKmapsCategoryService(
			IKmsKmapsCategoryService kmsKmapsCategoryService) {
		this.kmsKmapsCategoryService = kmsKmapsCategoryService;
	}

}
