/*
 * Builds the tag list behind a selection tree. getDataList reads the request's type, category,
 * excluded ids and keyword, and turns them into an HQL where block with named parameters. It runs
 * the query through the injected tag service under a reader permission check and turns each
 * returned row into a map.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SysTagTagsTreeServiceImp implements IXMLDataBean {
	/**
	 * 标签业务对象
	 */
	private ISysTagTagsService sysTagTagsService;

	@Override
    public List getDataList(RequestContext requestInfo) throws Exception {
		String type = requestInfo.getParameter("type");
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		String fdMergerTagsIds = requestInfo.getParameter("mergerTagsIds");
		String fdKeyword = requestInfo.getParameter("key");
		// Wrapping the keyword in % makes the LIKE below a substring match, so "ab" becomes
		// "%ab%".
		if (StringUtil.isNotNull(fdKeyword)) {
			fdKeyword = "%"
					+ fdKeyword + "%";
		}
		HQLInfo hqlInfo = new HQLInfo();
		String selectBlock = "sysTagTags.fdName,sysTagTags.fdId";
		String whereBlock = "";
		if ("merger".equals(type)) {
			whereBlock = "sysTagTags.fdStatus = " + 1
					+ " and sysTagTags.fdMainTagId is null";
			if (StringUtil.isNotNull(fdMergerTagsIds)) {
				StringBuilder idParams = new StringBuilder();
				int idCount = 0;
				// Each entry is trimmed and one pair of surrounding single quotes is removed, and
				// blank entries are skipped. For example, "'a', b,,''" binds a and b as
				// :mergerTagId0,:mergerTagId1.
				for (String id : fdMergerTagsIds.split(",")) {
					id = id.trim();
					if (id.length() >= 2 && id.startsWith("'")
							&& id.endsWith("'")) {
						id = id.substring(1, id.length() - 1).trim();
					}
					if (id.length() == 0) {
						continue;
					}
					if (idCount > 0) {
						idParams.append(",");
					}
					String paramName = "mergerTagId" + idCount;
					idParams.append(":").append(paramName);
					hqlInfo.setParameter(paramName, id);
					idCount++;
				}
				// The clause is added only when at least one id survived, since an empty "not
				// in()" list is not valid HQL.
				if (idCount > 0) {
					whereBlock += " and sysTagTags.fdId not in("
							+ idParams + ")";
				}
			}
			// The literal string "null" from the request counts as no category.
			if (StringUtil.isNotNull(fdCategoryId)
					&& !"null".equals(fdCategoryId)) {
				whereBlock += " and sysTagTags.fdCategorys.fdId=:fdCategoryId";
				hqlInfo.setParameter("fdCategoryId", fdCategoryId);
			}
		} else if ("add".equals(type)) {
			// This branch binds a fixed literal category id, not the request's fdCategoryId.
			whereBlock = "sysTagTags.fdCategorys.fdId = :fdCategory and sysTagTags.fdMainTagId is null";
			hqlInfo.setParameter("fdCategory", "15a38f51c4442416006cbac4015835a1");
		} else if ("remove".equals(type)) {
			whereBlock = "sysTagTags.fdCategorys.fdId = :fdCategory";
			hqlInfo.setParameter("fdCategory", fdCategoryId);
		} else {
			// A missing or unknown type gets a where block that is always false, so no rows come
			// back.
			whereBlock = "1=2";
		}
		if (StringUtil.isNotNull(fdKeyword)) {
			whereBlock += " and sysTagTags.fdName like :fdKeyword";
			hqlInfo.setParameter("fdKeyword", fdKeyword);
		}
		hqlInfo.setSelectBlock(selectBlock);
		hqlInfo.setWhereBlock(whereBlock);
		List rtnList = new ArrayList();
		hqlInfo.setOrderBy("sysTagTags.docCreateTime desc");
		hqlInfo.setAuthCheckType("SYS_READER");
		List findValueList = sysTagTagsService.findList(hqlInfo);
		// Each row is an Object[] in select-block order: fdName, then fdId.
		for (int i = 0; i < findValueList.size(); i++) {
			Object[] info = (Object[]) findValueList.get(i);
			HashMap node = new HashMap();
			node.put("name", info[0]);
			node.put("id", info[0]);
			rtnList.add(node);
		}
		return rtnList;
	}

	/**
	 * 标签业务对象
	 * 
	 * @param sysTagTagsService
	 */
	public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
		this.sysTagTagsService = sysTagTagsService;
	}
}
