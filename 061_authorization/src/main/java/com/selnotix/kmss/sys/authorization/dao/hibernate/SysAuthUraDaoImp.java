/*
 * Adds a primary key on fd_id to the table of this DAO's model when the database reports none.
 * Before that, it runs a not-null statement chosen by matching the configured hibernate.dialect
 * against the keys of the injected sqlScripts map. The work uses the JDBC connection under the
 * current Hibernate session. Failures of the checks and ALTER statements are logged rather than
 * thrown.
 */
package com.selnotix.kmss.sys.authorization.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.authorization.dao.ISysAuthUraDao;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.hibernate.spi.ConnectionWrapper;
import com.selnotix.kmss.util.ResourceUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysAuthUraDaoImp extends BaseDaoImp
		implements
			ISysAuthUraDao {

	private static Logger logger = LoggerFactory
			.getLogger(SysAuthUraDaoImp.class);

	/**
	 * Each key is matched as a substring of the dialect name, and each value is the SQL to run for
	 * it.
	 */
	private Map<String, String> sqlScripts;

	public void setSqlScripts(Map<String, String> sqlScripts) {
		this.sqlScripts = sqlScripts;
	}

	@Override
	public void addPrimaryKey() throws Exception {
		SysDictModel model = SysDataDict.getInstance()
				.getModel(getModelName());
		Session session = getHibernateSession();
		// 获取当前JDBC Connection 对象
		Connection conn = ConnectionWrapper.getInstance().getConnection(session);
		// Only the Statement is closed in finally; the session's connection is left open.
		Statement stmt = conn.createStatement();
		try {
			if (!hasPrimarykey(conn, model)) {
				// 添加非空约束 alter table sys_auth_ura modify fd_id varchar(36) not
				// null;
				try {
					String updateSql = getConstraintSql();
					stmt.execute(updateSql);
				} catch (Exception ex) {
					logger.error("添加fd_id列的非空约束时发生错误", ex);
				}
				// 在表上添加主键约束
				StringBuilder sbd = new StringBuilder();
				sbd.append("ALTER TABLE ").append(model.getTable())
						.append(" ADD PRIMARY KEY (fd_id)");
				stmt.execute(sbd.toString());
			}
			session.flush();
		} catch (Exception ex) {
			logger.error("添加表主键时发生错误", ex);
		} finally {
			stmt.close();
		}
	}

	// 判断主键是否存在
	private boolean hasPrimarykey(Connection conn, SysDictModel model)
			throws SQLException {
		boolean isExisted = false;
		DatabaseMetaData dbMetaData = conn.getMetaData();
		// The catalog comes from the connection, the schema is null, and the table name is used
		// exactly as the data dictionary gives it.
		ResultSet rs = dbMetaData.getPrimaryKeys(conn.getCatalog(), null,
				model.getTable());
		try {
			// Any single returned row counts as an existing key.
			if (rs.next()) {
				isExisted = true;
			}
		} finally {
			rs.close();
		}
		return isExisted;
	}

	// 根据数据库类型，获取执行sql语句，给数据库表的字段添加非空约束
	private String getConstraintSql() {
		String constraintSql = null;
		String dialectName = ResourceUtil
				.getKmssConfigString("hibernate.dialect");
		Set<Map.Entry<String, String>> entrySet = sqlScripts.entrySet();
		// The first key found inside the dialect name wins. For example, key "Foo" matches
		// "x.FooDialect". The map's iteration order decides among several matches, and no match
		// returns null.
		for (Map.Entry<String, String> entry : entrySet) {
			String dbType = entry.getKey();
			String sql = entry.getValue();
			if (dialectName.contains(dbType)) {
				constraintSql = sql;
				break;
			}
		}
		return constraintSql;
	}
}
