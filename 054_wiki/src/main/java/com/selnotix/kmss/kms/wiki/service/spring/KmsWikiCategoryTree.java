/*
 * Builds category trees from knowledge categories rather than from wiki-specific ones. getDataList
 * returns one level of nodes below the categoryId parameter, or the roots, narrowed by the user's
 * auth area when areas are enabled and by template types 2 and 3. getCategoryList, marked for
 * JSONP, returns one level below fdId, or the roots. It keeps only the categories that pass the
 * tree auth check for application "02".
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.common.annotations.HttpJSONP;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeCategoryService;
import com.selnotix.kmss.kms.knowledge.util.KmsKnowledgeConstantUtil;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.category.service.SysCatetoryTreeAuthCheck;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 构建维基分类树
 */
public class KmsWikiCategoryTree implements IXMLDataBean {

	private IKmsKnowledgeCategoryService kmsKnowledgeCategoryService;

	public void setKmsKnowledgeCategoryService(
			IKmsKnowledgeCategoryService kmsKnowledgeCategoryService) {
		this.kmsKnowledgeCategoryService = kmsKnowledgeCategoryService;
	}

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		String orderBy = "kmsKnowledgeCategory.fdOrder";
		String whereBlock = null;

		// 所选的id
		String selectdId = xmlContext.getRequest().getParameter("categoryId");
		if (StringUtil.isNotNull(selectdId)) {
			whereBlock = "kmsKnowledgeCategory.hbmParent.fdId = :hbmParentId";
			hqlInfo.setParameter("hbmParentId", selectdId);
		} else {
			whereBlock = "kmsKnowledgeCategory.hbmParent is null ";
		}
		
		// The area filter applies only when areas are enabled and the current user has an area id.
		// Otherwise categories from all areas are listed.
		if (ISysAuthConstant.IS_AREA_ENABLED) {
			String areaId = UserUtil.getKMSSUser().getAuthAreaId();
			if (StringUtil.isNotNull(areaId)) {
				whereBlock += " and kmsKnowledgeCategory.authArea.fdId=:areaId";
				hqlInfo.setParameter("areaId", areaId);
			}
		}

		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setSelectBlock("kmsKnowledgeCategory.fdName,kmsKnowledgeCategory.fdId");

		// Template types are passed as the comma-separated string "2,3", together with the same
		// hqlInfo and the kmsKnowledgeCategory alias.
		String fdTemplateType = "2,3";
		KmsKnowledgeConstantUtil.buildHqlByTemplateType(fdTemplateType, hqlInfo,"kmsKnowledgeCategory");

		List kmsExpertTypeList = kmsKnowledgeCategoryService.findValue(hqlInfo);

		// Rows are Object[] of fdName and fdId. The value keeps the id object as returned, and
		// every node gets isAutoFetch "true".
		for (int i = 0; i < kmsExpertTypeList.size(); i++) {
			Object[] info = (Object[]) kmsExpertTypeList.get(i);
			HashMap node = new HashMap();
			node.put("text", info[0].toString());
			node.put("value", info[1]);
			node.put("isAutoFetch", "true");
			rtnList.add(node);
		}

		return rtnList;
	}

	@HttpJSONP
	@SuppressWarnings("unchecked")
	public JSON getCategoryList(RequestContext requestInfo) throws Exception {
		String fdId = requestInfo.getRequest().getParameter("fdId");

		List<KmsKnowledgeCategory> list = null;
		// 组织查询信息
		HQLInfo hqlInfo = new HQLInfo();
		SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(
				"02");// 应用编号
		sysCatetoryTreeAuthCheck.setBaseUrl("");// 阅读查看链接
		sysCatetoryTreeAuthCheck
				.setFilterUrl("/kms/knowledge/kms_knowledge_category/kmsKnowledgeCategory.do");// 过滤查看链接，根据分类控制过滤

		String whereBlock = "";
		// Both branches order by fdOrder and differ only in the parent condition. A non-empty fdId
		// lists its direct children, and an empty one lists the roots.
		hqlInfo.setOrderBy("fdOrder");
		if (StringUtil.isNotNull(fdId)) {
			whereBlock = "hbmParent.fdId=:hbmParentId";
			hqlInfo.setParameter("hbmParentId", fdId);
			hqlInfo.setWhereBlock(whereBlock);
			list = kmsKnowledgeCategoryService.findList(hqlInfo);
		} else {
			whereBlock = "hbmParent is null";
			hqlInfo.setWhereBlock(whereBlock);
			list = kmsKnowledgeCategoryService.findList(hqlInfo);
		}

		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();

		for (KmsKnowledgeCategory temp : list) {
			// checkAuth runs once per category, and its two flags are read right after it, so the
			// call and the test must stay paired for each item. A category is added only when both
			// its info and its value may be shown.
			sysCatetoryTreeAuthCheck.checkAuth(temp.getFdId());

			if (sysCatetoryTreeAuthCheck.isShowInfo()
					&& sysCatetoryTreeAuthCheck.isShowValue()) {

				jsonObject.put("fdId", temp.getFdId());
				jsonObject.put("fdName", temp.getFdName());

				jsonArray.add(jsonObject);
			}
		}

		return jsonArray;
	}
}
