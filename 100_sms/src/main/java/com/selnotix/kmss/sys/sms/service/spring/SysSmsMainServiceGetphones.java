/*
 * XML data bean that takes comma-separated person IDs from the request, looks those people up and
 * returns one map. Under fdMobileNo the map holds their mobile numbers joined by semicolons. Under
 * fdNoMobileName it holds the names of the people who have no number.
 */
package com.selnotix.kmss.sys.sms.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysSmsMainServiceGetphones implements IXMLDataBean {
	private ISysOrgPersonService sysOrgPersonService;

	/**
	 * 获取选择人员的手机号码或不含手机号码的人员姓名[数据组装]
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String fdPersonIds = requestInfo.getParameter("fdPersonIds");
		List rtnVal = new ArrayList();
		// Without a fdPersonIds parameter the result is an empty list, not a map with blank
		// values.
		if (StringUtil.isNotNull(fdPersonIds)) {
			// 重新组装为带引号的ID列表，避免请求参数直接拼入查询语句
			StringBuilder ids = new StringBuilder();
			// Each ID is trimmed, loses one pair of surrounding single quotes, gets any inner
			// quotes doubled and is then quoted again; empty entries are dropped. Example: "'a1',
			// b2,," becomes 'a1','b2'.
			for (String id : fdPersonIds.split(",")) {
				id = id.trim();
				if (id.length() > 1 && id.startsWith("'") && id.endsWith("'")) {
					id = id.substring(1, id.length() - 1);
				}
				if (id.length() > 0) {
					if (ids.length() > 0) {
						ids.append(",");
					}
					ids.append("'").append(id.replace("'", "''")).append("'");
				}
			}
			List<SysOrgPerson> list = sysOrgPersonService.findList("sysOrgPerson.fdId in (" + ids + ")", null);
			Map node = new HashMap();
			StringBuffer sb = new StringBuffer();
			StringBuffer fdName = new StringBuffer();
			// A separator is added only once a buffer already holds text. So for person A with
			// number m1, B without a number, and C with m3, the map holds "m1;m3" and "B".
			if (list != null && !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					if(i==0){
						if(StringUtil.isNotNull(list.get(i).getFdMobileNo()))
							sb.append(list.get(i).getFdMobileNo());
						else
							fdName.append(list.get(i).getFdName());
					} else{
						if(StringUtil.isNotNull(list.get(i).getFdMobileNo()))
							sb.append((sb.length() > 0 ? ";" : "") + list.get(i).getFdMobileNo());
						else
							fdName.append((fdName.length() > 0 ? ";" : "") + list.get(i).getFdName());
					}
						
				}
			}
			node.put("fdMobileNo", sb.toString());
			node.put("fdNoMobileName", fdName);
			rtnVal.add(node);
		}
		return rtnVal;
	}

	public void setSysOrgPersonService(ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

}
