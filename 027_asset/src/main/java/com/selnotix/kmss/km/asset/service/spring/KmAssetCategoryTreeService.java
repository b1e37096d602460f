/*
 * Builds one level of the asset category tree for a client tree widget. With no parentId it lists
 * root categories of the asset category model; otherwise it lists the direct children of that
 * parent. Each category becomes a map holding its name as text and its id as value.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmAssetCategoryTreeService implements IXMLDataBean {
	/**
	 * Category service that runs the query; it must be injected through the setter before
	 * getDataList is called.
	 */
	private ISysCategoryMainService sysCategoryMainService;

	public ISysCategoryMainService getSysCategoryMainService() {
		return sysCategoryMainService;
	}

	public void setSysCategoryMainService(
			ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String parentId = requestInfo.getParameter("parentId");
		List rtnValue = new ArrayList();

		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = null;
		try {
			List result = null;
			Map node = null;
			SysCategoryMain sysCategoryMain = null;
			whereBlock = "sysCategoryMain.fdModelName='com.selnotix.kmss.km.asset.model.KmAssetCategory' and ";
			// A blank parentId selects root categories, those with no parent. Otherwise the id is
			// trimmed and bound as a parameter.
			if (StringUtil.isNull(parentId)) {
				hqlInfo.setWhereBlock(whereBlock
						+ "sysCategoryMain.hbmParent=null");
			} else {
				hqlInfo.setWhereBlock(whereBlock
						+ "sysCategoryMain.hbmParent.fdId=:parentId");
				hqlInfo.setParameter("parentId", parentId.trim());
			}

			result = sysCategoryMainService.findList(hqlInfo);

			for (int i = 0; i < result.size(); i++) {
				sysCategoryMain = (SysCategoryMain) result.get(i);
				node = new HashMap();
				node.put("text", sysCategoryMain.getFdName());
				node.put("value", sysCategoryMain.getFdId());
				// Each node carries autoFetch set to "0" next to its text and value.
				node.put("autoFetch", "0");
				rtnValue.add(node);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and then rethrown, so callers still see the failure.
			throw e;
		}
		return rtnValue;
	}

}
