/*
 * Finds calendar entries that own more than one time record and returns their ids as one quoted,
 * comma-separated string, built through the calendar time DAO.
 */
package com.selnotix.kmss.sys.calendar.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.calendar.dao.ISysCalendarMainTimeDao;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarMainTimeService;

import java.util.List;

public class SysCalendarMainTimeServiceImp extends BaseServiceImp implements
		ISysCalendarMainTimeService {
	/**
	 * 返回拥有多条时间记录的日程ID，以单引号包裹、逗号分隔
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getSysCalendarMainId() throws Exception {
		String hql = "select km.sysCalendarMain.fdId from SysCalendarMainTime as km " +
				 " group by km.sysCalendarMain.fdId " +
				 " having count(km.sysCalendarMain.fdId)>1";
		List list = ((ISysCalendarMainTimeDao) getBaseDao())
				.findCalendarList(hql);
		StringBuffer fdId = new StringBuffer();
		if (list != null && list.size() > 0) {
			// Every id but the last gets a trailing comma, so ids a, b, c give 'a','b','c'; no
			// rows give an empty string.
			for (int i = 0; i < list.size() - 1; i++) {
				fdId.append("\'" + list.get(i) + "\',");
			}
			fdId.append("\'" + list.get(list.size() - 1) + "\'");
		}
		return fdId.toString();
	}
}
