/*
 * Lists the templates of one category as tree leaves. getDataList needs a categoryId. With one,
 * templates in that category are ordered by fdOrder and filtered by a permission type chosen from
 * checkAuth. Each template becomes a map with value, text, nodeType "TEMPLATE" and isAutoFetch
 * "0". Without a categoryId no query runs and an empty list is returned.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMainTemp;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainTempService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmPindagateMainTempTreeService implements IXMLDataBean {

	private IKmPindagateMainTempService kmPindagateMainTempService;

	public void setKmPindagateMainTempService(
			IKmPindagateMainTempService kmPindagateMainTempService) {
		this.kmPindagateMainTempService = kmPindagateMainTempService;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		String categoryId = requestInfo.getParameter("categoryId");
		requestInfo.getParameter("getType");

		String authType = requestInfo.getParameter("checkAuth");

		List rtnList = new ArrayList();
		String whereBlock = "";
		if (StringUtil.isNotNull(categoryId)) {
			HQLInfo info = new HQLInfo();
			whereBlock = "kmPindagateMainTemp.docCategory.fdId=:categoryId";
			info.setParameter("categoryId", categoryId);
			info.setWhereBlock(whereBlock);
			// No sort direction is given, so the query's default ascending order applies.
			info.setOrderBy("kmPindagateMainTemp.fdOrder");
			// A checkAuth of "editor" in any letter case asks for SYS_EDITOR. "reader", a missing
			// value, or anything else falls back to SYS_READER.
			if ("reader".equalsIgnoreCase(authType)) {
				info.setAuthCheckType("SYS_READER");
			} else if ("editor".equalsIgnoreCase(authType)) {
				info.setAuthCheckType("SYS_EDITOR");
			} else {
				info.setAuthCheckType("SYS_READER");
			}
			List kmPindagateMainTempList = kmPindagateMainTempService
					.findList(info);
			KmPindagateMainTemp kmPindagateMainTemp = null;
			for (int i = 0; i < kmPindagateMainTempList.size(); i++) {
				kmPindagateMainTemp = (KmPindagateMainTemp) kmPindagateMainTempList
						.get(i);
				Map node = new HashMap();
				node.put("value", kmPindagateMainTemp.getFdId());
				node.put("text", kmPindagateMainTemp.getDocSubject());
				// Every node is marked TEMPLATE because only templates are returned here, never
				// subcategories.
				node.put("nodeType", "TEMPLATE");
				node.put("isAutoFetch", "0");
				rtnList.add(node);
			}

			return rtnList;
		}

		return rtnList;
	}
}
