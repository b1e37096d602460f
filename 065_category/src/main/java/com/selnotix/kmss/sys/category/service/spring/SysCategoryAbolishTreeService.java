/*
 * Serves filing-category tree nodes one level per request. With no fdId it lists the root nodes of
 * the model named by fdModelName; otherwise it lists the direct children of node fdId. Both
 * branches select name and id ordered by fdOrder through the injected filing service. Each row
 * becomes a map with text, value and, for template nodes, isAutoFetch set to "0". The service must
 * be injected through the setter before getDataList runs.
 */
package com.selnotix.kmss.sys.category.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.category.service.ISysCategoryFilingService;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文档归档树
 */
public class SysCategoryAbolishTreeService implements IXMLDataBean {
	/**
	 * Injected filing service; getDataList uses it for every query and for the template-node test.
	 */
	private ISysCategoryFilingService sysCategoryFilingService;
    public ISysCategoryFilingService getSysCategoryFilingService() {
		return sysCategoryFilingService;
	}

	public void setSysCategoryFilingService(
			ISysCategoryFilingService sysCategoryFilingService) {
		this.sysCategoryFilingService = sysCategoryFilingService;
	}

	@SuppressWarnings("unchecked")
	@Override
    public List getDataList(RequestContext requestInfo) throws Exception {
		String docCategoryId = requestInfo
				.getParameter("fdId");
		String fdModelName = requestInfo.getParameter("fdModelName");
		String whereBlock = "";

		// 创建返回的对象
		List rtnList = new ArrayList();
		List dataList = new ArrayList();
		Page page = new Page();

		HQLInfo hqlInfo = new HQLInfo();
		// A null or empty fdId selects the root level, and only this branch filters on
		// fdModelName.
		if (!StringUtil.isNotNull(docCategoryId)) {
			// 取模块分类最顶层的信息
			whereBlock = " sysCategoryFiling.hbmParent.fdId = null and sysCategoryFiling.fdModelName=:fdModelName";
			hqlInfo.setParameter("fdModelName", fdModelName);
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setOrderBy("sysCategoryFiling.fdOrder");
			hqlInfo.setSelectBlock("sysCategoryFiling.fdName,sysCategoryFiling.fdId");
			dataList = sysCategoryFilingService.findValue(hqlInfo);
			for (int i = 0; i < dataList.size(); i++) {
				Object[] info = (Object[]) dataList.get(i);
				Map node = new HashMap();
				node.put("text", info[0]);
				node.put("value", info[1]);
				// Only nodes the service reports as template nodes carry isAutoFetch; for other
				// nodes the key is absent.
				if (sysCategoryFilingService.isTemplateNode(info[1].toString())) {
					node.put("isAutoFetch", "0");
				}

				rtnList.add(node);
			}
		} else {
			// 取模块分类下级信息
			whereBlock = " sysCategoryFiling.hbmParent.fdId=:hbmParentFdId ";
			hqlInfo.setParameter("hbmParentFdId", docCategoryId);
			hqlInfo.setWhereBlock(whereBlock);
			// findPage serves only to test for children. The same HQLInfo, still holding the
			// parent condition and parameter, is then reused for findValue with ordering and a
			// narrowed select.
			page = sysCategoryFilingService.findPage(hqlInfo);
			// 判断是否有下级
			if (page.getList().isEmpty()) {
				return rtnList;
			}
			hqlInfo.setOrderBy("sysCategoryFiling.fdOrder");
			hqlInfo.setSelectBlock("sysCategoryFiling.fdName,sysCategoryFiling.fdId");
			dataList = sysCategoryFilingService.findValue(hqlInfo);
			for (int i = 0; i < dataList.size(); i++) {
				Object[] info = (Object[]) dataList.get(i);
				Map node = new HashMap();
				node.put("text", info[0]);
				node.put("value", info[1]);
				if (sysCategoryFilingService.isTemplateNode(info[1].toString())) {
					node.put("isAutoFetch", "0");
				}
				rtnList.add(node);
			}
		}
		return rtnList;
    }
    
}
