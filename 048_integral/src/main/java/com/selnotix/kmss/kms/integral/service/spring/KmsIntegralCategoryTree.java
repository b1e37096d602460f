/*
 * Feeds a category tree with text/value nodes. It returns the direct children of the category
 * given as docCategoryId, or the root categories when that parameter is absent.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsIntegralCategoryTree implements IXMLDataBean {
	private IKmsIntegralCategoryService kmsIntegralCategoryService;
	public void setKmsIntegralCategoryService(
			IKmsIntegralCategoryService kmsIntegralCategoryService) {
		this.kmsIntegralCategoryService = kmsIntegralCategoryService;
	}

	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = null;
		String docCategoryId = requestInfo.getParameter("docCategoryId");
		// With an id, only categories whose parent is that id match; otherwise only categories
		// with no parent match.
		if (StringUtil.isNotNull(docCategoryId)) {
			whereBlock = "kmsIntegralCategory.fdParent = :hbmParentId";
			hqlInfo.setParameter("hbmParentId", docCategoryId);
		} else {
			whereBlock = "kmsIntegralCategory.fdParent is null ";
		}
		hqlInfo.setWhereBlock(whereBlock);
		// Name comes first and id second, so below info[0] is the label and info[1] is the value.
		hqlInfo.setSelectBlock("kmsIntegralCategory.fdName,kmsIntegralCategory.fdId");
		List kmsIntegralCategoryList = kmsIntegralCategoryService
				.findValue(hqlInfo);
		for (int i = 0; i < kmsIntegralCategoryList.size(); i++) {
			Object[] info = (Object[]) kmsIntegralCategoryList.get(i);
			HashMap node = new HashMap();
			// toString is called on the name, so a row with a null name throws here.
			node.put("text", info[0].toString());
			// The id is stored as the query returned it, not converted to a String.
			node.put("value", info[1]);
			node.put("isAutoFetch", "true");
			rtnList.add(node);

		}
		return rtnList;
	}

}
