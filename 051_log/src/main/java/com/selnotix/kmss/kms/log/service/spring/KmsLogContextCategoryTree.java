/*
 * Supplies one level of the log context category tree as data nodes. getDataList builds an HQL
 * query for the children of the requested category, or for the top level when none is given. The
 * type parameter can narrow it to one module, and only docStatus '30' is kept. Each name/id pair
 * becomes a node.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.log.service.IKmsLogContextCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsLogContextCategoryTree implements IXMLDataBean{
	private IKmsLogContextCategoryService kmsLogContextCategoryService;

	public IKmsLogContextCategoryService getKmsLogContextCategoryService() {
		return kmsLogContextCategoryService;
	}

	public void setKmsLogContextCategoryService(
			IKmsLogContextCategoryService kmsLogContextCategoryService) {
		this.kmsLogContextCategoryService = kmsLogContextCategoryService;
	}

	@Override
	public List<Map<String, String>> getDataList(
			RequestContext requestInfo) throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = null;
		String docCategoryId =requestInfo.getParameter("docCategoryId");
		// A missing or empty docCategoryId selects root categories, those with no parent.
		if(StringUtil.isNotNull(docCategoryId)){
			whereBlock = "kmsLogContextCategory.fdParent = :hbmParentId";
			hqlInfo.setParameter("hbmParentId", docCategoryId);
		}else{
			whereBlock = "kmsLogContextCategory.fdParent is null ";
		}
		
		String type = requestInfo.getParameter("type");
		// Each known type maps to one module's model class; any other type adds no module filter.
		if("doc".equals(type)){
			whereBlock += " and moduleKey=:moduleKey";
			hqlInfo.setParameter("moduleKey", "com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc");
		}else if("ask".equals(type)){
			whereBlock += " and moduleKey=:moduleKey";
			hqlInfo.setParameter("moduleKey", "com.selnotix.kmss.kms.ask.model.KmsAskTopic");
		}else if("kmaps".equals(type)){
			whereBlock += " and moduleKey=:moduleKey";
			hqlInfo.setParameter("moduleKey", "com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain");
		}else if("kmtopic".equals(type)){
			whereBlock += " and moduleKey=:moduleKey";
			hqlInfo.setParameter("moduleKey", "com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicMain");
		}
		// The status filter is appended last so it applies in every branch.
		hqlInfo.setWhereBlock(whereBlock + " and docStatus='30'");
		hqlInfo.setSelectBlock("kmsLogContextCategory.fdName,kmsLogContextCategory.fdId");
		List kmsLogContextCategoryList = kmsLogContextCategoryService.findValue(hqlInfo);
		// Each row is an Object[] in select order: index 0 is the name, index 1 the id.
		for (int i = 0; i < kmsLogContextCategoryList.size(); i++) {
			Object[] info = (Object[]) kmsLogContextCategoryList.get(i);
			HashMap node = new HashMap();
			node.put("text", info[0].toString());
			node.put("value", info[1]);
			// "isAutoFetch" is "true" on every node here, unlike the module tree.
			node.put("isAutoFetch", "true");
			rtnList.add(node);
		}
		return rtnList;
	}

}
