/*
 * Lists one tree level at a time: the categories under the parentId request parameter, or those
 * with no parent when it is missing. Each result becomes a map with a text and a value entry.
 */
package com.selnotix.kmss.tic.business.connector.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.tic.business.connector.model.TicBusinessCategory;
import com.selnotix.kmss.tic.business.connector.service.ITicBusinessCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicBusinessCategoryTreeServiceImp implements IXMLDataBean {

	/**
	 * Injected through the setter below and must be set before getDataList runs.
	 */
	private ITicBusinessCategoryService ticBusinessCategoryService;

	public ITicBusinessCategoryService getTicBusinessCategoryService() {
		return ticBusinessCategoryService;
	}

	public void setTicBusinessCategoryService(
			ITicBusinessCategoryService ticBusinessCategoryService) {
		this.ticBusinessCategoryService = ticBusinessCategoryService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String parentId = requestInfo.getParameter("parentId");
		requestInfo.getParameter("flag");
		HQLInfo hqlInfo = new HQLInfo();
		// When StringUtil.isNull treats parentId as missing, the query selects categories whose
		// hbmParent is null, which are the top level.
		if (StringUtil.isNull(parentId)) {
			hqlInfo.setWhereBlock("ticBusinessCategory.hbmParent is null");
		} else {
			hqlInfo.setWhereBlock(
					"ticBusinessCategory.hbmParent.fdId=:parentId");
			// The id is bound as a named parameter, so it is never pasted into the HQL text.
			hqlInfo.setParameter("parentId", parentId);
		}
		if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
			List result = ticBusinessCategoryService.findList(hqlInfo);
			List rtnValue = new ArrayList();
			for (int i = 0; i < result.size(); i++) {
				TicBusinessCategory ticBusinessCategory = (TicBusinessCategory) result
						.get(i);
				// Each category becomes one map, with its name under text and its id under value;
				// the list keeps the order findList returned.
				Map node = new HashMap();
				node.put("text", ticBusinessCategory.getFdName());
				node.put("value", ticBusinessCategory.getFdId());
				rtnValue.add(node);
			}
			return rtnValue;
		}
		return null;
	}
}
