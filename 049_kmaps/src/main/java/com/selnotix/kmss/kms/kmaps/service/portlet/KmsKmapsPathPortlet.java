/*
 * Returns data for one kmaps category. Given an fdCategoryId parameter, it returns a one-element
 * JSON array holding the category's name and a link to kmap.jsp for that id; without that
 * parameter, it returns an empty array.
 */
package com.selnotix.kmss.kms.kmaps.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsCategory;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsKmapsPathPortlet implements IXMLDataBean {

	private IKmsKmapsCategoryService kmsKmapsCategoryService;

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String templateId = requestInfo.getParameter("fdCategoryId");
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		// When StringUtil.isNotNull rejects the id, no lookup happens and the array stays empty.
		if (StringUtil.isNotNull(templateId)) {
			KmsKmapsCategory kmsKmapsCategory = (KmsKmapsCategory) kmsKmapsCategoryService
					.findByPrimaryKey(templateId);
			jsonObject.put("fdName", kmsKmapsCategory.getFdName());
			// E.g. context "/app" and id "abc" give
			// "/app/kms/home/tmp/kmap/kmap.jsp?fdCategoryId=abc".
			jsonObject.put("fdUrl", requestInfo.getContextPath()
					+ "/kms/home/tmp/kmap/kmap.jsp" + "?fdCategoryId="
					+ templateId);
			jsonArray.add(jsonObject);
		}
		return jsonArray;
	}

	public void setKmsKmapsCategoryService(
			IKmsKmapsCategoryService kmsKmapsCategoryService) {
		this.kmsKmapsCategoryService = kmsKmapsCategoryService;
	}

}
