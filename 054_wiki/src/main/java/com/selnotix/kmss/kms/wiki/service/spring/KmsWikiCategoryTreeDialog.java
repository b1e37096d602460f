/*
 * Serves a category tree picker. getDataList switches on the "type" request parameter to build
 * either root-level or child-level entries from knowledge categories whose fdType is '1'. Both
 * paths share setSearchHqlInfo, which selects name and id ordered by fdOrder and filters by the
 * parent given in "selectId". Root entries come back as maps with "text" and "value", while child
 * entries come back as the raw [name, id] arrays. Any other "type", including none, yields an
 * empty list.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @功能描述 知识分类
 */
public class KmsWikiCategoryTreeDialog implements IXMLDataBean {
	/**
	 * Injected through the setter below and needed before any query runs.
	 */
	private IKmsKnowledgeCategoryService kmsKnowledgeCategoryService;

	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		String type = requestInfo.getParameter("type");
		if ("root".equals(type)) {
			rtnList = getRoot(requestInfo);
		} else if ("child".equals(type)) {
			rtnList = getChild(requestInfo);
		}
		return rtnList;
	}

	private List getRoot(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		String selectId = requestInfo.getRequest().getParameter(
				"selectId");
		HQLInfo hqlInfo = new HQLInfo();
		setSearchHqlInfo(hqlInfo, selectId);
		// Each row is an Object[] in select-block order, so info[0] is fdName and info[1] is fdId.
		List list = kmsKnowledgeCategoryService.findValue(hqlInfo);
		for (int i = 0; i < list.size(); i++) {
			Object[] info = (Object[]) list.get(i);
			HashMap node = new HashMap();
			node.put("text", info[0].toString());
			node.put("value", info[1]);
			rtnList.add(node);
		}
		return rtnList;
	}

	private List getChild(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		String selectId = requestInfo.getRequest().getParameter(
				"selectId");
		HQLInfo hqlInfo = new HQLInfo();
		setSearchHqlInfo(hqlInfo, selectId);
		// Child lookups also ask for distinct rows via distinct type 1, which the root lookup does
		// not set.
		hqlInfo.setDistinctType(1);
		List list = kmsKnowledgeCategoryService.findValue(hqlInfo);
		if (!list.isEmpty() && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Object[] info = (Object[]) list.get(i);
				rtnList.add(info);
			}
			return rtnList;
		}
		return rtnList;
	}

	/**
	 * Always restricts to fdType '1'. A null or empty selectId limits the query to categories with
	 * no parent and binds no parameter; otherwise only direct children of selectId match.
	 */
	private void setSearchHqlInfo(HQLInfo hqlInfo, String selectId) {
		String where = "kmsKnowledgeCategory.fdType='1'";
		if (StringUtil.isNull(selectId)) {
			where += " and kmsKnowledgeCategory.hbmParent is null";
		} else {
			where += " and kmsKnowledgeCategory.hbmParent.fdId = :hbmParentId";
			hqlInfo.setParameter("hbmParentId", selectId);
		}
		hqlInfo.setWhereBlock(where);
		hqlInfo
				.setSelectBlock("kmsKnowledgeCategory.fdName,kmsKnowledgeCategory.fdId");
		hqlInfo.setOrderBy("kmsKnowledgeCategory.fdOrder");
	}

	public void setKmsKnowledgeCategoryService(
			IKmsKnowledgeCategoryService kmsKnowledgeCategoryService) {
		this.kmsKnowledgeCategoryService = kmsKnowledgeCategoryService;
	}
}
