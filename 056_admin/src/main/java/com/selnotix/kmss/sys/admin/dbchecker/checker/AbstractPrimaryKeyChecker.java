/*
 * Compares each mapped physical table's primary key with the key read from the database, and where
 * the database has none or its columns differ, records ordered SQL statements that rebuild the key
 * as repairable ERROR results. check resolves a DialectExt and requires batch fast metadata, then
 * indexes mapped tables by lowercased name and sends each to the not-exist path or the match path.
 * The match path drops foreign keys found through the existing key's first column and the old key
 * itself; both paths then call doCreatePrimaryKey, which drops referring foreign keys and indexes
 * per column, alters the column, renames the mapped key and emits its create statement. The
 * pkSquence counter and the dropItemKeyList set are shared by every table within one run.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker;

import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExtFactory;
import com.selnotix.kmss.sys.admin.dbchecker.core.ConfigurationWrapper;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.ISchemaChecker;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ForeignKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.PrimaryKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.TableMetadata;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.cfg.Environment;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.Mapping;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;
import org.springframework.util.StringUtils;

/**
 * 主键检查：比较数据库中的主键与Hibernate映射的主键，
 * 不一致时生成删除外键、索引、原主键并重建主键的修复语句。
 */
public abstract class AbstractPrimaryKeyChecker implements ISchemaChecker {
	private static final Log logger = LogFactory
			.getLog(AbstractPrimaryKeyChecker.class);

	// 主键流水号
	private int pkSquence = 0;

	/**
	 * pkSquence is reset at the start of each run, so generated key names are numbered from 1
	 * within a run; it is an instance field, so concurrent runs on one checker instance share it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void check(ICheckerContext schemaContext) throws Exception {
		logger.info("开始检测主键信息...");
		long start = System.currentTimeMillis();
		pkSquence = 0;

		ConfigurationWrapper configuration = schemaContext.getConfiguration();
		DatabaseMetadata databaseMetadata = schemaContext.getDatabaseMetadata();
		Dialect dialect = schemaContext.getDialect();
		// Without a DialectExt for the configured dialect no statements can be built, so the whole
		// check ends with a warning and no results.
		DialectExt dialectExt = DialectExtFactory.getDialectExt(dialect);
		if (dialectExt == null) {
			logger.warn("该工具不支持方言：[" + dialect + "] 忽略主键检测");
			return;
		}
		// 普通模式不支持主键检索，直接返回
		if (!databaseMetadata.isSupportBatchFastModel()) {
			// Only batch fast metadata is used for key checks here; in any other mode the check
			// stops before reading any table.
			logger.warn("忽略主键检测，元数据暂时不支持此类检查 " + databaseMetadata);
			return;
		}

		String defaultCatalog = configuration
				.getProperty(Environment.DEFAULT_CATALOG);
		String defaultSchema = configuration
				.getProperty(Environment.DEFAULT_SCHEMA);

		Iterator<Table> tbIter = configuration
				.getCheckTables(schemaContext.getCheckModuleScope());
		// Created on the first table whose mapping has a key, then shared by every later table, so
		// the DialectExt builders receive entries recorded for earlier tables in this run.
		Set<String> dropItemKeyList = null;
		// Keyed by lowercased table name; two mappings that differ only in case keep the later
		// one. The map is also handed to the foreign key drop builder.
		Map<String, Table> configTableMap = new HashMap<String, Table>();
		while (tbIter.hasNext()) {
			Table table = tbIter.next();
			if (!table.isPhysicalTable()) {
				continue;
			}
			// 保存HashMap映射关系
			configTableMap.put(table.getName().toLowerCase(), table);
		}

		// Walks the map values, so tables are visited in HashMap order, not mapping order, and
		// their results can appear in any table order.
		tbIter = configTableMap.values().iterator();
		while (tbIter.hasNext()) {
			Table table = tbIter.next();
			// Schema and catalog fall back to the configured defaults when the mapping leaves them
			// null.
			TableMetadata tableInfo = databaseMetadata.getTableMetadata(
					table.getName(),
					table.getSchema() == null ? defaultSchema : table
							.getSchema(),
					table.getCatalog() == null ? defaultCatalog : table
							.getCatalog(),
					table.isQuoted());
			// A table absent from the database has no key to compare, so it produces no result
			// here.
			if (tableInfo == null) {
				// 表不存在，跳过之后检查
				continue;
			}
			String fdModelName = configuration
					.getModuleNameByTableName(table.getName());

			// 表主键信息在数据库不存在
			PrimaryKeyMetadata primaryKey = tableInfo.getPrimaryKey();
			// Tables whose mapping declares no primary key get no result, whatever the database
			// holds.
			if (table.getPrimaryKey() != null && primaryKey == null) {
				if (dropItemKeyList == null) {
					dropItemKeyList = new HashSet<String>();
				}
				primaryKeyNotExistCheck(schemaContext, configuration,
						dialectExt, dialect, defaultCatalog, defaultSchema,
						table, tableInfo, fdModelName, dropItemKeyList,
						configTableMap);
			}
			// 表主键信息需要进行匹配分析
			else if (table.getPrimaryKey() != null && primaryKey != null) {
				if (dropItemKeyList == null) {
					dropItemKeyList = new HashSet<String>();
				}
				primaryKeyMatchCheck(schemaContext, configuration, dialectExt,
						dialect, defaultCatalog, defaultSchema, table,
						tableInfo, fdModelName, dropItemKeyList,
						configTableMap);
			}
		}
		logger.info("检测约束信息完成。耗时：" + (System.currentTimeMillis() - start)
				+ "毫秒");
	}

	/**
	 * 主键不存在检测
	 */
	private void primaryKeyNotExistCheck(ICheckerContext schemaContext,
			ConfigurationWrapper configuration, DialectExt dialectExt,
			Dialect dialect, String defaultCatalog, String defaultSchema,
			Table table, TableMetadata tableInfo, String fdModelName,
			Set<String> dropItemKeyList, Map<String, Table> configTableMap) {
		if (logger.isDebugEnabled()) {
			StringBuilder buf = new StringBuilder()
					.append("primaryKeyNotExistCheck ")
					.append(table.getPrimaryKey().getName()).append(" , ")
					.append(table.getName()).append(" , ")
					.append(table.getQualifiedName(dialect, defaultCatalog,
							defaultSchema))
					.append(" , ").append(dialect).append(" , ")
					.append(configuration.getMapping()).append(defaultCatalog)
					.append(" , ").append(defaultSchema);
			logger.debug(buf.toString());
		}
		// A mapped key without a name is skipped and produces no result.
		if (table.getPrimaryKey().getName() == null) {
			// 主键名为空时忽略，继续检查
			return;
		}

		String columnsStr = CheckerHelper.join(table.getPrimaryKey()
				.getColumns());
		// No database key exists, so the database column list shown in the message is empty.
		String columnsInfoStr = "";
		// The message is built once and attached to every statement recorded for this table.
		String fdResult = ResourceUtil.getString(
				"sysAdminDbchecker.primaryKeyMatch.notExist", "sys-admin",
				null);
		doCreatePrimaryKey(schemaContext, configuration, dialectExt, dialect,
				defaultCatalog, defaultSchema, table, tableInfo, fdModelName,
				dropItemKeyList, columnsStr, columnsInfoStr, fdResult,
				configTableMap);
	}

	/**
	 * 主键匹配分析
	 */
	@SuppressWarnings("unchecked")
	private void primaryKeyMatchCheck(ICheckerContext schemaContext,
			ConfigurationWrapper configuration, DialectExt dialectExt,
			Dialect dialect, String defaultCatalog, String defaultSchema,
			Table table, TableMetadata tableInfo, String fdModelName,
			Set<String> dropItemKeyList, Map<String, Table> configTableMap) {
		List<Column> columns = table.getPrimaryKey().getColumns();
		if (columns == null) {
			return;
		}

		if (table.getPrimaryKey().getName() == null) {
			// 主键名为空时忽略，继续检查
			return;
		}

		boolean matched = false;
		List<ColumnMetadata> columnsInfo = new ArrayList<ColumnMetadata>();
		if (tableInfo.getPrimaryKey() != null
				&& tableInfo.getPrimaryKey().getColumns().length > 0) {
			columnsInfo = Arrays.asList(tableInfo.getPrimaryKey().getColumns());
			// The comparison ignores column order: mapped (id, code) against database (code, id)
			// counts as matched and produces nothing.
			matched = CheckerHelper.isSameColumnWithoutOrder(columns,
					columnsInfo);
		}

		if (matched) {
			// 已经有主键，且字段匹配, 进行打印
			logger.debug("表: [" + table.getName() + "]，主键：["
					+ CheckerHelper.join(columns) + "] 已经存在其他相同字段的主键：["
					+ tableInfo.getPrimaryKey().getName() + "]");
			return;
		}

		// 主键字段不匹配
		String columnsStr = CheckerHelper.join(columns);
		// columnsInfo stays an empty list when the database key has no columns, so only the mapped
		// side is listed in the message.
		String columnsInfoStr = CheckerHelper.join(columnsInfo);
		String fdResult = ResourceUtil.getString(
				"sysAdminDbchecker.primaryKeyMatch", "sys-admin", null,
				new String[] { columnsStr, columnsInfoStr });

		logger.info("表： [" + table.getName() + "]， 主键：[" + columnsStr
				+ "] 没有建主键，主键名 [" + table.getPrimaryKey().getName()
				+ "] 创建时被替换成 [" + tableInfo.getPrimaryKey().getName()
				+ "] 列：[" + columnsInfoStr + "]");

		// Dropping foreign keys and the old key happens only when the database key has at least
		// one column.
		if (tableInfo.getPrimaryKey() != null
				&& tableInfo.getPrimaryKey().getColumns().length > 0) {
			// 1. 删除主键列上的外键
			Iterator<ForeignKeyMetadata> referPrimaryKeyForeignKeysItr = tableInfo
					.getPrimaryKey().getColumns()[0]
					.getReferPrimaryKeyForeignKeysItr();
			// Foreign keys that refer to the key are looked up only through the first column of
			// the existing key.
			if (referPrimaryKeyForeignKeysItr != null) {
				while (referPrimaryKeyForeignKeysItr.hasNext()) {
					ForeignKeyMetadata referPrimaryKeyForeignKey = referPrimaryKeyForeignKeysItr
							.next();
					// A foreign key without a name cannot be dropped by name, so it is skipped.
					if (referPrimaryKeyForeignKey == null
							|| referPrimaryKeyForeignKey.getName() == null) {
						continue;
					}
					String sql = DialectExt
							.buildSqlDropForeignKey(dialectExt, dialect,
									defaultCatalog, defaultSchema, table,
									dropItemKeyList, configTableMap,
									referPrimaryKeyForeignKey);
					// An empty or null statement from the builder is not recorded.
					if (StringUtils.hasLength(sql)) {
						addCheckResult(schemaContext, fdModelName,
								table.getName(), fdResult, sql);
					}
				}
			}
			// 2. 删除原主键
			String dropOldPrimaryKeySql = DialectExt.buildSqlDropPrimaryKey(
					dialectExt, dialect, defaultCatalog, defaultSchema,
					table.getName(), tableInfo.getPrimaryKey().getName(),
					table.isQuoted());

			// The old key's drop is recorded before any creation step; this one uses the table
			// name from database metadata, while the other results use the mapped name.
			this.addCheckResult(schemaContext, fdModelName, tableInfo.getName(),
					fdResult, dropOldPrimaryKeySql);
		}

		// After the old key is dropped, the flow continues as in the missing-key case.
		doCreatePrimaryKey(schemaContext, configuration, dialectExt, dialect,
				defaultCatalog, defaultSchema, table, tableInfo, fdModelName,
				dropItemKeyList, columnsStr, columnsInfoStr, fdResult,
				configTableMap);
	}

	/**
	 * 创建主键
	 */
	@SuppressWarnings("unchecked")
	protected void doCreatePrimaryKey(ICheckerContext schemaContext,
			ConfigurationWrapper configuration, DialectExt dialectExt,
			Dialect dialect, String defaultCatalog, String defaultSchema,
			Table table, TableMetadata tableInfo, String fdModelName,
			Set<String> dropItemKeyList, String columnsStr,
			String columnsInfoStr, String fdResult,
			Map<String, Table> configTableMap) {

		List<Column> columns = table.getPrimaryKey().getColumns();
		if (columns == null) {
			return;
		}
		// 创建主键之前需做的操作
		// 每个主键列
		for (int i = 0; i < columns.size(); i++) {
			Object columnObj = columns.get(i);
			// The raw list is checked entry by entry, so null or non-Column entries are skipped.
			if (columnObj == null || !(columnObj instanceof Column)) {
				continue;
			}
			Column column = (Column) columnObj;
			if (column.getName() != null) {
				ColumnMetadata columnInfo = tableInfo
						.getColumnMetadata(column.getName());
				// A mapped key column missing from the database gets no drop or alter statements,
				// but the new key is still created after the loop.
				if (columnInfo == null) {
					continue;
				}
				// The current database key name goes to the index builder as ignorePk; it is null
				// when the database has no key.
				String ignorePk = null;
				if (tableInfo.getPrimaryKey() != null) {
					ignorePk = tableInfo.getPrimaryKey().getName();
				}
				// Collects, for this column only, the lowercased names of foreign keys whose drops
				// were just built, and hands them to the index builder.
				Set<String> fkNameList = new HashSet<String>();
				// 1. 删除指向当前清理列的外键
				Iterator<ForeignKeyMetadata> foreignKeysItr = columnInfo
						.getReferForeignKeysItr();
				// Foreign keys that refer to this column are dropped first, then its indexes, then
				// the column is altered, so results are recorded in that order for each column.
				if (foreignKeysItr != null) {
					while (foreignKeysItr.hasNext()) {
						ForeignKeyMetadata foreignKey = foreignKeysItr.next();
						if (foreignKey == null
								|| foreignKey.getName() == null) {
							continue;
						}
						// 记录外键名，删除列上索引时跳过这些外键
						fkNameList.add(foreignKey.getName().toLowerCase());
						String sql = DialectExt
								.buildSqlDropForeignKey(dialectExt, dialect,
										defaultCatalog, defaultSchema, table,
										dropItemKeyList, configTableMap,
										foreignKey);
						if (StringUtils.hasLength(sql)) {
							addCheckResult(schemaContext, fdModelName,
									table.getName(), fdResult, sql);
						}
					}
				}
				// 2. 删除主键列上的索引
				List<String> sqlList = DialectExt.buildDropColumnIndexesSql(
						dialectExt, dialect, defaultCatalog, defaultSchema,
						table, dropItemKeyList, columnInfo, ignorePk,
						fkNameList);
				// 添加该列上所有索引的删除语句
				if (sqlList != null && !sqlList.isEmpty()) {
					// Each index drop becomes its own result, in the order the builder returned
					// them.
					for (String indexSql : sqlList) {
						addCheckResult(schemaContext, fdModelName, table.getName(),
								fdResult, indexSql);
					}
				}
			}
			// 3. 是否需要修改列,包括长度和默认值等信息
			// 检测表字段，是否需要修改(建主键前)。
			// 比如字段原来可空，建立主键前，需要先修改为不可空
			ColumnMetadata columnInfo = tableInfo.getColumnMetadata(column
					.getName());
			// 4.更新字段信息
			List<String> alterPrimaryKeyColumnSqls = buildAlterPrimaryKeyColumnSql(
					dialectExt, dialect, table, column, columnInfo,
					defaultCatalog, defaultSchema, configuration.getMapping());
			// 用于修复主键前做一些准备工作。例如删除两边的索引，修改字段属性，以能够建主键
			if (alterPrimaryKeyColumnSqls != null
					&& !alterPrimaryKeyColumnSqls.isEmpty()) {
				// Alter statements follow this column's drops; for example, a nullable column is
				// made not null before the key over it is created.
				for (int j = 0; j < alterPrimaryKeyColumnSqls.size(); j++) {
					addCheckResult(schemaContext, fdModelName, table.getName(),
							fdResult, alterPrimaryKeyColumnSqls.get(j));
				}
			}
		}
		// 2. 修复主键
		pkSquence++;// 主键流水号
		// Example: mapped name pk_a, current time t in milliseconds, sequence 2 gives pk_a
		// followed by the digits of t followed by 2; the sequence keeps names apart when two
		// tables are handled in the same millisecond.
		String newPkName = new StringBuilder().append(
				table.getPrimaryKey().getName()).append(
				System.currentTimeMillis()).append(String.valueOf(pkSquence))
				.toString();
		// This renames the key on the mapped Table itself, so the configuration keeps the new
		// name, and a later run appends another suffix to the already suffixed name.
		table.getPrimaryKey().setName(newPkName);
		// 主键约束所属的表不是当前表时，修正为当前表
		if (table.getPrimaryKey().getTable() != null
				&& !table.getName().equals(
						table.getPrimaryKey().getTable().getName())) {
			String constraintTableName = table.getPrimaryKey().getTable()
					.getName();
			// Points the constraint at the current table so sqlCreateString uses this table's
			// name; the warning shows the statement built after the change.
			table.getPrimaryKey().setTable(table);
			logger.warn(new StringBuilder()
					.append("创建主键发现Hibernate表的主键约束的getTable返回的不是当前表, 自动修复")
					.append(table.getName()).append(" != ")
					.append(constraintTableName).append(" 修复后生成sql= ")
					.append(table.getPrimaryKey()
									.sqlCreateString(dialect, configuration.getMapping(), defaultCatalog, defaultSchema))
					.toString());
		}
		// 最后建立主键
		String createNewPrimaryKeySql = table.getPrimaryKey().sqlCreateString(
				dialect, configuration.getMapping(), defaultCatalog,
				defaultSchema);
		// The create statement is always the last result recorded for the table.
		addCheckResult(schemaContext, fdModelName, table.getName(), fdResult,
				createNewPrimaryKeySql);
	}

	/**
	 * 生成对表字字段修改SQL
	 *
	 */
	protected List<String> buildAlterPrimaryKeyColumnSql(DialectExt dialectExt,
			Dialect dialect, Table table, Column column,
			ColumnMetadata columnInfo, String defaultCatalog,
			String defaultSchema, Mapping mapping) {
		List<String> sqls = new ArrayList<String>();
		// With a usable DialectExt the statements come from buildSqlsAlterColumn; with only a
		// Dialect a generic ALTER COLUMN statement is built; with no database column the list
		// holds one empty string.
		if (dialectExt != null && dialectExt.getDialect() != null
				&& columnInfo != null) {
			String columnName = column.getQuotedName(dialect);
			String tableName = table.getName();
			// 修改字段语句中，字段的描述（字段类型和长度）
			String sqlType = DialectExt.getSqlType(dialectExt, dialect,
					mapping, column);
			// 修改字段默认值
			String defaultValue = null;
			// Mapping has no default but the database has one: a marker string is passed. Mapping
			// default differs from the database default, e.g. 0 against 1: 0 is passed. Defaults
			// are equal: null, and no default change is asked for.
			if (column.getDefaultValue() == null) {
				if (columnInfo.getDefaultValue() != null) {
					defaultValue = "#####NO_DEFAULT_VALUE#####";
				}
			} else {
				if (!column.getDefaultValue().equals(
						columnInfo.getDefaultValue())) {
					defaultValue = column.getDefaultValue();
				}
			}
			// 是否可空
			Boolean nullable = null;
			Boolean oldNullable = CheckerHelper.getNullAbleBoolean(columnInfo
					.getNullable());// 修改前的是否可空
			// When the helper reports true, nullable becomes false to ask for not null, since
			// primary key columns cannot be nullable; otherwise nullable stays null.
			if (oldNullable) {// not null
				nullable = false;
			}
			sqls = dialectExt.buildSqlsAlterColumn(sqlType, defaultValue,
					nullable, oldNullable, columnName, tableName,
					defaultCatalog, defaultSchema, table.isQuoted(), null);
		} else if (dialect != null && columnInfo != null) {
			StringBuilder alter;// 修改字段的语句
			String modifyColumnStr = "ALTER COLUMN";
			alter = new StringBuilder("alter table ")
					.append(table
							.getQualifiedName(dialect, defaultCatalog,
									defaultSchema)).append(' ')
					.append(modifyColumnStr).append(' ')
					.append(column.getQuotedName(dialect)).append(' ');
			// Example: column id of mapped type varchar(36) on table t, database default present
			// and none mapped, helper true gives alter table t ALTER COLUMN id varchar(36) default
			// NULL not null.
			alter.append(column.getSqlType(dialect, mapping));
			String defaultValue = null;
			if (column.getDefaultValue() == null) {
				// 数据库默认值不为空才需要添加
				if (columnInfo.getDefaultValue() != null) {
					alter.append(" default NULL");
				}
			} else {
				if (!column.getDefaultValue().equals(
						columnInfo.getDefaultValue())) {
					defaultValue = column.getDefaultValue();
					alter.append(" default ").append(defaultValue);
				}
			}
			// 如果原来字段是null
			if (CheckerHelper.getNullAbleBoolean(columnInfo.getNullable())) {
				alter.append(" not null");
			}
			sqls.add(alter.toString());
		} else {
			sqls.add("");
		}
		return sqls;
	}

	protected void addCheckResult(ICheckerContext schemaContext,
			String fdModelName, String tableName, String fdResult, String sql) {
		// Each statement becomes its own repairable result at ERROR level, carrying the module
		// name, table name and shared message; subclasses may override this method to record
		// results differently.
		CheckerHelper.addCheckRepairableResult(schemaContext,
				LevelType.ERROR, fdModelName, tableName, fdResult, sql);
	}

	/**
	 * 方言支持
	 */
	protected abstract boolean supportDBDialect(Dialect dialect);
}
