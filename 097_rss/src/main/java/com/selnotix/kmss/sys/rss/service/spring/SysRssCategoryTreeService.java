/*
 * Builds tree nodes for an XML data request. Each call lists the child categories of the category
 * named by selectdId, or the top-level ones when it is absent, ordered by fdOrder; each is a map
 * with text, value and nodeType. An href parameter adds a link to each category's entry list. A
 * portlet parameter makes category nodes point back to this bean with their own id, and appends
 * the entries filed directly under selectdId as checkable leaves. Both services come in through
 * setters and must be set before getDataList runs.
 */
package com.selnotix.kmss.sys.rss.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.rss.model.SysRssMain;
import com.selnotix.kmss.sys.rss.service.ISysRssCategoryService;
import com.selnotix.kmss.sys.rss.service.ISysRssMainService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * RSS分类树服务类
 *
 */
public class SysRssCategoryTreeService implements IXMLDataBean {

	private ISysRssCategoryService sysRssCategoryService;
	private ISysRssMainService sysRssMainService;

	public void setSysRssCategoryService(
			ISysRssCategoryService sysRssCategoryService) {
		this.sysRssCategoryService = sysRssCategoryService;
	}

	public void setSysRssMainService(ISysRssMainService sysRssMainService) {
		this.sysRssMainService = sysRssMainService;
	}

	/**
	 * Categories are added before entries, so in portlet mode subfolders always precede feeds in
	 * the result.
	 */
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		HQLInfo hqlInfo = new HQLInfo();
		setWhereBlock(requestInfo, hqlInfo);
		hqlInfo.setSelectBlock("sysRssCategory.fdName,sysRssCategory.fdId");
		hqlInfo.setOrderBy("sysRssCategory.fdOrder ");
		// Each row comes back as an Object[] in select-block order: index 0 is the name and index
		// 1 is the id, which loadList relies on.
		List<?> sysRssCategorys = sysRssCategoryService.findValue(hqlInfo);
		boolean isPortlet = StringUtil.isNotNull(requestInfo.getRequest()
				.getParameter("portlet"));
		loadList(rtnList, sysRssCategorys, requestInfo, isPortlet);
		if (isPortlet)
			loadRss(rtnList, requestInfo);
		return rtnList;
	}

	private void setWhereBlock(RequestContext requestInfo, HQLInfo hqlInfo) {
		String selectdId = requestInfo.getRequest().getParameter("selectdId");
		// An empty selectdId means the tree root, so only parentless categories match.
		if (StringUtil.isNull(selectdId)) {
			hqlInfo.setWhereBlock("sysRssCategory.fdParent is null ");
		} else {
			hqlInfo.setWhereBlock("sysRssCategory.fdParent.fdId  = :selectdId");
			hqlInfo.setParameter("selectdId", selectdId);
		}
	}

	private void loadList(List<Map<String, String>> rtnList,
			List<?> sysRssCategorys, RequestContext requestInfo,
			boolean isPortlet) {
		boolean isAddHref = StringUtil.isNotNull(requestInfo.getRequest()
				.getParameter("href"));
		String base = null;
		if (isAddHref) {
			base = requestInfo.getRequest().getContextPath();
		}
		for (Iterator<?> it = sysRssCategorys.iterator(); it.hasNext();) {
			// The array layout follows the select block set in getDataList; changing that select
			// breaks these indexes.
			Object[] info = (Object[]) it.next();
			HashMap<String, String> node = new HashMap<String, String>();
			node.put("text", info[0].toString());
			node.put("value", info[1].toString());
			node.put("nodeType", "CATEGORY");
			// For example, context path "/kms" and id "c1" give
			// "/kms/sys/rss/sys_rss_main/sysRssMain.do?method=list&cateid=c1".
			if (isAddHref) {
				node.put("href", base
						+ "/sys/rss/sys_rss_main/sysRssMain.do?method=list&cateid="
						+ info[1].toString());
			}
			if (isPortlet) {
				node.put("isShowCheckBox", "false");
				// The bean name carries portlet=true and this node's id as selectdId, so a
				// follow-up request for this node through the bean stays in portlet mode and also
				// lists its entries.
				node.put("beanName",
						"sysRssCategoryTreeService&portlet=true&selectdId="
								+ info[1].toString());
			}
			rtnList.add(node);
		}
	}

	private void loadRss(List<Map<String, String>> rtnList,
			RequestContext requestInfo) throws Exception {
		// Uses the same selectdId as the category query, so the entries shown sit at the same
		// level as the listed subcategories.
		String selectdId = requestInfo.getRequest().getParameter("selectdId");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysRssMain.docCategory.fdId = :selectdId");
		hqlInfo.setParameter("selectdId", selectdId);
		// Entries are ordered by fdOrder descending, the reverse of the ascending order used for
		// categories and the list page.
		hqlInfo.setOrderBy("sysRssMain.fdOrder desc");
		List<?> rssList = sysRssMainService.findList(hqlInfo);
		for (Iterator<?> it = rssList.iterator(); it.hasNext();) {
			SysRssMain info = (SysRssMain) it.next();
			HashMap<String, String> node = new HashMap<String, String>();
			node.put("text", info.getDocSubject());
			node.put("value", info.getFdId());
			node.put("isShowCheckBox", "true");
			node.put("isAutoFetch", "false");
			rtnList.add(node);
		}
	}
}
