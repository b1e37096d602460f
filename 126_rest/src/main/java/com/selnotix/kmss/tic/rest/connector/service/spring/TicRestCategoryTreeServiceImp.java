/*
 * Supplies a tree widget with one level of categories at a time. getDataList reads parentId from
 * the request, queries the categories through the injected category service, and turns each one
 * into a text/value node.
 */
package com.selnotix.kmss.tic.rest.connector.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.tic.rest.connector.model.TicRestCategory;
import com.selnotix.kmss.tic.rest.connector.service.ITicRestCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据接入分类
 *
 */
public class TicRestCategoryTreeServiceImp implements IXMLDataBean {

	/**
	 * Must be injected through the setter before getDataList runs, because every query goes
	 * through it.
	 */
	private ITicRestCategoryService ticRestCategoryService;
	
	public ITicRestCategoryService getTicRestCategoryService() {
		return ticRestCategoryService;
	}
	
	public void setTicRestCategoryService(
			ITicRestCategoryService ticRestCategoryService) {
		this.ticRestCategoryService = ticRestCategoryService;
	}
	
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String parentId = requestInfo.getParameter("parentId");
		requestInfo.getParameter("flag");
		HQLInfo hqlInfo = new HQLInfo();
		// A missing or empty parentId selects only the top-level categories, which have no parent.
		// Otherwise only the direct children of that id are matched, so each deeper level of the
		// tree needs another call with that node's value as its parentId.
		if(StringUtil.isNull(parentId)) {
			hqlInfo.setWhereBlock("ticRestCategory.hbmParent is null");
		} else {
			hqlInfo.setWhereBlock("ticRestCategory.hbmParent.fdId=:parentId");
			hqlInfo.setParameter("parentId", parentId);
		}
		if(StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
			List result = ticRestCategoryService.findList(hqlInfo);
			List rtnValue = new ArrayList();
			for (int i = 0; i < result.size(); i++) {
				TicRestCategory ticRestCategory = (TicRestCategory) result.get(i);
				// 树节点：text 为名称，value 为 id
				Map node = new HashMap();
				node.put("text", ticRestCategory.getFdName());
				node.put("value", ticRestCategory.getFdId());
				rtnValue.add(node);
			}
			return rtnValue;
		}
		return null;
    }
}
