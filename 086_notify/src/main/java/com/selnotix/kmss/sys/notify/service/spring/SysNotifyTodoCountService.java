package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待办数据Service
 * 
 */
public class SysNotifyTodoCountService implements IXMLDataBean {
	private ISysNotifyTodoService todoService;

	public void setTodoService(ISysNotifyTodoService todoService) {
		this.todoService = todoService;
	}

	@Override
	public List<Map<String, Object>> getDataList(RequestContext request) throws Exception {
		// Neither parameter is checked, so a missing or non-numeric "type" or "DocCount" throws
		// NumberFormatException before any query runs.
		Integer fdType = Integer.parseInt(request.getParameter("type"));
		Integer docCount = Integer.parseInt(request.getParameter("DocCount"));
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "sysNotifyTodo.hbmTodoTargets.fdId=:hbmTodoTargetsFdId";
		hqlInfo.setParameter("hbmTodoTargetsFdId", UserUtil.getUser().getFdId());
		if (1 == fdType.intValue()) {
			whereBlock += " and sysNotifyTodo.fdType=:fdType ";
			hqlInfo.setParameter("fdType", new Integer(1));
		}
		if (2 == fdType.intValue()) {
			whereBlock += " and sysNotifyTodo.fdType=:fdType ";
			hqlInfo.setParameter("fdType", new Integer(2));
		}
		// Type 0 keeps entries whose fdType is not 1. Any type other than 0, 1 or 2 adds no type
		// filter.
		if (fdType.intValue() == 0) {
			whereBlock += " and sysNotifyTodo.fdType!=:fdType ";
			hqlInfo.setParameter("fdType", new Integer(1));
		}
		hqlInfo.setWhereBlock(whereBlock);
		String orderBy = "sysNotifyTodo.fdCreateTime desc";
		hqlInfo.setOrderBy(orderBy);
		List<SysNotifyTodo> list = todoService.findList(hqlInfo);
		// Caps rows at the match count: DocCount 5 with 3 matches gives 3 rows, and a negative
		// DocCount gives none.
		if (docCount.intValue() > list.size()) {
			docCount = list.size();
		}
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < docCount.intValue(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			SysNotifyTodo todo = list.get(i);
			// With 7 matches and DocCount 5, every row holds 7 here.
			map.put("count", list.size());
			map.put("id", todo.getFdId());
			map.put("name", todo.getFdSubject());
			rtnList.add(map);
		}
		return rtnList;
	}

}
