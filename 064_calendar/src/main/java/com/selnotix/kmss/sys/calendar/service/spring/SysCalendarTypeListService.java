/*
 * Lists every calendar type as a map of name and id, for the type choice offered when a new
 * calendar entry is created. It loads all types without a filter; when none exist it returns an
 * empty list rather than null.
 */
package com.selnotix.kmss.sys.calendar.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.calendar.model.SysCalendarType;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarTypeService;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* 类型分类
* 用于显示 新建日程的时候的类型选择列表
*/
public class SysCalendarTypeListService implements IXMLDataBean {
	
	private ISysCalendarTypeService sysCalendarTypeService = null;
	public void setSysCalendarTypeService(
			ISysCalendarTypeService sysCalendarTypeService) {
		this.sysCalendarTypeService = sysCalendarTypeService;
	}	
	public List getDataList(RequestContext requestInfo) throws Exception {
		
		UserUtil.getUser().getFdId();
		List rtnList = new ArrayList();
		// Both arguments are null, so no where clause or ordering is applied and the list follows
		// the query's own order.
		List list = sysCalendarTypeService.findList(null, null);	
		if (list!=null&&!list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				SysCalendarType type = (SysCalendarType)list.get(i);
				Map map = new HashMap();
				map.put("name", type.getFdName());
				map.put("id", type.getFdId());
				rtnList.add(map);
			}
		}
		return rtnList;
	}


}
