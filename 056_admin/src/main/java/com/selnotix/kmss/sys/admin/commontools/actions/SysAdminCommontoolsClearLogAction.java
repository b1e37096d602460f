/*
 * Lets an administrator count or delete all rows of one log table chosen from a fixed list.
 * searchLog and clearLog both resolve the "table" request parameter through parseTable and run a
 * single statement through executeSql on a connection from the "dataSource" bean. Each writes a
 * JSON object with success, count and a localized message straight to the response. When
 * parseTable returns null, success is false and the database is not touched.
 */
package com.selnotix.kmss.sys.admin.commontools.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 系统日志清理
 */
public class SysAdminCommontoolsClearLogAction extends BaseAction {

	/**
	 * Used by executeSql to record database errors before they are rethrown.
	 */
	protected static Log log = LogFactory
			.getLog(SysAdminCommontoolsClearLogAction.class);

	/**
	 * The %s placeholder receives a table name taken from TABLE_MAP, not the raw request text.
	 */
	private String searchSql = "select count(*) from %s";

	/**
	 * Has no where clause, so it removes every row of the table.
	 */
	private String clearSql = "delete from %s";

	/**
	 * Lists the table names that may be counted or cleared. Each key maps to the same name, and
	 * the TreeMap keeps the keys sorted.
	 */
	public static Map<String, String> TABLE_MAP = new TreeMap();

	static {
		TABLE_MAP.put("kk_notify_log_bak", "kk_notify_log_bak");

		TABLE_MAP.put("sys_webservice_log", "sys_webservice_log");
		TABLE_MAP.put("sys_webservice_log_backup", "sys_webservice_log_backup");

		TABLE_MAP.put("sys_log_organization", "sys_log_organization");

		TABLE_MAP.put("sys_log_logout", "sys_log_logout");
		TABLE_MAP.put("sys_log_logout_bak", "sys_log_logout_bak");

		TABLE_MAP.put("sys_log_login", "sys_log_login");
		TABLE_MAP.put("sys_log_login_bak", "sys_log_login_bak");

		TABLE_MAP.put("sys_log_job", "sys_log_job");
		TABLE_MAP.put("sys_log_job_bak", "sys_log_job_bak");

		TABLE_MAP.put("sys_log_faile_job", "sys_log_faile_job");

		TABLE_MAP.put("sys_log_error", "sys_log_error");
		TABLE_MAP.put("sys_log_error_bak", "sys_log_error_bak");

		TABLE_MAP.put("sys_log_change_pwd", "sys_log_change_pwd");
		TABLE_MAP.put("sys_log_change_pwd_bak", "sys_log_change_pwd_bak");

		TABLE_MAP.put("sys_log_app", "sys_log_app");
		TABLE_MAP.put("sys_log_app_bak", "sys_log_app_bak");
    }

	private DataSource dataSource;

	/**
	 * Looks the bean up on first use and keeps it in the field for later calls.
	 */
	public DataSource getDataSource() {
		if (dataSource == null) {
			dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
        }
		return dataSource;
	}

	/**
	 * 查询日志
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void searchLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject obj = new JSONObject();

		String table = parseTable(request);
		if (table != null) {
			// For example, "sys_log_app" becomes "select count(*) from sys_log_app", and count is
			// that table's row total.
			long count = executeSql(String.format(searchSql, table), true);
			obj.put("success", true);
			obj.put("count", count);
			obj.put("msg", ResourceUtil.getString("return.optSuccess"));
		} else {
			obj.put("success", false);
			obj.put("msg", ResourceUtil.getString("return.optFailure"));
        }
		// The JSON is printed as the response body and the writer is closed, so nothing is
		// returned for the framework to forward.
		response.setContentType("text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(obj);
		response.getWriter().flush();
		response.getWriter().close();
    }

	/**
	 * 清理日志
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void clearLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject obj = new JSONObject();

		String table = parseTable(request);
		if (table != null) {
			// Here count is the number of rows the delete removed, as reported by executeUpdate.
			long count = executeSql(String.format(clearSql, table), false);
			obj.put("success", true);
			obj.put("count", count);
			obj.put("msg", ResourceUtil.getString("return.optSuccess"));
		} else {
			obj.put("success", false);
			obj.put("msg", ResourceUtil.getString("return.optFailure"));
        }
		response.setContentType("text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(obj);
		response.getWriter().flush();
		response.getWriter().close();
    }

	private String parseTable(HttpServletRequest request) {
		String table = request.getParameter("table");
		// A name is accepted only if it is a key of TABLE_MAP. The map's value, not the parameter
		// itself, is what is formatted into the SQL.
		if (TABLE_MAP.containsKey(table)) {
			return TABLE_MAP.get(table);
		}
		return null;
    }

	/**
	 * Runs one statement on its own connection. For a search it reads the first column of the
	 * first row; otherwise it returns the update count. Errors are logged and rethrown, so the
	 * caller does not report success.
	 */
	private long executeSql(String sql, boolean isSearch) {
		long count = 0L;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement(sql);
			if (isSearch) {
				rs = ps.executeQuery();
				if (rs.next()) {
					count = rs.getLong(1);
				}
			} else {
				count = ps.executeUpdate();
			}
		} catch (Exception e) {
			log.error(e);
			throw new RuntimeException(e);
		} finally {
			// A result set exists only for a search, so only then is it closed; the statement and
			// connection are closed in both cases.
			if (isSearch) {
				JdbcUtils.closeResultSet(rs);
			}
			JdbcUtils.closeStatement(ps);
			JdbcUtils.closeConnection(conn);
		}
		return count;
	}
}
