/*
 * Reads ranked tag log entries. findTop filters by data type and keeps only tags with fdStatus 1,
 * no main tag and the public flag, ordered by fdOrder. findTopByCategory filters one category's
 * entries that have fdDataType 3, ordered by category order and then by fdTimes descending. Both
 * load every match and then cut the list to rows.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.tag.constant.Constant;
import com.selnotix.kmss.sys.tag.model.SysTagCategory;
import com.selnotix.kmss.sys.tag.model.SysTagTopLog;
import com.selnotix.kmss.sys.tag.service.ISysTagTopLogService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysTagTopLogServiceImp extends BaseServiceImp implements
		ISysTagTopLogService {
	public List<SysTagTopLog> findTop(int type, int rows) throws Exception {
		List<SysTagTopLog> rtnList = null;
		HQLInfo hql = new HQLInfo();
		String whereBlock = "sysTagTopLog.fdDataType = " + type;
		whereBlock += " and sysTagTopLog.fdSysTagTags.fdStatus ="
				+ "1";
		whereBlock += " and sysTagTopLog.fdSysTagTags.fdMainTagId is null and sysTagTopLog.fdSysTagTags.fdIsPrivate = "
				+ Constant.SYS_TAG_INTEGER_PUBLIC;
		hql.setWhereBlock(whereBlock);
		hql.setOrderBy("sysTagTopLog.fdOrder asc");
		rtnList = findList(hql);
		// Truncation happens in memory after the full query and returns a subList view. A rows
		// value of 0 gives an empty list, and a negative value makes subList throw.
		if (rtnList.size() > rows) {
			rtnList = rtnList.subList(0, rows);
		}
		return rtnList;
	}

	public List<SysTagTopLog> findTopByCategory(String categoryId, int rows) throws Exception {
		List<SysTagTopLog> rtnList = null;
		HQLInfo hql = new HQLInfo();
		String whereBlock = "sysTagTopLog.fdSysTagTags.fdCategory.fdId= :categoryId"
				+ " and sysTagTopLog.fdDataType = "
				+ "3";
		// Only the category id is bound as a parameter; the fixed type and status are written into
		// the query text.
		hql.setParameter("categoryId", categoryId);
		whereBlock += " and sysTagTopLog.fdSysTagTags.fdStatus ="
				+ "1";
		whereBlock += " and sysTagTopLog.fdSysTagTags.fdCategory is not null";
		hql.setWhereBlock(whereBlock);
		hql.setOrderBy("sysTagTopLog.fdSysTagTags.fdCategory.fdOrder asc,sysTagTopLog.fdTimes desc");
		rtnList = findList(hql);
		if (rtnList.size() > rows) {
			rtnList = rtnList.subList(0, rows);
		}
		return rtnList;
	}

	public Map<SysTagCategory, List<SysTagTopLog>> findTopByCategory()
			throws Exception {
		return new HashMap<SysTagCategory, List<SysTagTopLog>>();
	}
}
