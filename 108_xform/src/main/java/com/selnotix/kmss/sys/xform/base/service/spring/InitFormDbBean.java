/*
 * Rebuilds the Hibernate mapping files for published form tables. It first checks that
 * sys_xform_db_table exists, then deletes and recreates the mapping directory. It writes one
 * .hbm.xml file for each published row that has mapping text, and registers each form id with its
 * entity name in XFormCacheManager. When the table is missing, the existing directory is left as
 * it is.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.sys.config.loader.datasource.KmssDataSourceFactory;
import com.selnotix.kmss.sys.xform.base.service.InitForm;
import com.selnotix.kmss.sys.xform.service.SysFormFileMannager;
import com.selnotix.kmss.sys.xform.service.XFormCacheManager;
import com.selnotix.kmss.util.FileUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.JdbcUtils;

public class InitFormDbBean implements InitForm {

	private final Log log = LogFactory.getLog(this.getClass());

	private final List<Map<String, String>> getDbConfigs(JdbcTemplate jt) {
		// Only rows with fd_is_publish true and a non-null fd_hbm are read; each becomes a map of
		// its four columns keyed by column name.
		List<Map<String, String>> list = jt
				.query("select fd_id,fd_table,fd_hbm,fd_form_id from sys_xform_db_table where fd_hbm is not null and fd_is_publish = ?",
						new Object[]{Boolean.TRUE}, new RowMapper() {
							@Override
							public Object mapRow(ResultSet rs, int rownum)
									throws SQLException {
								Map<String, String> map = new HashMap<String, String>(
										3);
								map.put("fd_id", rs.getString("fd_id"));
								map.put("fd_table", rs.getString("fd_table"));
								map.put("fd_hbm", rs.getString("fd_hbm"));
								map.put("fd_form_id", rs.getString("fd_form_id"));
								return map;
							}
						});
		if (log.isInfoEnabled()) {
			log.info("找到需要生成hibernate配置文件 ( " + list.size() + " ) 条");
		}
		return list;
	}

	private final void clearHbm(SysFormFileMannager sffm) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("删除 /xform 目录");
		}
		FileUtil.deleteDir(new File(sffm.getXFormHbmRoot()));
	}

	private final void markFold(SysFormFileMannager sffm) {
		if (log.isDebugEnabled()) {
			log.debug("生成 /xform 目录");
		}
		new File(sffm.getXFormHbmRoot()).mkdirs();
	}

	private boolean isExitTable(DataSource ds) throws SQLException {
		Connection conn = null;
		ResultSet rs = null;
		// The % wildcards match any table whose name contains this text, not only the exact name.
		String tableNamePattern = "%SYS_XFORM_DB_TABLE%";
		try {
			conn = ds.getConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			rs = dmd.getTables(null, null, tableNamePattern,
					new String[]{"TABLE"});
			// The upper-case pattern is tried first and the lower-case one second, since databases
			// differ in the case they store identifiers in; the finally block closes the result
			// set and connection on every return path.
			if (rs.next()) {
				return true;
			}
			JdbcUtils.closeResultSet(rs);
			rs = dmd.getTables(null, null, tableNamePattern.toLowerCase(),
					new String[]{"TABLE"});
			if (rs.next()) {
				return true;
			}
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeConnection(conn);
		}
		return false;
	}

	@Override
	public void initFormHbm() throws Exception {
		SysFormFileMannager sffm = SysFormFileMannager.getInstance();
		doWriteFiles(sffm);
	}

	private void doWriteFiles(SysFormFileMannager sffm) throws Exception {
		DataSource ds = KmssDataSourceFactory.createDataSource();
		if (!isExitTable(ds)) {
			log.info("未找到表 sys_xform_db_table，不生成hbm文件！");
			return;
		}
		// The directory is deleted before the query runs, so a failing query leaves no mapping
		// files behind and the directory is not recreated.
		clearHbm(sffm);
		JdbcTemplate jt = new JdbcTemplate();
		jt.setDataSource(ds);
		List<Map<String, String>> list = getDbConfigs(jt);
		markFold(sffm);
		XFormCacheManager cache = new XFormCacheManager();
		// 生成文件
		for (Map<String, String> row : list) {
			// File names join id and table: fd_id "a1" and fd_table "t_x" give a1_t_x.hbm.xml. The
			// root is prepended with no separator, so the file lands inside the directory only
			// when the root ends with one.
			String fileName = row.get("fd_id") + "_" + row.get("fd_table")
					+ ".hbm.xml";
			fileName = sffm.getXFormHbmRoot() + fileName;
			sffm.writeFile(new File(fileName), row.get("fd_hbm"));
			cache.putEntity(row.get("fd_form_id"), "ekp_model_"+row.get("fd_id"));
		}
	}

}
