/*
 * Answers progress polls for a form JSP update. The client sends back the values it got last time,
 * and the method counts form template and history rows whose alter time is still before the run's
 * time point to work out how many have been updated.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTempateJspUpdateService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.support.JdbcUtils;

public class SysFormTempateJspUpdateXMLDataServiceImp
		implements
			IXMLDataBean {

	public ISysFormTempateJspUpdateService getSysFormTempateJspUpdateService() {
		return (ISysFormTempateJspUpdateService) SpringBeanUtil.getBean("sysFormTempateJspUpdateService");
	}

	@Override
	@SuppressWarnings("unchecked")
	public List getDataList(RequestContext requestInfo) throws Exception {
		String s_totalCount = requestInfo.getParameter("totalCount");
		String s_currentCount = requestInfo.getParameter("currentCount");
		String s_timePoint = requestInfo.getParameter("timePoint");
		String s_waitCount = requestInfo.getParameter("waitCount");
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		// If the update service bean is not found, only updateState -1 is returned.
		if (getSysFormTempateJspUpdateService() != null) {
			int totalCount = StringUtil.getIntFromString(s_totalCount, 0);
			// On the first poll, or when the total is 0, the total is counted across all four
			// tables with no time filter.
			if (StringUtil.isNull(s_totalCount) || totalCount == 0) {
				totalCount = getTemplateCount(null);
			}
			long timePoint = 0;
			// The first poll fixes the time point at the current time, and later polls reuse the
			// value the client sends back.
			if (StringUtil.isNull(s_timePoint)) {
				timePoint = System.currentTimeMillis();
			} else {
				timePoint = Long.valueOf(s_timePoint);
			}
			Map<String, Object> data = new HashMap<String, Object>();
			// For example, a total of 100 with 40 rows still older than the time point gives 60
			// updated.
			int currentCount = totalCount - getTemplateCount(timePoint);
			// 已更新数量未变化时累计等待次数
			int waitCount = 0;
			// waitCount counts polls in a row on which a positive updated count did not change.
			// For example, 60 again after a wait count of 2 gives 3, which sets updateState to 1.
			if (currentCount > 0
					&& StringUtil.getIntFromString(s_currentCount,
							0) == currentCount) {
				waitCount = StringUtil.getIntFromString(s_waitCount, 0) + 1;
			} else {
				waitCount = 0;
			}
			int updateState = waitCount > 2 ? 1 : -1;
			// With no rows at all, updateState stays -1.
			if (totalCount < 1) {
				updateState = -1;
			}
			data.put("updateState", updateState);
			data.put("timePoint", timePoint);
			data.put("totalCount", totalCount);
			data.put("currentCount", currentCount);
			data.put("waitCount", waitCount);
			rtnList.add(data);
		} else {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("updateState", -1);
			rtnList.add(data);
		}
		return rtnList;
	}

	/**
	 * 统计表单模板及历史数量，date不为空时只统计修改时间早于date的记录
	 */
	private int getTemplateCount(Long date) throws Exception {
		int count = 0;
		String[] tables = new String[]{"sys_xform_template",
				"sys_xform_template_history", "sys_xform_common_template",
				"sys_xform_common_temp_history"};
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = dataSource.getConnection();
			for (String table : tables) {
				try {
					String sql = "select count(*) from " + table;
					if (date != null) {
						sql = sql + " where fd_alter_time < ?";
					}
					ps = conn.prepareStatement(sql);
					if (date != null) {
						ps.setTimestamp(1, new Timestamp(date));
					}
					rs = ps.executeQuery();
					if (rs.next()) {
						count += rs.getInt(1);
					}
				} finally {
					JdbcUtils.closeResultSet(rs);
					JdbcUtils.closeStatement(ps);
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			JdbcUtils.closeConnection(conn);
		}
		return count;
	}

}
