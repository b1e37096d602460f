/*
 * Supplies the top level of the vote category tree to an XML data bean. It queries root categories
 * through the injected category service and turns each result row into a node map.
 */
package com.selnotix.kmss.km.vote.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.vote.service.IKmVoteCategoryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KmVoteCategoryTreeServiceImp implements IXMLDataBean {

	private IKmVoteCategoryService kmVoteCategoryService;

	public void setKmVoteCategoryService(
			IKmVoteCategoryService kmVoteCategoryService) {
		this.kmVoteCategoryService = kmVoteCategoryService;
	}
	
	protected IBaseService getServiceImp() {
		return kmVoteCategoryService;
	}
	
	public List<?> getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		// Only parentless categories are fetched, ordered by fdOrder. Each row comes back as an
		// Object[] of [name, id], following the select block's column order.
		String whereBlock = "kmVoteCategory.hbmParent is null";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmVoteCategory.fdName,kmVoteCategory.fdId");
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("kmVoteCategory.fdOrder");
		List kmVoreCategorys = kmVoteCategoryService.findValue(hqlInfo);
		for (int i = 0; i < kmVoreCategorys.size(); i++) {
			Object[] info = (Object[]) kmVoreCategorys.get(i);
			HashMap node = new HashMap();
			// info[0], the name, becomes the display text and info[1], the id, becomes the node
			// value.
			node.put("text", info[0].toString());
			node.put("value", info[1]);
			node.put("isAutoFetch", "0");
			rtnList.add(node);
		}
		return rtnList;
	}
}
