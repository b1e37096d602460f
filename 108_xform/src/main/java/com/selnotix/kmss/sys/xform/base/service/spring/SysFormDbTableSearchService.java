/*
 * Searches database tables whose names contain the "keyword" request parameter. It inherits the
 * row building and null handling from the list service. First it probes with the keyword
 * upper-cased. If that finds a table, the same query is reopened; otherwise it searches with the
 * keyword as typed.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 根据表名字查询数据表
 *
 */
public class SysFormDbTableSearchService extends SysFormDbTableListService
		implements
			IXMLDataBean {

	@Override
	protected ResultSet getTableResultSet(RequestContext requestInfo,
			DatabaseMetaData dmd) throws Exception {
		String key = requestInfo.getParameter("keyword");
		// The pattern wraps the upper-cased keyword in SQL wildcards and asks only for the "TABLE"
		// type. For example, "ord" becomes "%ORD%".
		ResultSet rs = dmd.getTables(null, null, new StringBuilder("%")
				.append(key.toUpperCase()).append("%").toString(),
				new String[]{"TABLE"});
		// The probe's next() has already consumed the first row, so the result set is closed and
		// the query run again. The caller then iterates from the first match. Errors while closing
		// are ignored.
		if (rs.next()) {
			try {
				rs.close();
			} catch (SQLException e) {
			}
			rs = dmd.getTables(null, null, new StringBuilder("%")
					.append(key.toUpperCase()).append("%").toString(),
					new String[]{"TABLE"});
		} else {
			try {
				rs.close();
			} catch (SQLException e) {
			}
			// When the upper-cased probe finds nothing, the keyword is used in its original case.
			// For example, "ord" becomes "%ord%".
			rs = dmd.getTables(null, null, new StringBuilder("%").append(key)
					.append("%").toString(), new String[]{"TABLE"});
		}
		return rs;
	}

}
