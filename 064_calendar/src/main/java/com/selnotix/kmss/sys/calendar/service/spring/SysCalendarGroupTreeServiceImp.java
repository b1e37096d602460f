/*
 * Supplies tree nodes for the share groups created by the current user, newest first. getDataList
 * queries the injected share-group service with the user's id bound as a named parameter. Each
 * group becomes a map with its name as text, its id as value, and isAutoFetch set to false.
 */
package com.selnotix.kmss.sys.calendar.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.calendar.model.SysCalendarShareGroup;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarShareGroupService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysCalendarGroupTreeServiceImp implements IXMLDataBean {

	protected ISysCalendarShareGroupService sysCalendarShareGroupService = null;
	public void setSysCalendarShareGroupService(
			ISysCalendarShareGroupService sysCalendarShareGroupService) {
		this.sysCalendarShareGroupService = sysCalendarShareGroupService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String fdCreatorId = UserUtil.getUser().getFdId();
		List<Map> rtnList = new ArrayList<Map>();
		// A null or empty user id skips the query and yields an empty list.
		if (StringUtil.isNotNull(fdCreatorId)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("sysCalendarShareGroup.docCreator.fdId = :fdCreatorId");
			hqlInfo.setParameter("fdCreatorId", fdCreatorId);
			// Ordering by docCreateTime descending puts the most recently created group first.
			hqlInfo.setOrderBy("sysCalendarShareGroup.docCreateTime desc");
			List<SysCalendarShareGroup> list = sysCalendarShareGroupService
					.findList(hqlInfo);
			// A null or empty result also leaves the returned list empty.
			if (list != null && !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					SysCalendarShareGroup shareGroup = list.get(i);
					String text = shareGroup.getFdName();
					String value = shareGroup.getFdId();
					Map<String, String> node = new HashMap<String, String>();
					node.put("text", text);
					node.put("value", value);
					node.put("isAutoFetch", "false");
					rtnList.add(node);
				}
			}
		}
		return rtnList;
	}
}
