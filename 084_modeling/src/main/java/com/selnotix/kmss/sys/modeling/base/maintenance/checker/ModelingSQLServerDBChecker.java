/*
 * Compares a SQL Server database with the Hibernate mapping and adds CheckResult entries to the
 * checker context, each with a suggested repair script. check first asks whether row-versioning
 * isolation is on for the current database. When the core check and the metadata allow it, check
 * gathers the configured tables. It then runs checkTableFields twice: first on primary and foreign
 * key columns, filling pkFkColumnNames, then on the remaining columns, skipping those names.
 * Between the two passes checkTableBigFields builds a three-step script for CLOB columns stored as
 * text. The builders share string-key sets that stop a drop or alter from being emitted twice
 * within one pass, and addNewSqlItem puts a Go separator before every statement.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.checker;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.util.MetadataUtil;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.SQLServerDialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.checker.CheckerHelper;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.ConfigurationWrapper;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.core.ResultRepair;
import com.selnotix.kmss.sys.admin.dbchecker.core.Suggest;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ForeignKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.IndexMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.PrimaryKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.TableMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.util.CheckMeatdatakUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.sys.modeling.base.maintenance.schema.IModelingSchemaChecker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.util.StringUtils;

/**
 * Holds no per-check state except pkSquence, so one instance can serve several check calls; each
 * call builds its own maps, sets and scripts.
 */
public class ModelingSQLServerDBChecker implements IModelingSchemaChecker {

	private static final Logger logger = LoggerFactory.getLogger(ModelingSQLServerDBChecker.class);

	/**
	 * Counter added to regenerated primary key names in createTablePrimaryKey. It is never reset,
	 * so two keys renamed in the same millisecond still get different suffixes.
	 */
	private int pkSquence = 0;

	/**
	 * Results are reported in this order: the isolation-level suggestion, then an ERROR result
	 * (key-column nvarchar plus ntext script), then a SUGGEST result (other columns). Either of
	 * the last two is added only when its script is non-empty.
	 */
	@Override
	public void check(ICheckerContext schemaContext, @SuppressWarnings("rawtypes") Map checkTableMap) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("开始SQLServer检查SQLServer的脏读隔离级别是否不锁表专项检测...");
		}
		// A failure of the isolation check is logged and swallowed, so the column checks below
		// still run.
		try {
			checkDBReadCommitedStatus(schemaContext);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// When this core check returns false, only the isolation result (if any) is produced and
		// no column is examined.
		if (!MetadataUtil.checkCoreVersionForSQLServerDBCheck()) {
			logger.warn("核心版本在V13及V12.0.9.R.20160325 5 之前忽略nvarchar检查");
			return;
		}
		long start = System.currentTimeMillis();
		ConfigurationWrapper configuration = schemaContext.getConfiguration();
		DatabaseMetadata databaseMetadata = schemaContext.getDatabaseMetadata();
		Dialect dialect = schemaContext.getDialect();
		SQLServerDialectExt ext = new SQLServerDialectExt();
		// Every column check depends on batch-fast metadata; without it only a warning is logged.
		if (databaseMetadata.isSupportBatchFastModel()) {
			String catalog = configuration.getProperty("hibernate.default_catalog");
			String schema = configuration.getProperty("hibernate.default_schema");
			// 配置的表的元数据信息
			Iterator<Table> tbIter = configuration.getCheckTables(schemaContext.getCheckModuleScope());
			Map<String, Table> configTableMap = new HashMap<String, Table>();
			// Physical tables are keyed by lower-cased name, and so are non-physical tables named
			// in checkTableMap. Later lookups in buildDropPrimaryKey and buildDropColumnIndexes
			// lower-case the names they look up, so they find these entries. A table that
			// qualifies both ways is simply put twice under the same key.
			while (tbIter.hasNext()) {
				Table table = tbIter.next();
				if (table.isPhysicalTable()) {
					configTableMap.put(table.getName().toLowerCase(), table);
				}
				String tableName = table.getName().toLowerCase();
				// checkTableMap is expected to hold lower-cased table names as keys, because the
				// lookup uses the lower-cased name.
				if (checkTableMap.containsKey(tableName)) {
					configTableMap.put(tableName, table);
				}
			}
			// Filled by the first checkTableFields pass with table.column keys and read by the
			// second pass. The true pass must therefore run before the false pass, or key columns
			// would be reported twice.
			Set<String> pkFkColumnNames = new HashSet<String>();
			StringBuilder totalSuggestSql = new StringBuilder();
			// First pass: primary and foreign key columns. Its dropped constraints, indexes and
			// column alters are tracked only inside this call.
			StringBuilder totalPkFkSuggestSql = checkTableFields(schemaContext, configTableMap, catalog, schema, dialect,
					ext, databaseMetadata, configuration, pkFkColumnNames,true);
			if (totalPkFkSuggestSql != null && totalPkFkSuggestSql.length() > 0) {
				totalSuggestSql.append("-- --------------nvarchar-------------- --\r\n");
				totalSuggestSql.append(totalPkFkSuggestSql);
			}
			// Never returns null. Each flagged column adds text to all three steps at once, so
			// checking step one alone is enough to tell whether any column was found.
			String[] totalTextSuggestSql = checkTableBigFields(schemaContext, configTableMap, catalog, schema, dialect,
					ext, databaseMetadata, configuration);
			if (totalTextSuggestSql != null && totalTextSuggestSql[0].length() > 0) {
				totalSuggestSql.append("\r\n\r\n-- --------------ntext-------------- --\r\n");
				// The three steps are emitted as separate sections so the operator can verify each
				// one before going on. Dropping the original column in step two is only safe once
				// step one has copied every row.
				totalSuggestSql.append("\r\n\r\n-- --------注意：需要分三步执行，每执行一步，需要检查所有影响的行是否都成功执行，如果执行失败，请勿执行下一步，否则可能会丢失数据！--------- --\r\n");
				{
					totalSuggestSql.append("\r\n\r\n-- --------第一步：创建一个临时字段、复制原有字段内容到临时字段--------- --\r\n");
					totalSuggestSql.append(totalTextSuggestSql[0]);
				}
				{
					totalSuggestSql.append("\r\n\r\n-- --------第二步：删除原有字段、增加新字段、恢复数据--------- --\r\n");
					totalSuggestSql.append(totalTextSuggestSql[1]);
				}
				{
					totalSuggestSql.append("\r\n\r\n-- --------第三步：删除临时字段（可选操作）--------- --\r\n");
					totalSuggestSql.append(totalTextSuggestSql[2]);
				}
			}
			if (totalSuggestSql != null && totalSuggestSql.length() > 0) {
				CheckResult checkResult = new CheckResult();
				// The ERROR result carries the key-column nvarchar script together with the ntext
				// script. Its texts come from the sys-modeling-base resource bundle, and the
				// description gets the parameters levelType=ERROR and item=pkfk.
				String suggestName = ResourceUtil.getString("modelingDbchecker.sqlserverStringColumnIsNotNVARCHAR", "sys-modeling-base", null);
				checkResult.setFdModuleName(suggestName);
				checkResult.setFdLevelType(LevelType.ERROR);
				checkResult.setFdTable(suggestName);
				checkResult.setFdResult(suggestName);
				ResultRepair resultRepair = new ResultRepair();
				resultRepair.setFdResultRepairStrategy(null);
				resultRepair.setFdSuggest(new Suggest(ResourceUtil.getString("modelingDbchecker.repaireSql", "sys-modeling-base", null),
						totalSuggestSql.toString(),
						ResourceUtil.getString("modelingDbchecker.repaireDescription", "sys-modeling-base", null, "&levelType=ERROR"+"&item=pkfk")));
				checkResult.setResultRepair(resultRepair);
				schemaContext.addCheckResult(checkResult);
			}
			// Second pass: every other mapped column, skipping the keys collected into
			// pkFkColumnNames by the first pass.
			StringBuilder totalOtherSuggestSql = checkTableFields(schemaContext, configTableMap, catalog, schema, dialect,
					ext, databaseMetadata, configuration, pkFkColumnNames,false);
			if (totalOtherSuggestSql != null && totalOtherSuggestSql.length() > 0) {
				CheckResult checkResult = new CheckResult();
				String suggestName = ResourceUtil.getString("modelingDbchecker.sqlserverPkFkStringColumnIsNotNVARCHAR", "sys-modeling-base", null);
				checkResult.setFdModuleName(suggestName);
				checkResult.setFdLevelType(LevelType.SUGGEST);
				checkResult.setFdTable(suggestName);
				checkResult.setFdResult(suggestName);
				ResultRepair resultRepair = new ResultRepair();
				resultRepair.setFdResultRepairStrategy(null);
				resultRepair.setFdSuggest(new Suggest(ResourceUtil.getString("modelingDbchecker.repaireSql", "sys-modeling-base", null),
						totalOtherSuggestSql.toString(),
						ResourceUtil.getString("modelingDbchecker.repaireDescription", "sys-modeling-base", null, "&levelType=SUGGEST"+"&item=other")));
				checkResult.setResultRepair(resultRepair);
				schemaContext.addCheckResult(checkResult);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("检测字段信息完成。耗时：" + (System.currentTimeMillis() - start) + "毫秒");
			}
		} else {
			logger.warn("忽略SQLServer数据库专项检测,元数据暂时不支持此类检查 " + databaseMetadata);
		}
	}

	@SuppressWarnings("resource")
	private void checkDBReadCommitedStatus(ICheckerContext schemaContext) throws Exception {
		String dbName = "";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isok = true;
		try {
			conn = schemaContext.getConnectionProvider().getConnection();
			ps = conn.prepareStatement("select snapshot_isolation_state,is_read_committed_snapshot_on,name from sys.databases where database_id = (select dbid from sys.sysprocesses where spid = @@spid)");
			rs = ps.executeQuery();
			// Any row failing the test flags the database; dbName keeps the name from the last
			// failing row for the script.
			while (rs.next()) {
				if (rs.getInt(1) == 1 && rs.getInt(2) == 1) {
					continue;
				}
				dbName = rs.getString(3);
				isok = false;
			}
		} catch (SQLException e) {
			// If the query cannot run, the status is treated as fine, so no suggestion is built
			// from an unknown database name.
			isok = true;
			logger.error("检测SqlServer是否开启基于行版本控制的隔离级别失败", e);
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
			// The connection is given back through the same provider it came from, even after an
			// exception.
			schemaContext.getConnectionProvider().closeConnection(conn);
		}
		if (!isok) {
			CheckResult checkResult = new CheckResult();
			checkResult.setFdModuleName("数据库参数");
			checkResult.setFdLevelType(LevelType.SUGGEST);
			checkResult.setFdTable("数据库参数");
			checkResult.setFdResult("SqlServer没有开启基于行版本控制的隔离级别，开启该功能后事务将不锁查询。");
			ResultRepair resultRepair = new ResultRepair();
			resultRepair.setFdResultRepairStrategy(null);
			// The script uses HTML line breaks because the suggestion text is shown as markup.
			// WITH ROLLBACK IMMEDIATE ends open transactions, hence the warning to close sessions
			// first.
			resultRepair.setFdSuggest(new Suggest("修复脚本", "在数据库里面执行如下脚本：<br><br>" + "ALTER DATABASE "
					+ dbName + "<br>" + "SET ALLOW_SNAPSHOT_ISOLATION ON<br>" + "Go<br>" + "ALTER DATABASE "
					+ dbName + "<br>" + "SET READ_COMMITTED_SNAPSHOT ON<br>" + "WITH ROLLBACK IMMEDIATE<br>"
					+ "Go<br>" + "<br><font color=red>注意:该脚本运行前要先关闭所有已经连接到服务器的会话。</font>"));
			checkResult.setResultRepair(resultRepair);
			schemaContext.addCheckResult(checkResult);
		}
	}

	/**
	 * Returns the accumulated script for one pass, possibly empty. With the flag true it handles
	 * mapped primary key columns (then recreates the key) and foreign key columns, recording their
	 * names. With the flag false it handles all other columns.
	 */
	private StringBuilder checkTableFields(ICheckerContext schemaContext, Map<String, Table> configTableMap,
			String catalog, String schema, Dialect dialect, DialectExt dialectExt, DatabaseMetadata databaseMetadata,
			ConfigurationWrapper configuration, Set<String> pkFkColumnNames,boolean primaryAndForeignKeyFlag) throws Exception {
		StringBuilder totalSuggestSql = new StringBuilder();
		Set<String> dropItemKeyList = new HashSet<String>();
		Set<String> alterItemKeyList = new HashSet<String>();
		Iterator<Table> tbIter = configTableMap.values().iterator();
		while (tbIter.hasNext()) {
			Table table = tbIter.next();
			// An unset table schema or catalog falls back to the configured default. Mapped tables
			// that do not exist in the database come back null and are skipped.
			TableMetadata tableInfo = databaseMetadata.getTableMetadata(table.getName(),
					table.getSchema() == null ? schema : table.getSchema(),
					table.getCatalog() == null ? catalog : table.getCatalog(), table.isQuoted());
			if (tableInfo != null) {
				String fdModelName = configuration.getModuleNameByTableName(table.getName());
				// 检查主键及外键
				if(primaryAndForeignKeyFlag){
					// Only a named primary key with at least one column is checked. A key with a
					// null name could not be dropped or recreated by name.
					if (table.getPrimaryKey() != null && table.getPrimaryKey().getName() != null
							&& table.getPrimaryKey().getColumns() != null && !table.getPrimaryKey().getColumns().isEmpty()) {
						Iterator foreignKeyItr = table.getPrimaryKey().getColumnIterator();
						StringBuilder primaryCheckSql = new StringBuilder();
						while (foreignKeyItr.hasNext()) {
							Column column = (Column) foreignKeyItr.next();
							// The key is recorded before the database lookup, so a key column
							// missing from the database is still excluded from the second pass.
							pkFkColumnNames.add(table.getName() + "." + column.getName());
							ColumnMetadata columnInfo = tableInfo.getColumnMetadata(column.getName());
							if (columnInfo == null) {
								logger.warn("表： [" + table.getName() + "]， 字段： [" + column.getName() + "，主键字段在数据库中没找到！");
								continue;
							}
							// 配置的主键字段按照对应的hibernate映射获取到的字段类型
							int configTypeCode = column.getSqlTypeCode(configuration.getMapping());
							// A column is flagged only when Hibernate maps it to VARCHAR and
							// MetadataUtil judges the database column to be a non-Unicode varchar.
							if (configTypeCode == Types.VARCHAR && MetadataUtil.isSQLServerVarcharColumn(columnInfo)) {
								if (logger.isDebugEnabled()) {
									logger.debug("表： [" + table.getName() + "]， 字段： [" + column.getName() + ":"
											+ configTypeCode + "，应该为nvarchar 数据库SQL类型:" + columnInfo.getTypeName());
								}
								StringBuilder checkSql = stringColumnIsNotNvarchar(schemaContext, configuration, dialect,
										dialectExt, catalog, schema, table, column, columnInfo, fdModelName,
										dropItemKeyList, alterItemKeyList, configTableMap,true);
								if (checkSql.length() > 0) {
									primaryCheckSql.append(checkSql);
								}
							}
						}
						// The key is rebuilt only when some primary key column produced SQL. Its
						// drop and create statements follow the column alters already in
						// totalSuggestSql.
						if (primaryCheckSql.length() > 0) {
							totalSuggestSql.append(primaryCheckSql);
							// 创建主键
							createTablePrimaryKey(schemaContext, configuration, dialectExt, dialect, catalog, schema,
									table, tableInfo, dropItemKeyList, alterItemKeyList, totalSuggestSql, configTableMap);
						}
					}
					// Foreign key columns are altered with the nullability read from the database,
					// not forced to not null.
					Iterator foreignKeyItr = table.getForeignKeyIterator();
					while (foreignKeyItr.hasNext()) {
						ForeignKey foreignKey = (ForeignKey) foreignKeyItr.next();
						Iterator colIter = foreignKey.getColumnIterator();
						while (colIter.hasNext()) {
							Column column = (Column) colIter.next();
							ColumnMetadata columnInfo = tableInfo.getColumnMetadata(column.getName());
							pkFkColumnNames.add(table.getName() + "." + column.getName());
							if (columnInfo == null) {
								logger.warn("表： [" + table.getName() + "]， 字段： [" + column.getName() + "，外键字段在数据库中没找到！");
								continue;
							}
							// 配置的外键字段按照对应的hibernate映射获取到的字段类型
							int configTypeCode = column.getSqlTypeCode(configuration.getMapping());
							if (configTypeCode == Types.VARCHAR && MetadataUtil.isSQLServerVarcharColumn(columnInfo)) {
								logger.info("表： [" + table.getName() + "]， 字段： [" + column.getName() + ":"
										+ configTypeCode + "，应该为nvarchar 数据库SQL类型:" + columnInfo.getTypeName());
								StringBuilder checkSql = stringColumnIsNotNvarchar(schemaContext, configuration, dialect,
										dialectExt, catalog, schema, table, column, columnInfo, fdModelName,
										dropItemKeyList, alterItemKeyList, configTableMap,false);
								if (checkSql.length() > 0) {
									totalSuggestSql.append(checkSql);
								}
							}
						}
					}
				}else{
					// 检查其他字段
					Iterator foreignKeyItr = table.getColumnIterator();
					while (foreignKeyItr.hasNext()) {
						Column column = (Column) foreignKeyItr.next();
						if(pkFkColumnNames.contains(table.getName() + "." + column.getName())){
							if (logger.isDebugEnabled()) {
								logger.debug("其他字段检测表： [" + table.getName()
										+ "]， 忽略主外键字段： [" + column.getName());
							}
							continue;
						}
						ColumnMetadata columnInfo = tableInfo.getColumnMetadata(column.getName());
						if (columnInfo == null) {
							logger.warn("表： [" + table.getName() + "]， 字段： [" + column.getName() + "，外键字段在数据库中没找到！");
							continue;
						}
						// 配置的字段按照对应的hibernate映射获取到的字段类型
						int configTypeCode = column.getSqlTypeCode(configuration.getMapping());
						if (configTypeCode == Types.VARCHAR && MetadataUtil.isSQLServerVarcharColumn(columnInfo)) {
							logger.warn("表： [" + table.getName() + "]， 字段： [" + column.getName() + ":"
									+ configTypeCode + "，应该为nvarchar 数据库SQL类型:" + columnInfo.getTypeName());
							StringBuilder checkSql = stringColumnIsNotNvarchar(schemaContext, configuration, dialect,
									dialectExt, catalog, schema, table, column, columnInfo, fdModelName,
									dropItemKeyList, alterItemKeyList, configTableMap,false);
							if (checkSql.length() > 0) {
								totalSuggestSql.append(checkSql);
							}
						}
					}
				}
			}
		}
		return totalSuggestSql;
	}



	/**
	 * Builds a three-part script turning CLOB-mapped columns stored as text into ntext. index
	 * starts at 1 and rises for each flagged column across all tables, giving each one its own
	 * temp_test_N column within the script. The duplicate-key set here is separate from the
	 * nvarchar passes.
	 */
	private String[] checkTableBigFields(ICheckerContext schemaContext, Map<String, Table> configTableMap,
			String catalog, String schema, Dialect dialect, DialectExt dialectExt, DatabaseMetadata databaseMetadata,
			ConfigurationWrapper configuration) throws Exception {
		StringBuilder step_1 = new StringBuilder();
		StringBuilder step_2 = new StringBuilder();
		StringBuilder step_3 = new StringBuilder();

		Set<String> alterItemKeyList = new HashSet<String>();
		int index = 1;
		Iterator<Table> tbIter = configTableMap.values().iterator();
		while (tbIter.hasNext()) {
			Table table = tbIter.next();
			TableMetadata tableInfo = databaseMetadata.getTableMetadata(table.getName(),
					table.getSchema() == null ? schema : table.getSchema(),
					table.getCatalog() == null ? catalog : table.getCatalog(), table.isQuoted());
			if (tableInfo != null) {
				Iterator colIter = table.getColumnIterator();
				while (colIter.hasNext()) {
					Column column = (Column) colIter.next();
					ColumnMetadata columnInfo = tableInfo.getColumnMetadata(column.getName());
					if (columnInfo == null) {
						logger.warn("表： [" + table.getName() + "]， 字段： [" + column.getName() + "，外键字段在数据库中没找到！");
						continue;
					}
					// 配置的字段按照对应的hibernate映射获取到的字段类型
					int configTypeCode = column.getSqlTypeCode(configuration.getMapping());
					if (configTypeCode == Types.CLOB && MetadataUtil.isSQLServerTextColumn(columnInfo)) {
						logger.warn("表： [" + table.getName() + "]， 字段： [" + column.getName() + ":" + configTypeCode
								+ "]，应该为ntext 数据库SQL类型:" + columnInfo.getTypeName());
						// index++ is evaluated before the call, so a duplicate that returns null
						// still uses up a number. Temp names stay unique but may skip values.
						String[] checkSql = stringColumnIsNotNtext(dialect, catalog, schema, table, column, index++,
								alterItemKeyList);
						if (checkSql != null) {
							step_1.append(checkSql[0]);
							step_2.append(checkSql[1]);
							step_3.append(checkSql[2]);
						}
					}
				}
			}
		}
		return new String[] { step_1.toString(), step_2.toString(), step_3.toString() };
	}

	/**
	 * Returns null for a table.column already handled. Otherwise returns three strings, one per
	 * step. For index 2, table T and column C, step one is add temp_test_2 ntext plus update T set
	 * temp_test_2 = C. Step two drops C, re-adds it as ntext and copies back. Step three drops
	 * temp_test_2.
	 */
	private String[] stringColumnIsNotNtext(Dialect dialect, String catalog, String schema, Table table, Column column,
			int index, Set<String> alterItemKeyList) {
		String alterSqlKey = "col.alter." + table.getName() + "." + column.getName();
		if (alterItemKeyList.contains(alterSqlKey)) {
			if (logger.isDebugEnabled()) {
				logger.debug("ignore duplicated alter column sql key:" + alterSqlKey);
			}
			return null;
		}
		// The table name is qualified with the given catalog and schema, and the column name is
		// quoted the way the dialect requires.
		String tableName = table.getQualifiedName(dialect, catalog, schema);
		String columnName = column.getQuotedName(dialect);
		StringBuilder step_1 = new StringBuilder();
		StringBuilder step_2 = new StringBuilder();
		StringBuilder step_3 = new StringBuilder();

		buildTextSql(step_1, tableName, columnName, index, 1);

		buildTextSql(step_1, tableName, columnName, index, 2);

		buildTextSql(step_2, tableName, columnName, index, 3);
		buildTextSql(step_2, tableName, columnName, index, 4);
		buildTextSql(step_2, tableName, columnName, index, 5);

		buildTextSql(step_3, tableName, columnName, index, 6);

		// Each step ends with a line break so the entries from successive columns stay apart in
		// the merged script.
		step_1.append("\r\n");
		step_2.append("\r\n");
		step_3.append("\r\n");
		// The key is recorded only after the SQL is built, so a second call for the same column
		// returns null.
		alterItemKeyList.add(alterSqlKey);
		return new String[] { step_1.toString(), step_2.toString(), step_3.toString() };
	}

	/**
	 * type picks one of six statements matching stringColumnIsNotNtext's steps. Any other value
	 * still appends a Go followed by an empty statement.
	 */
	private void buildTextSql(StringBuilder suggestSql, String tableName, String columnName, int index, int type) {
		StringBuffer alter = null;
		switch (type) {
			case 1:
				alter = new StringBuffer("alter table ").append(tableName).append(" add temp_test_").append(index)
						.append(" ntext");
				break;
			case 2:
				alter = new StringBuffer("update ").append(tableName).append(" set temp_test_").append(index)
						.append(" = ").append(columnName);
				break;
			case 3:
				alter = new StringBuffer("alter table ").append(tableName).append(" drop column ").append(columnName);
				break;
			case 4:
				alter = new StringBuffer("alter table ").append(tableName).append(" add ").append(columnName)
						.append(" ntext");
				break;
			case 5:
				alter = new StringBuffer("update ").append(tableName).append(" set ").append(columnName)
						.append(" = temp_test_").append(index);
				break;
			case 6:
				alter = new StringBuffer("alter table ").append(tableName).append(" drop column temp_test_")
						.append(index);
				break;
			default:
				alter = new StringBuffer();
				break;
		}
		addNewSqlItem(suggestSql, alter.toString());
		if (logger.isDebugEnabled()) {
			logger.debug("alter col sql:" + alter.toString());
		}
	}

	/**
	 * The order is fixed: foreign keys referencing this column's primary key, then that key, then
	 * foreign keys on the column, then its remaining indexes, and finally the alter. The alter
	 * would fail while those constraints and indexes still depend on the column.
	 */
	private StringBuilder stringColumnIsNotNvarchar(ICheckerContext schemaContext, ConfigurationWrapper configuration,
			Dialect dialect, DialectExt dialectExt, String catalog, String schema, Table table, Column column,
			ColumnMetadata columnInfo, String fdModelName, Set<String> dropItemKeyList, Set<String> alterItemKeyList,
			Map<String, Table> configTableMap,boolean isConfigPrimaryKey) {
		StringBuilder suggestSql = new StringBuilder();
		PrimaryKeyMetadata primaryKey = columnInfo.getReferPrimaryKey();
		Set<String> fkNameList = new HashSet<String>();
		if (primaryKey != null) {
			Iterator foreignKeysItr = columnInfo.getReferPrimaryKeyForeignKeysItr();
			if (foreignKeysItr != null) {
				while (foreignKeysItr.hasNext()) {
					ForeignKeyMetadata foreignKey = (ForeignKeyMetadata) foreignKeysItr.next();
					buildDropForeignKey(dialectExt, dialect, catalog, schema, table, dropItemKeyList, configTableMap,
							suggestSql, foreignKey);
				}
			}
			buildDropPrimaryKey(dialectExt, dialect, catalog, schema, table, dropItemKeyList, configTableMap,
					suggestSql, primaryKey);
		}
		Iterator foreignKeysItr = columnInfo.getReferForeignKeysItr();
		if (foreignKeysItr != null) {
			while (foreignKeysItr.hasNext()) {
				ForeignKeyMetadata foreignKey = (ForeignKeyMetadata) foreignKeysItr.next();
				buildDropForeignKey(dialectExt, dialect, catalog, schema, table, dropItemKeyList, configTableMap,
						suggestSql, foreignKey);
				// Names of the dropped foreign keys are lower-cased and kept so that indexes with
				// the same names are not dropped a second time below.
				if (foreignKey != null) {
					if (foreignKey.getName() != null) {
						fkNameList.add(foreignKey.getName().toLowerCase());
					}
				}
			}
		}
		// An index named like the primary key is its backing index, which goes away with the
		// constraint dropped above, so buildDropColumnIndexes skips it.
		String ignorePk = null;
		if (primaryKey != null) {
			ignorePk = primaryKey.getName();
		}
		buildDropColumnIndexes(schemaContext, dialectExt, dialect, catalog, schema, table, dropItemKeyList,
				configTableMap, suggestSql, columnInfo, ignorePk, fkNameList);
		Mapping mapping = configuration.getMapping();
		buildAlterColumnNvarchar(dialect, dialectExt, catalog, schema, table, alterItemKeyList, suggestSql, column,
				columnInfo, mapping,isConfigPrimaryKey);
		return suggestSql;
	}

	/**
	 * Appends only when DialectExt returns non-empty SQL. The shared drop-key set and table map
	 * are passed through to that builder.
	 */
	private void buildDropForeignKey(DialectExt dialectExt, Dialect dialect, String catalog, String schema, Table table,
			Set<String> dropItemKeyList, Map<String, Table> configTableMap, StringBuilder suggestSql,
			ForeignKeyMetadata foreignKey) {
		String sql = DialectExt.buildSqlDropForeignKey(dialectExt, dialect, catalog, schema, table, dropItemKeyList,
				configTableMap, foreignKey);
		if (StringUtils.hasLength(sql)) {
			addNewSqlItem(suggestSql, sql);
		}
	}

	/**
	 * Nothing is emitted when the key's name or table name is unknown. Quoting follows the
	 * configured table found by lower-cased name, falling back to the current table.
	 */
	private void buildDropPrimaryKey(DialectExt dialectExt, Dialect dialect, String catalog, String schema, Table table,
			Set<String> dropItemKeyList, Map<String, Table> configTableMap, StringBuilder suggestSql,
			PrimaryKeyMetadata primaryKey) {
		String name = primaryKey.getName();
		String tableName = primaryKey.getTableName();
		if (name != null && tableName != null) {
			boolean quoted = table.isQuoted();
			Table currentTable = configTableMap.get(tableName.toLowerCase());
			if (currentTable != null) {
				quoted = currentTable.isQuoted();
			}
			String sql = DialectExt.buildSqlDropConstraint(dialectExt, dialect, catalog, schema, tableName, name,
					quoted);
			// A key of the form pk.drop.table.name ensures a primary key that many columns share
			// is dropped only once per pass.
			String dropSqlKey = "pk.drop." + tableName + "." + name;
			if (!dropItemKeyList.contains(dropSqlKey)) {
				dropItemKeyList.add(dropSqlKey);
				addNewSqlItem(suggestSql, sql);
				if (logger.isDebugEnabled()) {
					logger.debug("drop pk sql:" + sql);
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("ignore duplicated drop pk sql:" + sql);
				}
			}
		}
	}

	/**
	 * Drops every index on the column except one named like ignorePk (compared without case) or
	 * one whose lower-cased name is in ignoreFkList. Indexes without a name are skipped.
	 */
	private void buildDropColumnIndexes(ICheckerContext schemaContext, DialectExt dialectExt, Dialect dialect,
			String catalog, String schema, Table table, Set<String> dropItemKeyList,
			Map<String, Table> configTableMap, StringBuilder suggestSql, ColumnMetadata columnInfo, String ignorePk,
			Set<String> ignoreFkList) {
		Iterator<IndexMetadata> indexItr = columnInfo.getReferIndexItr();
		if (indexItr != null) {
			while (indexItr.hasNext()) {
				IndexMetadata index = indexItr.next();
				if (ignorePk != null) {
					if (index != null && ignorePk.equalsIgnoreCase(index.getName())) {
						if (logger.isDebugEnabled()) {
							logger.debug("忽略与主键名称相同的索引删除" + table.getName() + "." + ignorePk);
						}
						continue;
					}
				}
				if (ignoreFkList != null && !ignoreFkList.isEmpty()) {
					if (index != null && index.getName() != null) {
						String lowerCaseIndexName = index.getName().toLowerCase();
						if (ignoreFkList.contains(lowerCaseIndexName)) {
							if (logger.isDebugEnabled()) {
								logger.debug("忽略与外键名称相同的索引删除" + table.getName() + "." + index.getName());
							}
							continue;
						}
					}
				}
				if (index != null && index.getName() != null) {
					boolean quoted = table.isQuoted();
					Table currentTable = configTableMap.get(index.getTableName().toLowerCase());
					if (currentTable != null) {
						quoted = currentTable.isQuoted();
					}
					String sql = null;
					String prefix = "idx.drop.";
					// A unique index that backs a unique constraint has to be removed with drop
					// constraint, so it gets its own prefix in the duplicate key. Any other index
					// uses drop index.
					if (index.isUnique() && index.isUniqueKeyConstraint()) {
						sql = DialectExt.buildSqlDropConstraint(dialectExt, dialect, catalog, schema,
								index.getTableName(), index.getName(), quoted);
						prefix = "unikey.drop.";
					} else {
						sql = DialectExt.buildSqlDropIndex(dialectExt, dialect, index.getTableName(), index.getName(),
								catalog, schema, quoted);
					}
					String dropSqlKey = prefix + index.getTableName() + "." + index.getName();
					if (!dropItemKeyList.contains(dropSqlKey)) {
						dropItemKeyList.add(dropSqlKey);
						addNewSqlItem(suggestSql, sql);
						if (logger.isDebugEnabled()) {
							logger.debug(prefix + "sql:" + sql);
						}
					} else {
						if (logger.isDebugEnabled()) {
							logger.debug("ignore duplicated drop index sql:" + sql);
						}
					}
				}
			}
		}
	}

	/**
	 * Emits one alter column to nvarchar per table.column per pass. Lengths above 4000, the
	 * largest explicit nvarchar length, are capped to 4000, or to 450 when the column has a key or
	 * index; 450 two-byte characters fill 900 bytes. Example: length 8000 becomes 4000 when plain
	 * and 450 when indexed, while 1000 is left as is.
	 */
	private void buildAlterColumnNvarchar(Dialect dialect, DialectExt dialectExt, String catalog, String schema,
			Table table, Set<String> alterItemKeyList, StringBuilder suggestSql, Column column,
			ColumnMetadata columnInfo, Mapping mapping,boolean isConfigPrimaryKey) {
		String alterSqlKey = "col.alter." + table.getName() + "." + column.getName();
		if (alterItemKeyList.contains(alterSqlKey)) {
			if (logger.isDebugEnabled()) {
				logger.debug("ignore duplicated alter column sql key:" + alterSqlKey);
			}
		} else {
			StringBuffer alter = new StringBuffer("alter table ")
					.append(table.getQualifiedName(dialect, catalog, schema)).append(' ')
					.append(dialectExt.getModifyColumnString()).append(' ').append(column.getQuotedName(dialect))
					.append(' ');
			if (column.getLength() > 4000) {
				int length = 4000;
				// 如果是索引、外键、主键等情况限制到450
				if (column.getLength() > 450) {
					if (CheckMeatdatakUtil.columnHasKeyOrIndexInTable(table, column)) {
						length = 450;
						if (logger.isDebugEnabled()) {
							logger.debug("列:" + column.getName() + "有索引外键主键等不能超过450，表名：" + table.getName() + " 表名:"
									+ table.getName());
						}
					}
				}
				// This changes the mapped Column itself, so later SQL built from it, such as the
				// primary key create statement, sees the capped length.
				column.setLength(length);
			}
			// For example varchar(200) becomes nvarchar(200). Text that already contains nvarchar
			// is kept as is, and a type without varchar passes through unchanged.
			String sqlType = column.getSqlType(dialect, mapping).toLowerCase();
			if (sqlType.indexOf("nvarchar") == -1) {
				sqlType = sqlType.replace("varchar", "nvarchar");
			}
			alter.append(sqlType);
			String defaultValue = column.getDefaultValue();
			// The mapped default value is inserted as written, with no quoting added.
			if (defaultValue != null) {
				alter.append(" default ").append(defaultValue);
			}
			// 主键一定不为为空，配置就是主键的也一定是不能为空的情况
			if (isConfigPrimaryKey || !CheckerHelper.getNullAbleBoolean(columnInfo.getNullable())) {
				alter.append(" not null");
			}
			alterItemKeyList.add(alterSqlKey);
			addNewSqlItem(suggestSql, alter.toString());
			if (logger.isDebugEnabled()) {
				logger.debug("alter col sql:" + alter.toString());
			}
		}
	}

	// 根据配置的主键从新创建
	protected void createTablePrimaryKey(ICheckerContext schemaContext, ConfigurationWrapper configuration,
			DialectExt dialectExt, Dialect dialect, String catalog, String schema, Table table, TableMetadata tableInfo,
			Set<String> dropItemKeyList, Set<String> alterItemKeyList, StringBuilder suggestSql,
			Map<String, Table> configTableMap) {
		// If the database has a primary key, this drops the foreign keys that reference it (found
		// through its first column) and then the key itself. When the database key columns differ
		// from the mapped ones, in any order, or no key exists, the mapped key columns are
		// prepared first. Finally the mapped key is renamed and a create statement is appended.
		boolean primaryKeyColumnsMatched = false;
		@SuppressWarnings("rawtypes")
		List<?> columns = table.getPrimaryKey().getColumns();
		// 删除主键之前应该删除被主键关联的外键
		if (tableInfo.getPrimaryKey() != null && tableInfo.getPrimaryKey().getColumns().length > 0) {
			Iterator<ForeignKeyMetadata> referPrimaryKeyForeignKeysItr = tableInfo.getPrimaryKey()
					.getColumns()[0].getReferPrimaryKeyForeignKeysItr();
			if (referPrimaryKeyForeignKeysItr != null) {
				while (referPrimaryKeyForeignKeysItr.hasNext()) {
					ForeignKeyMetadata referPrimaryKeyForeignKey = referPrimaryKeyForeignKeysItr.next();
					if (referPrimaryKeyForeignKey != null && referPrimaryKeyForeignKey.getName() != null) {
						String sql = DialectExt.buildSqlDropForeignKey(dialectExt, dialect, catalog, schema, table,
								dropItemKeyList, configTableMap, referPrimaryKeyForeignKey);
						if (StringUtils.hasLength(sql)) {
							addNewSqlItem(suggestSql, sql);
						}
					}
				}
			}
			// Same key form as buildDropPrimaryKey, so a key already dropped through a column
			// earlier in this pass is not dropped again when the names agree.
			String newPkName = "pk.drop." + tableInfo.getName() + "." + tableInfo.getPrimaryKey().getName();
			if (!dropItemKeyList.contains(newPkName)) {
				dropItemKeyList.add(newPkName);
				String sql = DialectExt.buildSqlDropConstraint(dialectExt, dialect, catalog, schema, table.getName(),
						tableInfo.getPrimaryKey().getName(), table.isQuoted());
				addNewSqlItem(suggestSql, sql);
			}
		}
		List<ColumnMetadata> columnsInfo = new ArrayList<ColumnMetadata>();
		if (tableInfo.getPrimaryKey() != null && tableInfo.getPrimaryKey().getColumns().length > 0) {
			columnsInfo = Arrays.asList(tableInfo.getPrimaryKey().getColumns());
			primaryKeyColumnsMatched = CheckerHelper.isSameColumnWithoutOrder(columns, columnsInfo);
		}
		// When the columns already match, only the flagged columns were altered by
		// checkTableFields. Otherwise every mapped key column found in the database is altered,
		// and the alter-key set stops repeats.
		if (!primaryKeyColumnsMatched) {
			preparePrimaryKeyCreation(schemaContext, configuration, dialectExt, dialect, catalog, schema, table,
					tableInfo, dropItemKeyList, alterItemKeyList, suggestSql, configTableMap);
		}
		pkSquence++;
		// The name is the mapped name, then the current time in milliseconds, then the counter.
		// With name pk_a, a millisecond value of 1000 and a counter now at 3, the result is
		// pk_a10003. The rename stays on the mapped key object.
		String newPkName = table.getPrimaryKey().getName() + System.currentTimeMillis() + pkSquence;
		table.getPrimaryKey().setName(newPkName);
		// If the key's table object carries another name, the create statement would target that
		// table, so the key is repointed at this table and the change is logged.
		if (table.getPrimaryKey().getTable() != null
				&& !table.getName().equals(table.getPrimaryKey().getTable().getName())) {
			String sql = table.getPrimaryKey().getTable().getName();
			table.getPrimaryKey().setTable(table);
			logger.warn("创建主键发现Hibernate表的主键约束的getTable返回的不是当前表, 自动修复" + table.getName() + " != " + sql
					+ " 修复后生成sql= " + table.getPrimaryKey().sqlCreateString(dialect,
							configuration.getMapping(), catalog, schema));
		}
		String sql = table.getPrimaryKey().sqlCreateString(dialect, configuration.getMapping(), catalog, schema);
		addNewSqlItem(suggestSql, sql);
	}

	// 删除配置主键列上的外键和索引，并将这些列修改为nvarchar
	protected void preparePrimaryKeyCreation(ICheckerContext schemaContext, ConfigurationWrapper configuration,
			DialectExt dialectExt, Dialect dialect, String catalog, String schema, Table table, TableMetadata tableInfo,
			Set<String> dropItemKeyList, Set<String> alterItemKeyList, StringBuilder suggestSql,
			Map<String, Table> configTableMap) {
		// Covers every mapped key column that exists in the database. It drops the column's
		// foreign keys, recording their names, then its indexes except the database primary key's,
		// then alters the column with not null forced because it will join the new primary key.
		@SuppressWarnings("rawtypes")
		List<?> columns = table.getPrimaryKey().getColumns();
		Mapping mapping = configuration.getMapping();
		for (int i = 0; i < columns.size(); i++) {
			Object columnObj = columns.get(i);
			if (columnObj != null && columnObj instanceof Column) {
				Column column = (Column) columnObj;
				if (column.getName() != null) {
					ColumnMetadata columnInfo = tableInfo.getColumnMetadata(column.getName());
					if (columnInfo != null) {
						// 已存在不能删除的主键
						String ignorePk = null;
						if (tableInfo.getPrimaryKey() != null) {
							ignorePk = tableInfo.getPrimaryKey().getName();
						}
						Set<String> ignoreFkList = new HashSet<String>();
						Iterator<ForeignKeyMetadata> foreignKeysItr = columnInfo.getReferForeignKeysItr();
						if (foreignKeysItr != null) {
							while (foreignKeysItr.hasNext()) {
								ForeignKeyMetadata foreignKey = foreignKeysItr.next();
								if (foreignKey != null && foreignKey.getName() != null) {
									ignoreFkList.add(foreignKey.getName().toLowerCase());
									String sql = DialectExt.buildSqlDropForeignKey(dialectExt, dialect, catalog, schema,
											table, dropItemKeyList, configTableMap, foreignKey);
									if (StringUtils.hasLength(sql)) {
										addNewSqlItem(suggestSql, sql);
									}
								}
							}
						}
						buildDropColumnIndexes(schemaContext, dialectExt, dialect, catalog, schema, table,
								dropItemKeyList, configTableMap, suggestSql, columnInfo, ignorePk, ignoreFkList);
						buildAlterColumnNvarchar(dialect, dialectExt, catalog, schema, table, alterItemKeyList,
								suggestSql, column, columnInfo, mapping,true);
					}
				}
			}
		}
	}

	/**
	 * Each statement is preceded by a line holding Go, the batch separator that SQL Server client
	 * tools recognise, so every script starts with a Go line and each statement runs as its own
	 * batch.
	 */
	private void addNewSqlItem(StringBuilder suggestSql, String sql) {
		suggestSql.append("\r\nGo\r\n");
		suggestSql.append(sql);
	}

}
