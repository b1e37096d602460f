/*
 * Answers a name-uniqueness check for wiki categories. getDataList wraps the string from
 * checkBookName in a single map under fdCheck and returns it as a one-element list.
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

public class KmsWikiCategoryCheckService implements IXMLDataBean{

	private IKmsWikiCategoryService kmsWikiCategoryService;

	public void setKmsWikiCategoryService(IKmsWikiCategoryService kmsWikiCategoryService) {
		this.kmsWikiCategoryService = kmsWikiCategoryService;
	}

	public List getDataList(RequestContext xmlContext) throws Exception {
		xmlContext.getRequest().getParameter("type");
		String fdCheck = "";
		List list = new ArrayList();

		// 检查名称是否重复
		 fdCheck = checkBookName(xmlContext);

		HashMap node = new HashMap();
		node.put("fdCheck", fdCheck);

		list.add(node);
		return list;

	}

	/**
	 * Looks for another category, with a different fdId, that carries the same fdName under the
	 * same parent, or among the roots when parentId is empty. Returns "true" when none exists. Any
	 * match swaps in the other marker string set below, so anything but "true" means a clash was
	 * found.
	 */
	public String checkBookName(RequestContext xmlContext)throws Exception{

		String fdName = xmlContext.getRequest().getParameter("fdName");
		String fdId   = xmlContext.getRequest().getParameter("fdId");
		String parentId   = xmlContext.getRequest().getParameter("parentId");
		String fdCheck = "true";
		    HQLInfo hqlInfo = new HQLInfo();
			String whereBlock = "kmsWikiCategory.fdName=:fdName and kmsWikiCategory.fdId !=:fdId";
			hqlInfo.setParameter("fdName", fdName);
			hqlInfo.setParameter("fdId", fdId);
			// Names only need to be unique among siblings, so an empty parentId compares against
			// the roots alone.
			if(StringUtil.isNotNull(parentId))
			{
				whereBlock+=" and kmsWikiCategory.hbmParent.fdId = :parentId";
				hqlInfo.setParameter("parentId", parentId);
			}
			else
			{
				whereBlock+=" and kmsWikiCategory.hbmParent is null";
			}
			hqlInfo.setWhereBlock(whereBlock);
			List Listcate = kmsWikiCategoryService.findList(hqlInfo);
			if(Listcate.size()>0)
				fdCheck = "fasle";				
	   return fdCheck;
		
	}

}
