/*
 * Lists log context modules as flat data nodes. getDataList selects name and id pairs and turns
 * each into a node with text, value and isAutoFetch "false".
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.log.service.IKmsLogContextModuleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsLogContextModuleTree implements IXMLDataBean{
	/**
	 * Injected by setter; getDataList needs it set before use.
	 */
	private IKmsLogContextModuleService kmsLogContextModuleService;

	public void setKmsLogContextModuleService(
			IKmsLogContextModuleService kmsLogContextModuleService) {
		this.kmsLogContextModuleService = kmsLogContextModuleService;
	}

	@Override
	public List<Map<String, String>> getDataList(
			RequestContext requestInfo) throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = null;

		String type = requestInfo.getParameter("type");
		// Only type "doc" adds a condition, limiting rows to the knowledge base document model;
		// for any other type the where block stays null.
		if("doc".equals(type)){
			whereBlock = "modelName=:modelName";
			hqlInfo.setParameter("modelName", "com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc");
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setSelectBlock("fdName,fdId");
		List kmsLogContextModuleList = kmsLogContextModuleService.findValue(hqlInfo);
		for (int i = 0; i < kmsLogContextModuleList.size(); i++) {
			// Index 0 is fdName and index 1 is fdId, following the select block.
			Object[] info = (Object[]) kmsLogContextModuleList.get(i);
			HashMap node = new HashMap();
			node.put("text", info[0].toString());
			node.put("value", info[1]);
			node.put("isAutoFetch", "false");
			rtnList.add(node);
		}
		return rtnList;
	}

}
