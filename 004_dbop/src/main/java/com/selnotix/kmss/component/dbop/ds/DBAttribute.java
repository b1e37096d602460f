/*
 * Tests data source connection settings over plain JDBC and reads option lists for select boxes
 * from a named DataSet. The form and record variants fall back to the stored original password
 * when none is given. Every variant refuses a MySQL URL containing autoDeserialize=true, decrypts
 * the password with CompDbcpUtil, loads the driver class, and opens and closes one connection. Any
 * failure surfaces as an exception.
 */
package com.selnotix.kmss.component.dbop.ds;

import com.selnotix.kmss.component.dbop.forms.CompDbcpForm;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.component.dbop.service.ICompDbcpService;
import com.selnotix.kmss.component.dbop.util.CompDbcpUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库属性
 */
public class DBAttribute {

	/**
	 * 日志
	 */
	private final Logger log = LoggerFactory.getLogger(DBAttribute.class);

	/**
	 * service
	 */
	private ICompDbcpService compDbcpService;

	/**
	 * 获取service对象
	 * 
	 * @return
	 */
	public ICompDbcpService getCompDbcpService() {
		// Looked up from Spring on the first call and cached in this instance.
		if (compDbcpService == null) {
			compDbcpService = (ICompDbcpService) SpringBeanUtil
					.getBean("compDbcpService");
		}
		return compDbcpService;
	}

	/**
	 * 测试数据源
	 * 
	 * @param dbcpForm
	 *            数据源表单
	 * @throws Exception
	 */
	public void testConnection(CompDbcpForm dbcpForm) throws Exception {
		String password = dbcpForm.getFdPassword();
		if(StringUtil.isNull(password)){
			// Whichever password is chosen is decrypted by the four-argument overload.
			password = getCompDbcpService().getOriginalPassword(dbcpForm.getFdId());
		}
		testConnection(dbcpForm.getFdDriver(), dbcpForm.getFdUrl(),
				dbcpForm.getFdUsername(), password);
	}

	/**
	 * 测试数据源
	 * 
	 * @param dbcp
	 *            数据源对象
	 * @throws Exception
	 */
	public void testConnection(CompDbcp dbcp) throws Exception {
		String url= dbcp.getFdUrl();
		// Checked before the driver is loaded, so such a URL never reaches DriverManager.
		if(url.contains("mysql") && url.contains("autoDeserialize=true")){
			log.error("数据源<" + dbcp.getDocSubject()
				+ ">连接失败:"+"禁止mysql反序列化");
			throw new Exception();
		}
		String password = dbcp.getFdPassword();
		if(StringUtil.isNull(password)){
			password = getCompDbcpService().getOriginalPassword(dbcp.getFdId());
		}
		password = CompDbcpUtil.decryptPwd(password);
		// Instantiating the driver class lets it register with DriverManager before the connection
		// is requested.
		ClassUtils.forName(dbcp.getFdDriver()).newInstance();
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(url,
					dbcp.getFdUsername(), password);
		} catch (Exception e) {
			log.error("数据源<" + dbcp.getDocSubject()
					+ ">连接失败:" + e.getMessage(), e);
			throw e;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * 测试数据源
	 * 
	 * @param driver
	 *            驱动
	 * @param url
	 *            url
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @throws Exception
	 */
	public void testConnection(String driver, String url, String username,
			String password) throws Exception {
		if(url.contains("mysql") && url.contains("autoDeserialize=true")){
			log.error("连接失败:禁止mysql反序列化");
			throw new Exception();
		}
		password = CompDbcpUtil.decryptPwd(password);
        ClassUtils.forName(driver).newInstance();
        Connection conn = DriverManager.getConnection(url, username, password);
        conn.close();
	}

	/**
	 * 获取下拉框值
	 * 
	 * @param dbcpName
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<Map> getSelectValues(String dbcpName, String sql)
			throws Exception {
		DataSet ds = new DataSet(dbcpName);
		// Any error while querying is printed and turned into a null result rather than thrown.
		// The DataSet is closed in every case.
		try{
			return getSelectValues(ds,sql);
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		} finally {
			ds.close();
		}
	}
	
	/**
	 * 获取下拉框值
	 * 
	 * @param ds
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<Map> getSelectValues(DataSet ds, String sql)
			throws Exception {
		List<Map> list = new ArrayList<Map>();
		if (log.isDebugEnabled()) {
			log.debug("sql::" + sql);
		}
		ResultSet result = ds.executeQuery(sql);
		// Each row becomes a map whose value is column 1. The text is column 2 when the query
		// returns exactly two columns, and column 1 otherwise. For example, select id, name gives
		// value=id and text=name, while three columns give text=id. The DataSet is left open for
		// the caller to close.
		int count = result.getMetaData().getColumnCount();
		while (result.next()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("value", result.getString(1));
			map.put("text", result.getString(1));
			if (count == 2)
				map.put("text", result.getString(2));
			list.add(map);
		}
		return list;
	}
}
