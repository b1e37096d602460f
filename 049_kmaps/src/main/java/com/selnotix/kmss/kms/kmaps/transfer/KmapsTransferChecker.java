/*
 * Runs ahead of KmapsTransferTask and inspects the tables that task copies from. Table existence
 * is read through JDBC metadata on a freshly created data source. The two row counts run as native
 * SQL in the Hibernate session of the KmssBaseDao bean. When no matching table exists, the
 * migration counts as done and no count is queried.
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

/**
 * Reports the template/category permission migration as pending when the old table exists and its
 * editor or reader table holds rows, or when the check fails.
 */
public class KmapsTransferChecker implements ISysAdminTransferChecker{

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
			Query editorQuery = session.createSQLQuery("select count(*) from kms_kmaps_templ_cate_main_editor ");
			Query readerQuery = session.createSQLQuery("select count(*) from kms_kmaps_templ_cate_main_reader ");
			List<Number> editorResult = editorQuery.list();
			List<Number> readerResult = readerQuery.list();
			// Either count above zero is enough; empty or zero results for both tables fall
			// through to the run result.
			if((!editorResult.isEmpty() && editorResult.get(0).longValue() > 0) || 
					(!readerResult.isEmpty() && readerResult.get(0).longValue() > 0)) {
				return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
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
				String userName = conn.getMetaData().getUserName();
				// On Oracle the search is limited to the connecting user's schema, because the
				// metadata otherwise covers all schemas.
				rs = dmd.getTables(null, userName, "%KMS_KMAPS_TEMPL_CATE_MAIN%", new String[] { "TABLE" });
			} else {
				// The LIKE pattern matches any name containing the text, so the _editor and
				// _reader tables also satisfy it on their own.
				rs = dmd.getTables(null, null, "%KMS_KMAPS_TEMPL_CATE_MAIN%", new String[] { "TABLE" });
			}
			if (!rs.next()) {
				return false;
			} else {
				return true;
			}
		}  finally {
			// The result set and connection are closed here even when the method returns early or
			// throws.
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeConnection(conn);
	}
	}
	
	
}
