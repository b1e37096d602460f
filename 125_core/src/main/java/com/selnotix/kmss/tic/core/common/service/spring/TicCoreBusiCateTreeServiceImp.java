/*
 * Feeds a category tree one level at a time. Each call returns the categories directly under the
 * requested parent, or the top-level ones when no parent is given, optionally narrowed to an
 * application type and a run environment. Each result is flattened to a map whose text is the
 * category name and whose value is its id.
 */
package com.selnotix.kmss.tic.core.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.tic.core.common.model.TicCoreBusiCate;
import com.selnotix.kmss.tic.core.common.service.ITicCoreBusiCateService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicCoreBusiCateTreeServiceImp implements IXMLDataBean {

	/**
	 * Injected through the setter and used only for the findList query below.
	 */
	private ITicCoreBusiCateService ticCoreBusiCateService;

	public ITicCoreBusiCateService getTicCoreBusiCateService() {
		return ticCoreBusiCateService;
	}

	public void setTicCoreBusiCateService(
			ITicCoreBusiCateService ticCoreBusiCateService) {
		this.ticCoreBusiCateService = ticCoreBusiCateService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		// 当前节点结点
		String parentId = requestInfo.getParameter("parentId");
		// 是否选中业务分类
		requestInfo.getParameter("flag");
		// 应用类型
		String fdAppType = requestInfo.getParameter("fdAppType");
		// 运行环境ID
		String fdEnviromentId = requestInfo.getParameter("fdEnviromentId");
		HQLInfo hqlInfo = new HQLInfo();
		// Without parentId the query returns top-level categories, meaning those with no parent.
		if (StringUtil.isNull(parentId)) {
			hqlInfo.setWhereBlock("ticCoreBusiCate.hbmParent is null");
		} else {
			hqlInfo.setWhereBlock("ticCoreBusiCate.hbmParent.fdId=:parentId");
			hqlInfo.setParameter("parentId", parentId);
		}

		// 筛选应用类型的业务分类树
		if (StringUtil.isNotNull(fdAppType)) {
			// Each optional filter is appended with and, so the filters combine; with no parent,
			// fdAppType set to a and no environment, the clause becomes hbmParent is null and
			// fdAppType=:fdAppType bound to a.
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
					+ " and ticCoreBusiCate.fdAppType=:fdAppType");
			hqlInfo.setParameter("fdAppType", fdAppType);
		}

		if (StringUtil.isNotNull(fdEnviromentId)) {
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
					+ " and ticCoreBusiCate.fdEnviromentId=:fdEnviromentId");
			hqlInfo.setParameter("fdEnviromentId", fdEnviromentId);
		}

		if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
			List result = ticCoreBusiCateService.findList(hqlInfo);
			List rtnValue = new ArrayList();
			for (int i = 0; i < result.size(); i++) {
				TicCoreBusiCate ticCoreBusiCate = (TicCoreBusiCate) result
						.get(i);
				// One map per category, in the order findList returns them.
				Map node = new HashMap();
				node.put("text", ticCoreBusiCate.getFdName());
				node.put("value", ticCoreBusiCate.getFdId());
				rtnValue.add(node);
			}
			return rtnValue;
		}

		return null;
	}
}
