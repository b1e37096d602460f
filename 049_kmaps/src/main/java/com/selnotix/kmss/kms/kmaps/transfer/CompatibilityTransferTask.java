/*
 * Copies old map categories, their four permission tables and the map documents into the kms_kmaps
 * tables using INSERT ... SELECT statements. run() does categories first and then main documents.
 * getExpressionByDatabase builds the database-specific string concatenation used to derive
 * fd_hierarchy_id and doc_content. Each statement goes through upgrade(), which commits it on its
 * own, so a failure stops the remaining steps but leaves earlier inserts committed. Any exception
 * becomes an error result that carries the message and the cause.
 */
package com.selnotix.kmss.kms.kmaps.transfer;

import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.JdbcUtils;

public class CompatibilityTransferTask implements ISysAdminTransferTask {
	
	private static Log logger = LogFactory.getLog(CompatibilityTransferTask.class);
	
	/**
	 * Wrapped in single quotes before use so it becomes a SQL string literal, with each document
	 * id appended after it.
	 */
	private static final String MAP_VIEW_URL="/km/kmap/km_kmap_main/kmKmapMain.do?method=view&fdId=";  

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		try {
			transferCategories();
			transferMapMians();
		} catch (Exception e) {
			return new SysAdminTransferResult(ISysAdminTransferConstant.TASK_RESULT_ERROR,"迁移老数据失败！",e);
		}
		return SysAdminTransferResult.OK;
	}
	
	/**
	 * Returns null when no arguments are given or when the driver is not MySQL, Oracle or jTDS.
	 * For example, the arguments "'X'", "fd_id", "'X'" give concat('X',fd_id,'X') on MySQL or
	 * Oracle and 'X'+fd_id+'X' on jTDS.
	 */
	public String getExpressionByDatabase(String... args){
		String docContent = null;
		if (args != null && args.length >= 1) {
			String driverClass = ResourceUtil
					.getKmssConfigString("hibernate.connection.driverClass");
			if (driverClass.equals("com.mysql.jdbc.Driver")
					|| driverClass.equals("oracle.jdbc.driver.OracleDriver")) {
				docContent = combineCondiation("concat(", ",", args)
						.concat(")");
			} else if(driverClass.equals("net.sourceforge.jtds.jdbc.Driver")){
				docContent = combineCondiation("", "+", args);
			}
		}
		return docContent;
	}
	
	//连接条件
	private String combineCondiation(String initValue,String splitIndicate,String... args){
		// The separator goes only between arguments, so three arguments yield two separators, and
		// with no arguments only initValue is returned.
		StringBuilder str = new StringBuilder(initValue);
		for (int i = 0; i < args.length; i++) {
			str.append(args[i]);
			if (i < args.length - 1) {
				str.append(splitIndicate);
			}
		}
		return str.toString();
	}
	
    /**
     * Runs one statement in a transaction of its own. An SQLException is rolled back here and
     * rethrown, so run() reports the error.
     */
    private void upgrade(JdbcTemplate jt,final String upgradeSql) {
    	jt.execute(new ConnectionCallback() {
    				
    				@Override
    				public Object doInConnection(Connection con)
							throws SQLException, DataAccessException {
    					Statement stmt = null;
						// The original auto-commit mode is saved so finally can restore it.
						// Turning it off lets commit and rollback govern just this one statement.
						boolean autoCommit = con.getAutoCommit();
						try {
							if (autoCommit)
								con.setAutoCommit(false);
							stmt = con.createStatement();
							stmt.executeUpdate(upgradeSql);
							con.commit();
						} catch (SQLException e) {
							try {
								con.rollback();
							} catch (SQLException ex) {
								logger.error("事务回滚失败: ", ex);
							}
							throw e;
						} finally {
							try {
								if (autoCommit)
									con.setAutoCommit(true);
							} catch (SQLException ex) {
								logger.error("事务提交失败: ", ex);
							}
							JdbcUtils.closeStatement(stmt);
						}
						return null;
    				}
    			});
    }
    
	protected JdbcTemplate getJdbcTemplate() {
		// A new template is built on each call, over whatever getDataSource returns.
		return new JdbcTemplate(getDataSource());
	}
	
	private static DataSource dataSource;
	
	/**
	 * Uses the static field when it is set; otherwise it fetches the "dataSource" bean from the
	 * Spring context on every call, without storing it.
	 */
	private static DataSource getDataSource() {
		if (dataSource == null)
			return SpringBeanUtil.getApplicationContext()
					.getBean("dataSource", DataSource.class);
		return dataSource;
	}
	
	private void transferCategories() throws Exception {
		// fd_hierarchy_id is derived from the id, so an id abc yields the text XabcX;
		// fd_prop_template_id is set to null.
		String insertCategory = new StringBuilder(
				"insert into kms_kmaps_category(fd_id,fd_name,fd_order,doc_create_time,"
						+ "doc_alter_time,doc_creator_id,doc_alteror_id,auth_reader_flag,fd_parent_id,fd_hierarchy_id,fd_prop_template_id) "
						+ "select fd_id,fd_name,fd_order,doc_create_time,doc_alter_time,"
						+ "doc_creator_id,doc_alteror_id,auth_reader_flag,fd_parent_id,")
				.append(getExpressionByDatabase("'X'","fd_id","'X'"))
				.append(",null from   km_kmap_category")
				.toString();
		// These copies use select * with no column list, so each new table must have the same
		// columns in the same order as its old table.
		String insertCategoryEditor = "insert into kms_kmaps_category_editor select * from km_kmap_category_editor";
		String insertCategoryMainEditor = "insert into kms_kmaps_category_main_editor select * from km_kmap_category_main_editor";
		String insertCategoryMainReader = "insert into kms_kmaps_category_main_reader select * from km_kmap_category_main_reader";
		String insertCategoryReader = "insert into kms_kmaps_category_reader select * from km_kmap_category_reader";
		// Category rows are inserted before their permission rows, and each call is a separate
		// transaction.
		upgrade(getJdbcTemplate(),insertCategory);
		upgrade(getJdbcTemplate(),insertCategoryEditor);
		upgrade(getJdbcTemplate(),insertCategoryMainEditor);
		upgrade(getJdbcTemplate(),insertCategoryMainReader);
		upgrade(getJdbcTemplate(),insertCategoryReader);
	}
	
	// 地图主文档迁移
	private void transferMapMians() throws Exception {
		// doc_content becomes the view URL followed by the id. doc_author_id and doc_publish_time
		// are filled from doc_creator_id and doc_alter_time. The main and auxiliary versions are
		// both 1, and each row is marked as the new version.
		String insertKmsMapMainSql = new StringBuilder(
					"insert into kms_kmaps_main(fd_id,fd_last_modified_time,doc_subject,"
							+ "doc_content,doc_status,doc_author_id,doc_category_id,doc_is_new_version,"
							+ "doc_main_version,doc_auxi_version,doc_creator_id,doc_create_time,doc_publish_time) "
							+ "select fd_id,fd_last_modified_time,doc_subject,")
						.append(getExpressionByDatabase("'"+MAP_VIEW_URL+"'", "fd_id"))
						.append(",doc_status,doc_creator_id,doc_category_id,true,1,1,doc_creator_id,doc_create_time,doc_alter_time from km_kmap_main")
						.toString();
		upgrade(getJdbcTemplate(),insertKmsMapMainSql);
	}

}
