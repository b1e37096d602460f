/*
 * Returns, for a search tree, the raw (fdName, fdId) rows of type-1 wiki categories directly under
 * the fdParentId request parameter, or the root ones when it is empty, ordered by fdOrder.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class KmsWikiCatalogTreeForSearch implements IXMLDataBean {

	private IKmsWikiCategoryService kmsWikiCategoryService;

	@SuppressWarnings("unchecked")
	@Override
	public List<Object> getDataList(RequestContext requestInfo)
			throws Exception {
		String fdParentId=requestInfo.getParameter("fdParentId");
		HQLInfo hqlInfo=new HQLInfo();
		String whereBlock="kmsWikiCategory.fdType=:fdType";
		hqlInfo.setParameter("fdType", String.valueOf(1));
		
		if (StringUtil.isNull(fdParentId)) {
			whereBlock += " and kmsWikiCategory.hbmParent is null";
		} else {
			// The placeholder is named fdCatalogId but is bound from fdParentId, so the name in
			// this string and the key in setParameter must stay the same.
			whereBlock += " and kmsWikiCategory.hbmParent.fdId = :fdCatalogId";
			hqlInfo.setParameter("fdCatalogId",fdParentId);
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("kmsWikiCategory.fdOrder");
		hqlInfo.setSelectBlock("kmsWikiCategory.fdName,kmsWikiCategory.fdId");
		// Rows stay Object[] arrays and are not turned into maps, so the caller reads index 0 as
		// the name and index 1 as the id.
		return this.kmsWikiCategoryService.findValue(hqlInfo);
	}

	public void setKmsWikiCategoryService(
			IKmsWikiCategoryService kmsWikiCategoryService) {
		this.kmsWikiCategoryService = kmsWikiCategoryService;
	}

}
