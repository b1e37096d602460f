/*
 * At startup it rebuilds Hibernate mapping files from the database. First it deletes the old
 * mapping files. Then, if the table sys_property_db_table exists, it reads each row's entity name
 * and mapping XML and writes the XML to a file named after the entity under the mapping root. When
 * the table is missing, the old files are still deleted and nothing new is written.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.sys.config.loader.datasource.KmssDataSourceFactory;
import com.selnotix.kmss.sys.property.service.ISysPropertyInitDbBean;
import com.selnotix.kmss.sys.property.util.FileWriterUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 扫描数据库配置表生成HBM
 * 
 *
 */
public class SysPropertyInitDbBean implements ISysPropertyInitDbBean {

	private final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Deleting before generating means files for rows no longer in the table do not stay behind.
	 */
	@Override
	public void init() throws Exception {
		// 删除之前的HBM文件
		deleteHbm();
		// 生成HBM文件
		generateHbm();
	}

	/**
	 * 删除HBM文件
	 */
	private void deleteHbm() throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("删除 /sys/property/xform 目录");
		}
		FileWriterUtil.deleteHbmFolder();
	}

	/**
	 * 生成HBM文件
	 */
	private void generateHbm() throws SQLException {
		DataSource ds = KmssDataSourceFactory.createDataSource();
		// A missing configuration table is logged and treated as normal, not raised as an error.
		if (!isExitTable(ds)) {
			log.info("未找到表 sys_property_db_table，不生成hbm文件！");
			return;
		}
		JdbcTemplate jt = new JdbcTemplate();
		jt.setDataSource(ds);
		List<Map<String, String>> list = getDbConfigs(jt);
		String hbmRoot = FileWriterUtil.getHbmPath();
		String fileName = null;
		for (Map<String, String> row : list) {
			// The file name is root, separator, entity name and ".hbm.xml"; for entity name E
			// under root R it becomes R/E.hbm.xml.
			fileName = new StringBuilder(String.valueOf(hbmRoot)).append(File.separator).append(row.get("fd_entity_name"))
					.append(".hbm.xml").toString();
			FileWriterUtil.writeHbm(new File(fileName), row.get("fd_hbm"));
		}
	}

	/**
	 * 判断是否存在sys_property_db_table
	 */
	private boolean isExitTable(DataSource ds) throws SQLException {
		boolean exit = false;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = ds.getConnection();
			DatabaseMetaData dmd = conn.getMetaData();
			// 大写
			rs = dmd.getTables(null, null, "%SYS_PROPERTY_DB_TABLE%", new String[] { "TABLE" });
			if (rs.next()) {
				return true;
			}
			// 小写
			JdbcUtils.closeResultSet(rs);
			rs = dmd.getTables(null, null, "%sys_property_db_table%", new String[] { "TABLE" });
			if (rs.next()) {
				return true;
			}
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeConnection(conn);
		}
		return exit;
	}

	/**
	 * 获取数据库配置
	 */
	private List<Map<String, String>> getDbConfigs(JdbcTemplate jt) {
		// Rows with a null fd_hbm are excluded, so every row that reaches the writer has mapping
		// text. Each row becomes a two-key map.
		List<Map<String, String>> list = jt.query(
				"select fd_entity_name,fd_hbm from sys_property_db_table where fd_hbm is not null", new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int row) throws SQLException {
						Map<String, String> map = new HashMap<String, String>(2);
						map.put("fd_entity_name", rs.getString("fd_entity_name"));
						map.put("fd_hbm", rs.getString("fd_hbm"));
						return map;
					}
				});
		if (log.isInfoEnabled()) {
			log.info(new StringBuilder("找到需要生成hibernate配置文件 ( ").append(list.size()).append(" ) 条").toString());
		}
		return list;
	}

}
