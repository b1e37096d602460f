/*
 * Answers a uniqueness check for category names. It counts categories whose name equals the
 * trimmed fdName, leaving out the record fdId when one is given. A count above zero yields one
 * node with isDuplicate true; no match, or a blank fdName, yields an empty list.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.authorization.service.ISysAuthCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysAuthCategoryServiceImp extends BaseServiceImp
		implements
			ISysAuthCategoryService, IXMLDataBean {

	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<>();
		String fdId = requestInfo.getParameter("fdId");
		String fdName = requestInfo.getParameter("fdName");
		if (StringUtil.isNotNull(fdName)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("count(*)");
			String where = "sysAuthCategory.fdName = :fdName";
			hqlInfo.setParameter("fdName", fdName.trim());
			if (StringUtil.isNotNull(fdId)) {
				where += " and sysAuthCategory.fdId != :fdId";
				hqlInfo.setParameter("fdId", fdId);
			}
			hqlInfo.setWhereBlock(where);

			List<?> result = findValue(hqlInfo);
			if (!result.isEmpty()) {
				// The single count row is unboxed here; for example, one other category already
				// named "X" gives n = 1 and a duplicate flag.
				long n = (Long) result.get(0);
				if (n > 0) {
					Map<String, String> node = new HashMap<>();
					node.put("isDuplicate", "true");
					rtnList.add(node);
				}
			}
		}
		return rtnList;
	}
}
