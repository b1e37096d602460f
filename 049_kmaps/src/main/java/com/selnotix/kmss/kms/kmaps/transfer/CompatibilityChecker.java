/*
 * Decides whether the old map data still needs migrating. If no table name containing KM_KMAP_MAIN
 * exists, it reports the task as run. Otherwise it counts km_kmap_main rows whose doc_content is
 * null or empty, and any such rows mean the task is not run. The table lookup uses raw JDBC
 * metadata, while the count runs as native SQL in the Hibernate session of the KmssBaseDao bean.
 */
package com.selnotix.kmss.kms.kmaps.transfer;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.config.loader.datasource.KmssDataSourceFactory;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.jdbc.support.JdbcUtils;

public class CompatibilityChecker implements ISysAdminTransferChecker { 

	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		try {
			DataSource ds = KmssDataSourceFactory.createDataSource();
			// 查看旧表是否存在
			if(!isExitTable(ds)) {
				return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
			}
			IBaseDao baseDao =  (IBaseDao)SpringBeanUtil.getBean("KmssBaseDao");
			Session session = baseDao.getHibernateSession();
			Query query = session.createSQLQuery("select count(*) from km_kmap_main where "+getTextTypeIsNullSQLPart());
			List<Number> result = query.list();
			// An empty result list or a count of zero falls through to the final run result.
			if(!result.isEmpty() && result.get(0).longValue() > 0) {
				return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
	}
	
	/**
	 * 判断表是否存在
	 * @param ds
	 * @return
	 * @throws SQLException
	 */
	private boolean isExitTable(DataSource ds) throws SQLException{
			Connection conn = null;
			ResultSet rs = null;
		try {
			conn = ds.getConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			String driverClass = ResourceUtil.getKmssConfigString("hibernate.connection.driverClass");
			if (driverClass
					.equals("oracle.jdbc.driver.OracleDriver")) {
				// Oracle metadata spans every schema, so the search is narrowed to the schema
				// named after the connecting user.
				String userName = conn.getMetaData().getUserName();
				rs = dmd.getTables(null, userName, "%KM_KMAP_MAIN%", new String[] { "TABLE" });
			} else {
				rs = dmd.getTables(null, null, "%KM_KMAP_MAIN%", new String[] { "TABLE" });
			}
			// The name argument is a LIKE pattern, so any table whose name contains the text
			// matches, and one row is enough.
			if (!rs.next()) {
				return false;
			} else {
				return true;
			}
		}  finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeConnection(conn);
		}
	}
	
	public static String getTextTypeIsNullSQLPart() {
		// The null test is always present and each recognised driver appends its own empty test.
		// For MySQL the result reads "km_kmap_main.doc_content is null or
		// km_kmap_main.doc_content ='' ", while jTDS and Oracle treat a content length of 0 as
		// empty.
		String sentence = "km_kmap_main.doc_content is null or ";
		String driverClass = ResourceUtil
				.getKmssConfigString("hibernate.connection.driverClass");
		if (driverClass.equals("com.mysql.jdbc.Driver")) {
			sentence += " km_kmap_main.doc_content ='' ";
		}
		if (driverClass.equals("net.sourceforge.jtds.jdbc.Driver")) {
			sentence += " ISNULL(datalength (km_kmap_main.doc_content),0)<=0 ";
		}
		if (driverClass.equals("oracle.jdbc.driver.OracleDriver")) {
			sentence += " dbms_lob.getlength(km_kmap_main.doc_content)<=0 ";
		}
		return sentence;
	}

}
