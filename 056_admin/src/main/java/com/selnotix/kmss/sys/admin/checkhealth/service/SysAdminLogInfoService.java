/*
 * Counts application or login log records per hour of day and returns them both as chart data and
 * as HTML table markup. getDataList picks an HQL query from the "type" parameter and a time window
 * from "dateParam", groups the matching records by hour, then fills in all 24 hours, using zero
 * where the query returned no row. The result is a one-element list holding a map with "labels",
 * "values" and "table" entries; getLogTitle supplies the header row of the table.
 */
package com.selnotix.kmss.sys.admin.checkhealth.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;

public class SysAdminLogInfoService implements IXMLDataBean {

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		IBaseDao dao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		List rtnList = new ArrayList();
		String type = xmlContext.getParameter("type");
		String dateParam = xmlContext.getParameter("dateParam");
		String hql = null;
		Query query;
		// With "all", every record created before midnight at the start of today is counted, so
		// today's records are left out and each hour sums across all earlier days.
		if ("all".equals(dateParam)) {
			// 处理所有的日志
			Calendar endcal = Calendar.getInstance();
			endcal.setTime(new Date());
			endcal.set(Calendar.HOUR_OF_DAY, 0);
			endcal.set(Calendar.MINUTE, 0);
			endcal.set(Calendar.SECOND, 0);
			endcal.set(Calendar.MILLISECOND, 0);
			if (type.equals("app")) {
				hql = "select count(*),hour(fdCreateTime) from com.selnotix.kmss.sys.log.model.SysLogApp where fdCreateTime<:end group by hour(fdCreateTime)";
			} else if (type.equals("login")) {
				hql = "select count(*),hour(fdCreateTime) from com.selnotix.kmss.sys.log.model.SysLogLogin where fdCreateTime<:end group by hour(fdCreateTime)";
			}
			query = dao.getHibernateSession().createQuery(hql);
			query.setParameter("end", endcal.getTime());
		} else {
			// 只抽取选取的日期的日志
			Date date = DateUtil.convertStringToDate(dateParam, "date", xmlContext.getLocale());
			Calendar begincal = Calendar.getInstance();
			begincal.setTime(date);
			begincal.set(Calendar.HOUR_OF_DAY, 0);
			begincal.set(Calendar.MINUTE, 0);
			begincal.set(Calendar.SECOND, 0);
			begincal.set(Calendar.MILLISECOND, 0);
			Calendar endcal = Calendar.getInstance();
			endcal.setTime(date);
			endcal.add(Calendar.DATE, 1);
			endcal.set(Calendar.HOUR, 0);
			endcal.set(Calendar.MINUTE, 0);
			endcal.set(Calendar.SECOND, 0);
			endcal.set(Calendar.MILLISECOND, 0);
			if (type.equals("app")) {
				hql = "select count(*),hour(fdCreateTime) from com.selnotix.kmss.sys.log.model.SysLogApp where fdCreateTime>=:begin and fdCreateTime<:end group by hour(fdCreateTime)";
			} else if (type.equals("login")) {
				hql = "select count(*),hour(fdCreateTime) from com.selnotix.kmss.sys.log.model.SysLogLogin where fdCreateTime>=:begin and fdCreateTime<:end group by hour(fdCreateTime)";
      }
			query = dao.getHibernateSession().createQuery(hql);
			query.setParameter("begin", begincal.getTime());
			query.setParameter("end", endcal.getTime());
        }
		// Each row is an Object[] of {count, hour}. The hour becomes the string key so it can
		// match the loop counter below; for example, a row (5, 9) becomes "9" -> "5".
		List result = query.list();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < result.size(); i++) {
			Object[] infos = (Object[]) result.get(i);
			map.put(infos[1].toString(), infos[0].toString());
      }
		String labels = "";
		String values = "";
		StringBuffer logInfo = this.getLogTitle();
		// Walks hours 0 to 23 so every hour appears once even when no record fell into it. With
		// only the row (5, 9), labels read "0:00;1:00;...;23:00" and values read "0;...;5;...;0",
		// with 5 in the tenth slot.
		for (int i = 0; i < 24; i++) {
			String key = i + "";
			if (map.containsKey(key)) {
				logInfo.append("<td><center>" + map.get(key) + "</center></td>");
				labels = labels + i + ":00";
				values = values + map.get(key);
			} else {
				logInfo.append("<td><center>0</center></td>");
				labels = labels + i + ":00";
				values = values + 0;
			}
			// Separators go only between entries, so both strings hold exactly 24 items.
			if (i != 23) {
				labels += ";";
				values += ";";
			}
		}
		logInfo.append("</tr>");
		HashMap node = new HashMap();
		node.put("labels", labels);
		node.put("values", values);
		node.put("table", logInfo);
		rtnList.add(node);
		return rtnList;
	}

	/**
	 * One title cell per hour, 0:00 through 23:00, in the same order as the data cells appended
	 * later.
	 */
	private StringBuffer getLogTitle() {
		StringBuffer logInfo = new StringBuffer();
		logInfo.append("<tr>");
		for (int i = 0; i < 24; i++) {
			logInfo.append("<td class=td_normal_title><center>" + (i + ":00") + "</center></td>");
    }
		logInfo.append("</tr>");
		return logInfo;
	}
}
