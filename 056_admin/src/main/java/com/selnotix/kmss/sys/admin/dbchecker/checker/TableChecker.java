/*
 * Compares the Hibernate-mapped tables in the configured check scope against the live database
 * metadata and records findings in the checker context. check first walks the mapped tables,
 * collecting their lower-cased names and reporting any that are missing as errors with a CREATE
 * TABLE repair. On MySQL it also flags mapped names that are not all lower case. Only when the
 * scope covers the whole database does it then walk the database tables and report those absent
 * from the collected set. The mapping pass must run first because the second pass reads the set it
 * fills.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker;

import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.ConfigurationWrapper;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.ISchemaChecker;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.core.ResultRepair;
import com.selnotix.kmss.sys.admin.dbchecker.core.Suggest;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.TableMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.util.MetadataUtil;
import com.selnotix.kmss.sys.admin.dbchecker.util.CheckerUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Dialect;
import org.hibernate.mapping.Table;

/**
 * 表信息检测
 *
 */
public class TableChecker implements ISchemaChecker {

	private static final Log logger = LogFactory.getLog(TableChecker.class);

	/**
	 * Runs both passes in order, sharing one set of mapped table names, and logs the elapsed
	 * milliseconds.
	 */
	@Override
	public void check(ICheckerContext schemaContext) throws Exception {
		logger.info("开始检测表信息...");
		long start = System.currentTimeMillis();
		ConfigurationWrapper configuration = schemaContext.getConfiguration();
		DatabaseMetadata databaseMetadata = schemaContext.getDatabaseMetadata();
		Dialect dialect = schemaContext.getDialect();
		// These Hibernate properties stand in for the schema and catalog of any mapped table that
		// does not declare its own.
		String defaultCatalog = configuration.getProperty("hibernate.default_catalog");
		String defaultSchema = configuration.getProperty("hibernate.default_schema");

		// 不存在或名称检测
		Set<String> configTables = new HashSet<String>();
		// Fills configTables as a side effect; tbHbmNotExistCheck reads it and would report every
		// database table if this ran later.
		tbNotExistOrNameCheck(schemaContext, configuration, databaseMetadata, dialect, defaultCatalog, defaultSchema,
				configTables);

		// 当前为全库检测才使用以下的检测类
		// 配置表不存在
		tbHbmNotExistCheck(schemaContext, configuration, databaseMetadata, configTables);

		logger.info(new StringBuilder("检测表信息完成。耗时：").append(System.currentTimeMillis() - start)
				.append("毫秒").toString());
	}

	/**
	 * 表不存在或表名检测（表名检测目前针对mysql）
	 * 
	 * @param configuration
	 * @param databaseMetadata
	 * @param dialect
	 * @param defaultCatalog
	 * @param defaultSchema
	 * @param configTables
	 * 
	 */
	private void tbNotExistOrNameCheck(ICheckerContext schemaContext, ConfigurationWrapper configuration,
			DatabaseMetadata databaseMetadata, Dialect dialect, String defaultCatalog, String defaultSchema,
			Set<String> configTables) {
		// The iterator is limited to the module scope of the current check, so a partial check
		// sees only that scope's mappings.
		Iterator<Table> tbIter = configuration.getCheckTables(schemaContext.getCheckModuleScope());
		while (tbIter.hasNext()) {
			Table table = tbIter.next();
			// Tables that Hibernate does not treat as physical are skipped entirely, so they are
			// neither checked nor added to configTables.
			if (!table.isPhysicalTable()) {
				continue;
			}

			// The lower-case naming check runs only for a MySQL dialect; other databases skip
			// straight to the existence check.
			if (MetadataUtil.isMySQL(dialect)) {

				// 表名检测
				tbNameAndColumnNameCheck(schemaContext, configuration, table);
			}

			// Names are stored lower-cased so the later comparison ignores case: a mapped
			// "Sys_Org" and a database "sys_org" both become "sys_org" and match.
			configTables.add(table.getName().toLowerCase()); // 加入集合

			// 表不存在检测
			TableMetadata tableInfo = databaseMetadata.getTableMetadata(table.getName(),
					table.getSchema() == null ? defaultSchema : table.getSchema(),
					table.getCatalog() == null ? defaultCatalog : table.getCatalog(), table.isQuoted());

			// A null lookup means the table is missing, which is reported at ERROR level, unlike
			// the INFO findings elsewhere.
			if (tableInfo == null) {
				logger.info(new StringBuilder("表： [").append(table.getName()).append("] 不存在").toString());
				CheckResult checkResult = new CheckResult();
				checkResult.setFdModuleName(configuration.getModuleNameByTableName(table.getName()));
				checkResult.setFdLevelType(LevelType.ERROR);
				checkResult.setFdTable(table.getName());
				checkResult.setFdResult(ResourceUtil.getString("sysAdminDbchecker.tableNotExist", "sys-admin",
						null, table.getName()));

				// 修复结果反馈
				ResultRepair resultRepair = new ResultRepair();
				// The repair carries dialect-specific CREATE TABLE DDL built from the mapping,
				// resolved with the same default catalog and schema used in the lookup.
				String sql = table.sqlCreateString(dialect, configuration.getMapping(), defaultCatalog, defaultSchema);
				resultRepair.setParameter("sql", sql);

				checkResult.setResultRepair(resultRepair);
				schemaContext.addCheckResult(checkResult);
			}
		}
	}

	/**
	 * 表名小写检测
	 * 
	 * @param configuration
	 * @param table
	 * 
	 */
	private void tbNameAndColumnNameCheck(ICheckerContext schemaContext, ConfigurationWrapper configuration,
			Table table) {
		// A null name produces no finding.
		String tableName = table.getName();
		if (tableName == null) {
			return;
		}

		// 表名非小写
		if (!CheckerUtil.isLowerCase(tableName)) {
			logger.info(new StringBuilder("表： [").append(tableName).append("] 名称非小写").toString());
			CheckResult checkResult = new CheckResult();
			checkResult.setFdModuleName(configuration.getModuleNameByTableName(tableName));
			checkResult.setFdLevelType(LevelType.INFO);
			checkResult.setFdTable(tableName);
			checkResult.setFdResult(ResourceUtil.getString("sysAdminDbchecker.tableNameNotLowerCase",
					"sys-admin", null, tableName));

			ResultRepair resultRepair = new ResultRepair();
			// No automatic repair strategy is set; the repair holds only a suggestion repeating
			// the message, with an empty second text.
			resultRepair.setFdResultRepairStrategy(null);
			resultRepair.setFdSuggest(new Suggest(ResourceUtil.getString("sysAdminDbchecker.tableNameNotLowerCase",
					"sys-admin", null, tableName), ""));
			checkResult.setResultRepair(resultRepair);
			schemaContext.addCheckResult(checkResult);
		}
	}

	/**
	 * 配置表不存在检测
	 * 
	 * @param configuration
	 * @param databaseMetadata
	 * @param configTables
	 * 
	 */
	private void tbHbmNotExistCheck(ICheckerContext schemaContext, ConfigurationWrapper configuration,
			DatabaseMetadata databaseMetadata, Set<String> configTables) {
		// In a partial scope configTables covers only some modules, so this pass would wrongly
		// flag tables of every other module.
		if (schemaContext.getCheckModuleScope().isAll()) { // 只有当前为全库检测才进行
			Iterator<TableMetadata> tableMetadataIter = databaseMetadata.getTableMetadata();
			boolean isExist;
			while (tableMetadataIter.hasNext()) {
				isExist = false;
				// Lower-cased to match how configTables was filled; the reported table name is
				// therefore the lower-case form.
				String tableName = tableMetadataIter.next().getName().toLowerCase();
				if (configTables.contains(tableName)) {
					isExist = true;
				}
				// Unmapped database tables are INFO findings with no repair attached.
				if (!isExist) {
					logger.debug(new StringBuilder("表：[").append(tableName).append("] 在配置中不存在").toString());
					CheckResult checkResult = new CheckResult();
					checkResult.setFdModuleName(configuration.getModuleNameByTableName(tableName));
					checkResult.setFdLevelType(LevelType.INFO);
					checkResult.setFdTable(tableName);
					checkResult.setFdResult(ResourceUtil.getString("sysAdminDbchecker.tableConfigNotExist",
							"sys-admin", null, tableName));
					schemaContext.addCheckResult(checkResult);
				}
			}
		}
	}

}
