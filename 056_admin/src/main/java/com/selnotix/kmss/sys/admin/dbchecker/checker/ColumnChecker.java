/*
 * Compares every physical table of the mapping in the checked module scope against the live
 * database metadata, column by column, and records each finding in the checker context. For each
 * configured column it reports a missing column with an ADD statement. When a dialect extension
 * exists it checks type and then length or precision, and it checks nullability for every existing
 * column. Afterwards it reports database columns the mapping does not contain. Type and size
 * findings get their SQL from sqlModifyColumnString, which asks the dialect extension for ALTER
 * statements and, for type changes, appends drops of dependent keys and indexes; dropItemKeyList
 * is shared by all tables of one run, while fkNameList is rebuilt per table.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker;

import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExtFactory;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.TypeSizeMatchResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.ConfigurationWrapper;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.ISchemaChecker;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.core.ResultRepair;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ForeignKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.TableMetadata;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;
import org.springframework.util.StringUtils;

/**
 * 字段检测
 */
public class ColumnChecker implements ISchemaChecker {

	private static final Log logger = LogFactory
			.getLog(ColumnChecker.class);

	/**
	 * Runs in two passes: the first gathers the tables to check, the second checks every column of
	 * each table found in the database, then runs the reverse check for that table; the total time
	 * is logged at the end.
	 */
	@Override
    public void check(ICheckerContext schemaContext) throws Exception {
		logger.info("开始检测字段信息...");
		long start = System.currentTimeMillis();
		ConfigurationWrapper configuration = schemaContext
				.getConfiguration();
		DatabaseMetadata databaseMetadata = schemaContext
				.getDatabaseMetadata();
		Dialect dialect = schemaContext.getDialect();
		DialectExt dialectExt = DialectExtFactory
				.getDialectExt(dialect);
		// A missing extension does not stop the run: missing columns, nullability and unmapped
		// columns are still reported, but type, length and precision checks are skipped for every
		// column.
		if (dialectExt == null) {
			logger.warn(new StringBuilder().append("该工具不支持方言：[")
					.append(dialect)
					.append("] 的字段类型、字段长度或精度的检测").toString());
		}

		// Used as fallbacks when a mapped table declares no schema or catalog of its own, both for
		// the metadata lookup and for qualifying table names in generated SQL.
		String defaultCatalog = configuration
				.getProperty("hibernate.default_catalog");
		String defaultSchema = configuration
				.getProperty("hibernate.default_schema");

		Iterator<Table> tbIter = configuration
				.getCheckTables(schemaContext.getCheckModuleScope());
		// Keyed by lower-cased table name, so two mapped tables differing only in case collapse
		// into one entry, with the later one kept; the map is also handed to the foreign-key drop
		// builders.
		Map<String, Table> configTableMap = new HashMap<>();
		// Created once per run and passed through to every DialectExt drop builder for all tables,
		// so its contents carry over from one table to the next.
		Set<String> dropItemKeyList = new HashSet<>();

		while (tbIter.hasNext()) {
			Table table = tbIter.next();
			// Tables that are not physical are kept out of the map and so out of all later checks.
			if (!table.isPhysicalTable()) {
				continue;
			}
			configTableMap.put(table.getName().toLowerCase(), table);
		}

		tbIter = configTableMap.values().iterator();
		while (tbIter.hasNext()) {
			Table table = tbIter.next();
			TableMetadata tableInfo = databaseMetadata
					.getTableMetadata(
							table.getName(),
							table.getSchema() == null ? defaultSchema : table
									.getSchema(),
							table.getCatalog() == null ? defaultCatalog : table
									.getCatalog(), table.isQuoted());
			// A table absent from the database is skipped here, so it yields no column findings
			// and no reverse check.
			if (tableInfo == null) {
				continue;
			}
			// Lower-cased names of foreign keys scheduled for dropping while fixing this table's
			// column types; later type fixes on the same table see the names gathered by earlier
			// columns.
			Set<String> fkNameList = new HashSet<String>();
			Set<String> configColumn = new HashSet<String>();
			// Looked up once per table and attached to every finding for its columns.
			String fdModelName = configuration
					.getModuleNameByTableName(table.getName());

			Iterator<?> colIter = table.getColumnIterator();
			while (colIter.hasNext()) {
				Column column = (Column) colIter.next();
				// Stored lower-cased so the reverse check matches database names without regard to
				// case, e.g. FD_ID in the database matches fd_id in the mapping.
				configColumn.add(column.getName().toLowerCase());
				ColumnMetadata columnInfo = tableInfo
						.getColumnMetadata(column.getName());

				if (columnInfo == null) {
					logger.info(new StringBuilder().append("表： [")
							.append(table.getName()).append("]， 字段： [")
							.append(column.getName()).append("] 不存在")
							.toString());
					columnNotExistCheck(schemaContext, configuration,
							dialectExt, dialect, defaultCatalog, defaultSchema,
							table, column, fdModelName);
				} else {
					// 字段类型检测
					if (dialectExt != null) {
						// Returns true when the types match, or when both are numeric but not
						// compatible (reported as INFO); returns false after reporting a
						// non-numeric mismatch or when numeric types are compatible, and in both
						// false cases the size check below is skipped.
						boolean typesMatch = columnTypeNotMatchCheck(
								schemaContext, configuration, dialect,
								dialectExt, defaultCatalog, defaultSchema,
								table, column, columnInfo, fdModelName,
								configTableMap, dropItemKeyList, fkNameList);
						if (typesMatch) {
							
							//判断是否数字类型兼容，兼容的可以不检测。
							
							int configTypeCode = column.getSqlTypeCode(configuration
									.getMapping());
							int actualTypeCode = columnInfo.getTypeCode();
							// Recomputed here because columnTypeNotMatchCheck tests numeric
							// compatibility only when the types did not match; a matching pair of
							// numeric types the extension deems compatible skips the size check.
							boolean bothNumberic = dialectExt.isNumbericType(configTypeCode)
									&& dialectExt.isNumbericType(actualTypeCode);
							boolean ignoreSizeCheck = false;

							if (bothNumberic ) {
								if(dialectExt.isNumbericTypeCompatible(column, configTypeCode, columnInfo)){
									logger.info(new StringBuilder().append("表： [")
											.append(table.getName()).append("]， 字段： [")
											.append(column.getName()).append("] 数字类型匹配，配置typeCode:")
											.append(configTypeCode).append(",(")
											.append(column.getScale()).append(",")
											.append( column.getPrecision()).append(")，实际typeCode:" )
											.append(actualTypeCode).append(",(")
											.append( columnInfo.getColumnSize())
													.append(",")
											.append(columnInfo.getDecimalDigits() ).append(")").toString());
									ignoreSizeCheck=true;
								}
							}
							
							// bothNumberic is passed on so that a numeric size mismatch is never
							// reported as ERROR and never gets dependency drops.
							if (!ignoreSizeCheck) {
								// 字段长度或精度检测
								columnSizeNotMatchCheck(schemaContext,
										configuration, dialectExt,
										defaultCatalog, defaultSchema, table,
										column, columnInfo, fdModelName,
										configTableMap, dropItemKeyList,
										fkNameList, bothNumberic);
							}
						}
					}
					// 非空约束检测
					columnNullableNotMatchCheck(schemaContext, configuration,
							dialectExt, defaultCatalog, defaultSchema, table,
							column, columnInfo, fdModelName);
				}
			}

			// 反向检测 hbm配置中不存在的字段
			columnHbmNotExistCheck(schemaContext, configuration, table,
					tableInfo, configColumn);
		}
		logger.info(new StringBuilder().append("检测字段信息完成。耗时：")
				.append(System.currentTimeMillis() - start).append("毫秒")
				.toString());
	}

	/**
	 * 字段不存在
	 * 
	 * @param schemaContext
	 * @param configuration
	 * @param dialectExt
	 * @param dialect
	 * @param defaultCatalog
	 * @param defaultSchema
	 * @param table
	 * @param column
	 * @param fdModelName
	 */
	private void columnNotExistCheck(ICheckerContext schemaContext,
			ConfigurationWrapper configuration, DialectExt dialectExt,
			Dialect dialect, String defaultCatalog, String defaultSchema,
			Table table, Column column, String fdModelName) {
		// The dialect extension is passed as is, so it is null here whenever the dialect is
		// unsupported.
		String sqlType = DialectExt.getSqlType(dialectExt, dialect,
				configuration.getMapping(), column);
		// Table name is qualified with the configured defaults; e.g. table t, column c of type
		// varchar(50), not nullable, no default, gives alter table t, the dialect's add-column
		// keyword, c varchar(50) not null.
		StringBuffer alter = new StringBuffer().append("alter table ")
				.append(table.getQualifiedName(dialect, defaultCatalog, defaultSchema))
				.append(' ').append(dialect.getAddColumnString()).append(' ')
				.append(column.getQuotedName(dialect)).append(' ')
				.append(sqlType);

		String defaultValue = column.getDefaultValue();
		if (defaultValue != null) {
			alter.append(" default ").append(defaultValue);
		}

		// Nullable columns get whatever null marker the dialect supplies; non-nullable ones always
		// get not null.
		if (column.isNullable()) {
			alter.append(dialect.getNullColumnString());
		} else {
			alter.append(" not null");
		}

		// Unique is added only when the dialect supports it, and for a nullable column only when
		// supportsNotNullUnique is also true.
		boolean useUniqueConstraint = column.isUnique()
				&& dialect.supportsUnique()
				&& (!column.isNullable() || dialect
						.supportsNotNullUnique());
		if (useUniqueConstraint) {
			alter.append(" unique");
		}

		// The check clause is written only when the column has one and the dialect accepts column
		// checks.
		if (column.hasCheckConstraint() && dialect.supportsColumnCheck()) {
			alter.append(" check(").append(column.getCheckConstraint())
					.append(")");
		}

		String columnComment = column.getComment();
		if (columnComment != null) {
			alter.append(dialect.getColumnComment(columnComment));
		}

		// Reported as ERROR, with the statement stored under the repair parameter key sql.
		CheckResult checkResult = new CheckResult();
		checkResult.setFdModuleName(fdModelName);
		checkResult.setFdLevelType(LevelType.ERROR);
		checkResult.setFdTable(table.getName());
		checkResult.setFdResult(ResourceUtil.getString(
				"sysAdminDbchecker.columnNotExist", "sys-admin", null,
				column.getName()));
		ResultRepair resultRepair = new ResultRepair();
		resultRepair.setParameter("sql", alter.toString());
		checkResult.setResultRepair(resultRepair);
		schemaContext.addCheckResult(checkResult);
	}

	/**
	 * 字段类型不匹配
	 * 
	 * @param schemaContext
	 * @param configuration
	 * @param dialect
	 * @param dialectExt
	 * @param defaultCatalog
	 * @param defaultSchema
	 * @param table
	 * @param column
	 * @param columnInfo
	 * @param fdModelName
	 * @param configTableMap
	 * @param dropItemKeyList
	 * @param fkNameList
	 */
	private boolean columnTypeNotMatchCheck(ICheckerContext schemaContext,
			ConfigurationWrapper configuration, Dialect dialect,
			DialectExt dialectExt, String defaultCatalog, String defaultSchema,
			Table table, Column column, ColumnMetadata columnInfo,
			String fdModelName, Map<String, Table> configTableMap,
			Set<String> dropItemKeyList, Set<String> fkNameList) {

		int configTypeCode = column.getSqlTypeCode(configuration
				.getMapping());
		int actualTypeCode = columnInfo.getTypeCode();
		String configTypeName = DialectExt.getSqlType(dialectExt,
				dialect, configuration.getMapping(), column);
		String actualTypeName = columnInfo.getTypeName();

		// The configured length goes in with both codes and names, so the extension can take it
		// into account when comparing.
		boolean typesMatch = dialectExt.isTypeMatch(configTypeCode,
				configTypeName, actualTypeCode, actualTypeName, column.getLength());
		if (!typesMatch) {
			boolean bothNumberic = dialectExt.isNumbericType(configTypeCode)
					&& dialectExt.isNumbericType(actualTypeCode);
			// Only a pair of numeric types gets the compatibility test; any other mismatch goes
			// straight to the report below.
			if (bothNumberic) {
				// 数字类型兼容时不报告，也不再检测长度
				if(dialectExt.isNumbericTypeCompatible(column, configTypeCode, columnInfo)){
					
					if (logger.isInfoEnabled()) {
						logger.info(new StringBuilder().append("表： [")
								.append(table.getName()).append("]， 字段： [")
								.append(column.getName()).append("] 数字类型匹配，配置typeCode:")
								.append(configTypeCode).append(",(")
								.append(column.getScale()).append(",")
								.append( column.getPrecision()).append(")，实际typeCode:" )
								.append(actualTypeCode).append(",(")
								.append( columnInfo.getColumnSize())
										.append(",")
								.append(columnInfo.getDecimalDigits() ).append(")").toString());
					}
					// Returning false makes the caller skip the size check, and nothing is
					// reported for this column.
					return false;
					
				}
			}
			if (logger.isInfoEnabled()) {
				logger.info(new StringBuilder().append("表： [")
						.append(table.getName()).append("]， 字段： [")
						.append(column.getName()).append("] 类型不匹配，配置typeCode:")
						.append(configTypeCode).append("，实际typeCode:")
						.append(actualTypeCode).toString());
			}

			CheckResult checkResult = new CheckResult();
			checkResult.setFdModuleName(fdModelName);
			checkResult.setFdTable(table.getName());
			Object[] params = { column.getName(), configTypeName,
					actualTypeName };
			String fdResult = ResourceUtil.getString(
					"sysAdminDbchecker.typeMatch", "sys-admin", null, params);
			// Numeric-to-numeric mismatches are only INFO; any other mismatch is ERROR.
			LevelType levelType = bothNumberic ? LevelType.INFO
					: LevelType.ERROR;

			List<List<String>> stepSqls = new ArrayList<>();

			// modifyType 1 asks for a full alter; dependency drops are generated only for
			// non-numeric mismatches, and stepSqls collects the per-statement fallback step lists
			// filled by the extension.
			List<String> sqls = sqlModifyColumnString(dialectExt, table,
					column, columnInfo, defaultCatalog, defaultSchema,
					configuration.getMapping(), 1, configTableMap,
					dropItemKeyList, fkNameList, bothNumberic ? false : true,
					stepSqls);

			if (bothNumberic) {
				CheckerHelper.addCheckSuggestableResult(schemaContext,
						levelType, fdModelName, table.getName(), fdResult,
						ResourceUtil.getString("sys-admin:sysAdminDbchecker.mustRepair"), null);
				// Set to true so the caller still runs the length or precision check for this
				// numeric column.
				typesMatch = true;
			} else {
				List<String> fdContents = null;
				if (sqls != null && !sqls.isEmpty()) {
					fdContents = new ArrayList<>(sqls.size());
					// stepSqls may be shorter than sqls; statements with a step list at the same
					// index get the six-step fallback text, the rest only the plain hint. Each
					// step list is read at positions 0 to 5, so it must hold at least six
					// statements. Dependency drops appended after the alter statements fall into
					// the plain branch whenever stepSqls has no entry at their index.
					int stepSqlSize = stepSqls.size();
					for (int i = 0; i < sqls.size(); i++) {
						String _sql = sqls.get(i);
						if (stepSqlSize > i) {
							List<String> stepSql = stepSqls.get(i);
							fdContents
									.add(new StringBuilder()
											.append("修复类型不匹配可参考sql语句：<br />")
											.append(_sql)
											.append("<br /><br />提示：修改字段类型可能会导致数据丢失，需dba决策<br /><br />")
											.append("如以上SQL执行失败，可以使用以下步骤进行修复：<br />")
											.append("步骤一：创建临时字段：<br />")
											.append(stepSql.get(0)).append("<br />")
											.append("步骤二：更新内容到临时字段：<br />")
											.append(stepSql.get(1))
											.append("<br /><br />")
											.append("以上步骤如果失败：<br />")
											.append("数据有问题需调整后再执行后面步骤<br /><br />")
											.append("以上步骤如果成功：<br />")
											.append("步骤三：删除老的字段：<br />")
											.append(stepSql.get(2)).append("<br />")
											.append("步骤四：新增字段（名称与旧字段一样）：<br />")
											.append(stepSql.get(3)).append("<br />")
											.append("步骤五：更新内容到新字段：<br />")
											.append(stepSql.get(4)).append("<br />")
											.append("步骤六：删除临时字段：<br />")
											.append(stepSql.get(5)).append("<br />")
											.append("<br />所有步骤执行成功后，需要再次执行“数据库检测”，以修复外键关联和其它约束。<br /><br />")
											.toString());
						} else {
							// 分两部的不返回语句
							fdContents
									.add(new StringBuilder()
											.append("修复类型不匹配可参考sql语句：<br />")
											.append(_sql)
											.append("<br /><br />提示：修改字段类型可能会导致数据丢失，需dba决策<br /><br />")
											.toString());
						}
					}
				}
				// fdContents stays null when no SQL came back.
				CheckerHelper.addCheckSuggestableResults(schemaContext,
						levelType, fdModelName, table.getName(), fdResult,
						ResourceUtil.getString("sys-admin:sysAdminDbchecker.mustRepair"), fdContents);
			}
		}
		return typesMatch;
	}

	/**
	 * 字段长度或精度不匹配
	 * 
	 * @param schemaContext
	 * @param configuration
	 * @param dialectExt
	 * @param defaultCatalog
	 * @param defaultSchema
	 * @param table
	 * @param column
	 * @param columnInfo
	 * @param fdModelName
	 * @param configTableMap
	 * @param dropItemKeyList
	 * @param fkNameList
	 * @param bothNumberic
	 */
	private void columnSizeNotMatchCheck(ICheckerContext schemaContext,
			ConfigurationWrapper configuration, DialectExt dialectExt,
			String defaultCatalog, String defaultSchema, Table table,
			Column column, ColumnMetadata columnInfo, String fdModelName,
			Map<String, Table> configTableMap, Set<String> dropItemKeyList,
			Set<String> fkNameList, boolean bothNumberic) {

		// The extension decides both whether the size matches and, through isError, how serious a
		// mismatch is.
		TypeSizeMatchResult typeSizeMatchResult = dialectExt
				.isTypeSizeMatch(column, columnInfo,
						configuration.getMapping());
		if (!typeSizeMatchResult.isMatch()) {
			logger.info(new StringBuilder().append("表： [")
					.append(table.getName()).append("]， 字段： [")
					.append(column.getName()).append("] 字段长度或精度不匹配")
					.toString());

			// The message comes from the extension's result instead of a resource key.
			String fdResult = typeSizeMatchResult.getInfo();

			// No step lists are gathered here, and dependency drops are generated only for an
			// ERROR-level non-numeric mismatch.
			List<String> sqls = sqlModifyColumnString(dialectExt, table,
					column, columnInfo, defaultCatalog, defaultSchema,
					configuration.getMapping(), 1, configTableMap,
					dropItemKeyList, fkNameList, typeSizeMatchResult.isError()
							&& !bothNumberic, null);

			// Only a non-numeric ERROR result becomes repairable with the SQL; every other
			// mismatch becomes a SUGGEST entry showing the SQL as reference text. E.g. isError
			// true with bothNumberic true gives SUGGEST.
			if (typeSizeMatchResult.isError() && !bothNumberic) {
				CheckerHelper.addCheckRepairableResults(schemaContext,
						LevelType.ERROR, fdModelName, table.getName(),
						fdResult, sqls);
			} else {
				List<String> fdContents = null;
				if (sqls != null && !sqls.isEmpty()) {
					fdContents = new ArrayList<>(sqls.size());
					for (int i = 0; i < sqls.size(); i++) {
						fdContents
								.add(new StringBuilder()
										.append("修复字段长度不匹配可参考sql语句：")
										.append(sqls.get(i))
										.append("<br /><br />提示：修改字段长度可能会导致数据丢失，需dba决策")
										.toString());
					}
				}
				CheckerHelper.addCheckSuggestableResults(schemaContext,
						LevelType.SUGGEST, fdModelName, table.getName(),
						fdResult, ResourceUtil.getString("sys.admin.suggest", "sys-admin"), fdContents);
			}
		}
	}

	/**
	 * 非空约束不匹配
	 * 
	 * @param schemaContext
	 * @param configuration
	 * @param dialectExt
	 * @param defaultCatalog
	 * @param defaultSchema
	 * @param table
	 * @param column
	 * @param columnInfo
	 * @param fdModelName
	 */
	private void columnNullableNotMatchCheck(ICheckerContext schemaContext,
			ConfigurationWrapper configuration, DialectExt dialectExt,
			String defaultCatalog, String defaultSchema, Table table,
			Column column, ColumnMetadata columnInfo, String fdModelName) {
		boolean config = column.isNullable();
		boolean actual = CheckerHelper
				.getNullAbleBoolean(columnInfo.getNullable());
		// XOR is true only when the two differ: config true with actual false means the mapping
		// allows null but the database forbids it; config false with actual true is the reverse.
		if (config ^ actual) {
			logger.info(new StringBuilder().append("表： [")
					.append(table.getName()).append("]， 字段： [")
					.append(column.getName()).append("] 非空约束不匹配，配置为：")
					.append(config).append(", 实际为：")
					.append(actual).toString());

			Object[] params = {
					column.getName(),
					CheckerHelper.getNullAbleLabel(config),
					CheckerHelper.getNullAbleLabel(actual)};
			String fdResult = ResourceUtil.getString(
					"sysAdminDbchecker.nullable", "sys-admin", null, params);
			// Only the case where the mapping allows null but the database does not gets a
			// generated repair (modifyType 2), or a DBA hint without an extension; the opposite
			// case is recorded as INFO with no repair SQL.
			if (config) {
				if (dialectExt != null) {
					// A nullability-only change needs no dependency data, so the map and sets are
					// passed as null with generateDependecy false and no step list.
					List<String> sqls = sqlModifyColumnString(dialectExt,
							table, column, columnInfo, defaultCatalog,
							defaultSchema, configuration.getMapping(), 2, null,
							null, null, false, null);
					CheckerHelper.addCheckRepairableResults(schemaContext,
							LevelType.ERROR, fdModelName, table.getName(),
							fdResult, sqls);
				} else {
					CheckerHelper.addCheckSuggestableResult(schemaContext,
							LevelType.ERROR, fdModelName, table.getName(),
							fdResult, ResourceUtil.getString("sys-admin:sysAdminDbchecker.mustRepair"),
							"提示：需dba决策");
				}
			} else {
				CheckerHelper.addCheckRepairableResult(schemaContext,
						LevelType.INFO, fdModelName, table.getName(),
						fdResult, null);
			}
		}
	}

	/**
	 * 反向检测 hbm配置中不存在的字段
	 * 
	 * @param schemaContext
	 * @param configuration
	 * @param table
	 * @param tableInfo
	 * @param configColumn
	 */
	private void columnHbmNotExistCheck(ICheckerContext schemaContext,
			ConfigurationWrapper configuration, Table table,
			TableMetadata tableInfo, Set<String> configColumn) {
		// Each database column whose lower-cased name is absent from the configured set is
		// reported as INFO with no repair; e.g. a column old_flag in the database but not in the
		// mapping yields one such entry.
		Iterator<ColumnMetadata> columnIter = tableInfo
				.getColumnMetadata();
		while (columnIter.hasNext()) {
			ColumnMetadata columnMetadata = columnIter.next();
			String columnName = columnMetadata.getName().toLowerCase();
			if (!configColumn.contains(columnName)) {
				logger.debug(new StringBuilder().append("字段：[").append(columnName)
						.append("] 在配置中不存在").toString());
				CheckResult checkResult = new CheckResult();
				checkResult.setFdModuleName(configuration
						.getModuleNameByTableName(table.getName()));
				checkResult.setFdLevelType(LevelType.INFO);
				checkResult.setFdTable(table.getName());
				checkResult.setFdResult(ResourceUtil.getString(
						"sysAdminDbchecker.columnConfigNotExist", "sys-admin",
						null, columnName));
				schemaContext.addCheckResult(checkResult);
			}
		}
	}

	/**
	 * 生成修改字段sql
	 * 
	 * @param dialectExt
	 * @param table
	 * @param column
	 * @param columnInfo
	 * @param defaultSchema
	 * @param modifyType
	 *            1全部修改 2只修改非空约束(根据方言来判断是否支持在一条语句上进行多种修改)
	 * @return
	 */
	private List<String> sqlModifyColumnString(DialectExt dialectExt,
			Table table, Column column, ColumnMetadata columnInfo,
			String defaultCatalog, String defaultSchema, Mapping mapping,
			int modifyType, Map<String, Table> configTableMap,
			Set<String> dropItemKeyList, Set<String> fkNameList,
			boolean generateDependecy, List<List<String>> stepSqls) {
		// When no dialect is available the result is a list holding one empty string, not an empty
		// list.
		String sql = "";
		List<String> sqls = new ArrayList<String>();
		if (dialectExt == null || dialectExt.getDialect() == null) {
			sqls.add(sql);
			return sqls;
		}

		Dialect dialect = dialectExt.getDialect();

		// The column name is quoted for the dialect, while the table name is passed raw together
		// with its isQuoted flag.
		String columnName = column.getQuotedName(dialect);
		String tableName = table.getName();
		String sqlType = DialectExt.getSqlType(dialectExt, dialect, mapping,
				column);
		String defaultValue = null;

		// Cases: no configured default and none in the database gives null, meaning no change; no
		// configured default but one in the database passes the marker string; configured 0 with
		// database 0 gives null; configured 0 with database 1 gives 0.
		if (column.getDefaultValue() == null) {
			if (columnInfo.getDefaultValue() != null) {
				defaultValue = "#####NO_DEFAULT_VALUE#####";
			}
		} else if (!column.getDefaultValue().equals(
				columnInfo.getDefaultValue())) {
			defaultValue = column.getDefaultValue();
		}

		// The database's current nullability is handed to the extension builders in both modes.
		Boolean oldNullable = CheckerHelper
				.getNullAbleBoolean(columnInfo.getNullable());

		if (modifyType == 1) {
			// Dependency drops are appended after the extension's statements, so in the returned
			// list key and index drops follow the alter statements.
			sqls = dialectExt.buildSqlsAlterColumn(sqlType, defaultValue, null,
					oldNullable, columnName, tableName, defaultCatalog,
					defaultSchema, table.isQuoted(), stepSqls);

			// 如果是字段类型修改，需要添加字段索引及约束依赖
			if (sqlType != null && generateDependecy) {
				List<String> newSqls = buildSqlAlterColumnDependecy(
						dialectExt, dialect, defaultCatalog, defaultSchema,
						table, column, columnInfo, configTableMap,
						dropItemKeyList, fkNameList);
				sqls.addAll(newSqls);
			}
		} else if (modifyType == 2) {
			// When the extension can change several attributes in one statement the type goes
			// along with nullability; otherwise only nullability is sent. Any modifyType other
			// than 1 or 2 returns an empty list.
			if (dialectExt.isSupportAlterColumnInOneSQL()) {
				sqls = dialectExt.buildSqlsAlterColumnNullable(sqlType, null,
						column.isNullable(), oldNullable, columnName,
						tableName, defaultCatalog, defaultSchema,
						table.isQuoted(), stepSqls);
			} else {
				sqls = dialectExt.buildSqlsAlterColumnNullable(null, null,
						column.isNullable(), oldNullable, columnName, tableName,
						defaultCatalog, defaultSchema, table.isQuoted(),
						stepSqls);
			}
		}
		return sqls;
	}

	/**
	 * Collects drop statements for keys and indexes tied to the column, in this order: foreign
	 * keys referring to its primary key, the primary key itself, foreign keys on the column, then
	 * its indexes. Foreign-key statements that come back empty are left out.
	 */
	private List<String> buildSqlAlterColumnDependecy(DialectExt dialectExt,
			Dialect dialect, String defaultCatalog, String defaultSchema,
			Table table, Column column, ColumnMetadata columnInfo,
			Map<String, Table> configTableMap, Set<String> dropItemKeyList,
			Set<String> fkNameList) {
		List<String> sqls = new ArrayList<String>();
		if (columnInfo == null) {
			return sqls;
		}
		// Name of the primary key dropped below, passed to the index builder; stays null when the
		// column belongs to no primary key with columns.
		String ignorePk = null;
		if (columnInfo.getReferPrimaryKey() != null
				&& columnInfo.getReferPrimaryKey().getColumns().length > 0) {
			Iterator<ForeignKeyMetadata> referPrimaryKeyForeignKeysItr = columnInfo
					.getReferPrimaryKeyForeignKeysItr();

			ignorePk = columnInfo.getReferPrimaryKey().getName();

			if (referPrimaryKeyForeignKeysItr != null) {
				while (referPrimaryKeyForeignKeysItr.hasNext()) {
					ForeignKeyMetadata referPrimaryKeyForeignKey = referPrimaryKeyForeignKeysItr
							.next();
					if (referPrimaryKeyForeignKey == null
							|| referPrimaryKeyForeignKey.getName() == null) {
						continue;
					}

					String sql = DialectExt.buildSqlDropForeignKey(dialectExt,
							dialect, defaultCatalog, defaultSchema, table,
							dropItemKeyList, configTableMap,
							referPrimaryKeyForeignKey);
					if (StringUtils.hasLength(sql)) {
						sqls.add(sql);
					}
				}
			}

			// Placed after the drops of the foreign keys that reference this key, so those come
			// first in the list.
			String dropOldPrimaryKeySql = DialectExt.buildSqlDropPrimaryKey(
					dialectExt, dialect, defaultCatalog, defaultSchema,
					table.getName(), columnInfo.getReferPrimaryKey().getName(),
					table.isQuoted());
			sqls.add(dropOldPrimaryKeySql);
		}

		Iterator<ForeignKeyMetadata> foreignKeysItr = columnInfo
				.getReferForeignKeysItr();
		if (foreignKeysItr != null) {
			while (foreignKeysItr.hasNext()) {
				ForeignKeyMetadata foreignKey = foreignKeysItr.next();

				if (foreignKey == null || foreignKey.getName() == null) {
					continue;
				}
				// 记录已删除的外键，为最后删除外键依赖关联的索引做依赖
				fkNameList.add(foreignKey.getName().toLowerCase());

				String sql = DialectExt.buildSqlDropForeignKey(dialectExt,
						dialect, defaultCatalog, defaultSchema, table,
						dropItemKeyList, configTableMap, foreignKey);
				if (StringUtils.hasLength(sql)) {
					sqls.add(sql);
				}
			}
		}

		// Index drops come last and receive the primary-key name and every foreign-key name
		// gathered so far for this table, including those from earlier columns.
		List<String> sqlList = DialectExt.buildDropColumnIndexesSql(dialectExt,
				dialect, defaultCatalog, defaultSchema, table, dropItemKeyList,
				columnInfo, ignorePk, fkNameList);
		if (sqlList != null && !sqlList.isEmpty()) {
			sqls.addAll(sqlList);
		}

		return sqls;
	}

}
