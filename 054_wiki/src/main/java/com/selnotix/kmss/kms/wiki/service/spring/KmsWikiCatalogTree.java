/*
 * Supplies tree nodes for wiki categories in two modes, chosen by the fdCatalogId request
 * parameter. With no fdCatalogId, getDataList calls getCatalogList, which queries root entries of
 * type 0. With a fdCatalogId, it calls getCategoryList, which returns every entry of type 1. Both
 * helpers turn each (fdName, fdId) row into a map with text, value and an href to the listChildren
 * action, built from the request's context path.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsWikiCatalogTree implements IXMLDataBean {

	private IKmsWikiCategoryService kmsWikiCategoryService;
	public void setKmsWikiCategoryService(
			IKmsWikiCategoryService kmsWikiCategoryService) {
		this.kmsWikiCategoryService = kmsWikiCategoryService;
	}


	/**
	 * Returns the list the chosen helper filled in place, which is empty when its query finds
	 * nothing.
	 */
	public List<Map<String,String>> getDataList(RequestContext requestContext) throws Exception {
		List<Map<String,String>> rtnList = new ArrayList<>();

		String fdCatalogId = requestContext.getParameter("fdCatalogId");

			if (StringUtil.isNull(fdCatalogId)) {// 目录树
				getCatalogList(requestContext, rtnList);
			} else {// 分类树
				getCategoryList(requestContext, rtnList);
			}

		return rtnList;
	}

	private void getCatalogList(RequestContext requestContext, List<Map<String,String>>rtnList) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String fdCatalogId  = requestContext.getParameter("fdCatalogId");
		String whereBlock = "kmsWikiCategory.fdType=:fdType";
		// The type is bound as a string, in the same form as the quoted '1' that getCategoryList
		// uses for type 1.
		hqlInfo.setParameter("fdType",String.valueOf(0));

		if (StringUtil.isNull(fdCatalogId)) {
			whereBlock += " and kmsWikiCategory.hbmParent is null";
		} else {
			whereBlock += " and kmsWikiCategory.hbmParent.fdId = :fdCatalogId";
			hqlInfo.setParameter("fdCatalogId",fdCatalogId);
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("kmsWikiCategory.fdOrder");

		hqlInfo.setSelectBlock("kmsWikiCategory.fdName,kmsWikiCategory.fdId");

		List<Object> catalogList = this.kmsWikiCategoryService.findValue(hqlInfo);
		if(catalogList != null) {
            for (int i = 0; i < catalogList.size(); i++) {
                // Each row follows the order of the select block, so index 0 is fdName and index 1
                // is fdId. For an id "c7", the href ends in catalog=true&parentId=c7.
                Object[] info = (Object[]) catalogList.get(i);
                Map<String,String> catalogNode = new HashMap<>();
                catalogNode.put("text", info[0].toString());
                catalogNode.put("value", info[1].toString());
                catalogNode.put("href", requestContext.getRequest().getContextPath()
                        + "/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=listChildren&s_target=viewFrame&catalog=true&parentId="
                        + info[1].toString());
                rtnList.add(catalogNode);
            }
        }
	}

	private void getCategoryList(RequestContext requestContext, List<Map<String, String>> rtnList) throws Exception {
		String fdCatalogId = requestContext.getParameter("fdCatalogId");

		// There is no parent filter here, so every type-1 entry comes back as one flat list
		// ordered by fdOrder, whatever catalog was asked for.
		String categoryWhere = "kmsWikiCategory.fdType='1'";

		List<Object> categoryList = kmsWikiCategoryService.findValue(
				"kmsWikiCategory.fdName,kmsWikiCategory.fdId", categoryWhere,
				"kmsWikiCategory.fdOrder");
		if(categoryList != null) {
			for (int i = 0; i < categoryList.size(); i++) {
				Object[] info = (Object[]) categoryList.get(i);
				Map<String, String> categoryNode = new HashMap<>();
				categoryNode.put("text", info[0].toString());
				categoryNode.put("value", info[1].toString());
				// The href carries both the row id as parentId and the requested fdCatalogId, e.g.
				// parentId=c9&fdCatalogId=c7. These nodes also get isAutoFetch "false", a key the
				// catalog nodes do not carry.
				categoryNode.put("href", requestContext.getRequest()
						.getContextPath()
						+ "/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=listChildren&s_target=viewFrame&category=true&parentId="
						+ info[1].toString() + "&fdCatalogId=" + fdCatalogId);
				categoryNode.put("isAutoFetch", "false");
				rtnList.add(categoryNode);
			}
		}
	}
}
