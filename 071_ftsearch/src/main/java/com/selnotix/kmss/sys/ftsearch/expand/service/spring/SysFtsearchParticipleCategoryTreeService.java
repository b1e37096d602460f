/*
 * Returns one level of the participle category hierarchy at a time. For the parentId request
 * parameter it returns each child category as a map, with text set to its name and value set to
 * its id. With no parentId it returns the root categories, those whose hbmParent is null.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchParticipleCategory;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchParticipleCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysFtsearchParticipleCategoryTreeService
implements IXMLDataBean {

    /**
     * Injected through its setter; getDataList calls it without a null check.
     */
    private ISysFtsearchParticipleCategoryService sysFtsearchParticipleCategoryService;

    public ISysFtsearchParticipleCategoryService getSysFtsearchParticipleCategoryService() {
        return sysFtsearchParticipleCategoryService;
    }

    public void setSysFtsearchParticipleCategoryService(ISysFtsearchParticipleCategoryService sysFtsearchParticipleCategoryService) {
        this.sysFtsearchParticipleCategoryService = sysFtsearchParticipleCategoryService;
    }

    @Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String parentId = requestInfo.getParameter("parentId");
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = null;
		// StringUtil.isNull decides between root and child queries. The parent id is bound as a
		// named parameter rather than concatenated into the HQL.
		if (StringUtil.isNull(parentId)) {
			whereBlock = "sysFtsearchParticipleCategory.hbmParent is null";
		} else {
			whereBlock = "sysFtsearchParticipleCategory.hbmParent.fdId = :hbmParentFdId";
			hqlInfo.setParameter("hbmParentFdId", parentId);
		}
		hqlInfo.setWhereBlock(whereBlock);
		List result = sysFtsearchParticipleCategoryService.findList(hqlInfo);
		List rtnList = new ArrayList();
		// Results keep the order findList returns, since no sorting is applied here.
		for (int i = 0; i < result.size(); i++) {
			SysFtsearchParticipleCategory sysFtsearchParticipleCategory = (SysFtsearchParticipleCategory) result
					.get(i);
			Map node = new HashMap();
			node.put("text", sysFtsearchParticipleCategory.getFdName());
			node.put("value", sysFtsearchParticipleCategory.getFdId());
			rtnList.add(node);
		}
		return rtnList;
	}
	
}
