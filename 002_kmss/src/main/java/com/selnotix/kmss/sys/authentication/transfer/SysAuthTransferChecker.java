/*
 * Transfer checker that reports whether the reader-data upgrade still has work to do. It
 * regenerates the per-model SQL and runs the two count statements for each model through a
 * JdbcTemplate over the Spring "dataSource" bean. It reports NOT_RUNED as soon as any model needs
 * upgrading, and RUNED otherwise, including when no model qualifies.
 */
package com.selnotix.kmss.sys.authentication.transfer;

import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class SysAuthTransferChecker implements ISysAdminTransferChecker {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		JdbcTemplate jt = getJdbcTemplate();
		List<Map<String, Object>> sqlList = new SysAuthSqlGenerator()
				.generate();

		for (Map<String, Object> sqlMap : sqlList) {
			if(isUpgrade(sqlMap, jt)){
				return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
			}
		}
		return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
	}
	
	/**
	 * Returns false only when both counts are zero. For example, auth 3 returns true without
	 * querying the main table; auth 0 with main 5 returns true; auth 0 with main 0 returns false.
	 */
	protected boolean isUpgrade(Map<String, Object> sqlMap, JdbcTemplate jt){
		
		String authStatisticsSql = (String) sqlMap
		.get(SysAuthSqlGenerator.PARAM_AUTH_STATISTICS_SQL);
		logger.debug("权限表查询sql:"+authStatisticsSql);
		int num = jt.queryForObject(authStatisticsSql
				, Integer.class);
		if(num==0){
			String mainStatisticsSql = (String) sqlMap.get(SysAuthSqlGenerator.PARAM_MAIN_STATISTICS_SQL);
			logger.debug("主表查询sql:"+mainStatisticsSql);
			int mainNum = jt.queryForObject(mainStatisticsSql, Integer.class);
			if(mainNum==0) return false;
			return true;
		}
		return true;
	
	}

	/**
	 * Creates a new template over the "dataSource" bean on each call; subclasses inherit it.
	 */
	protected JdbcTemplate getJdbcTemplate() {
		return new JdbcTemplate(getDataSource());
	}

	private final DataSource getDataSource() {
		return SpringBeanUtil.getApplicationContext().getBean("dataSource",
				DataSource.class);
	}

}
