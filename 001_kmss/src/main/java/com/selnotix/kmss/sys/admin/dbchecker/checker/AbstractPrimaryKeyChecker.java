/*
 * Builds repair SQL that brings database primary keys in line with the Hibernate mapping. check
 * gathers the physical mapped tables, looks each one up in the database metadata and sends it down
 * one of two paths. If the database has no primary key, primaryKeyNotExistCheck runs. If the
 * database key's columns differ, primaryKeyMatchCheck runs. Both end in doCreatePrimaryKey, which
 * drops the blocking foreign keys and indexes, alters the key columns and creates a renamed key.
 * Nothing is run here: each statement is recorded in order through addCheckResult as a repairable
 * ERROR result.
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

import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 主键补全和检测
 */
@SuppressWarnings("unchecked")
public abstract class AbstractPrimaryKeyChecker implements ISchemaChecker {

	private static final Logger logger = LoggerFactory
			.getLogger(AbstractPrimaryKeyChecker.class);

	/**
	 * Counter appended to each generated key name so that two keys made in the same millisecond
	 * still differ; check resets it once per run.
	 */
	private int pkSquence = 0;

	/**
	 * Runs once per check pass, skipping the whole pass when no DialectExt exists for the dialect
	 * or the metadata lacks batch fast mode.
	 */
	@Override
	public void check(ICheckerContext schemaContext) throws Exception {
		// 开始检测主键信息
		logger.info("开始检测主键信息...");
		long start = System.currentTimeMillis();

		// Reset so that the suffixes start from 1 on every run of the same checker instance.
		pkSquence = 0;

		ConfigurationWrapper configuration = schemaContext.getConfiguration();
		DatabaseMetadata databaseMetadata = schemaContext.getDatabaseMetadata();
		Dialect dialect = schemaContext.getDialect();
		DialectExt dialectExt = DialectExtFactory.getDialectExt(dialect);
		if (dialectExt == null) {
			logger.warn("该工具不支持方言：[" + dialect + "] 忽略主键检测");
			return;
		}
		if (!databaseMetadata.isSupportBatchFastModel()) {
			logger.warn("忽略主键检测，元数据暂时不支持此类检查 " + databaseMetadata);
			return;
		}
		// These defaults stand in whenever a mapped table has no schema or catalog of its own,
		// both in the metadata lookup and in the SQL builders.
		String defaultCatalog = configuration.getProperty(
				"hibernate.default_catalog");
		String defaultSchema = configuration.getProperty(
				"hibernate.default_schema");

		Iterator<Table> tbIter = configuration
				.getCheckTables(schemaContext.getCheckModuleScope());
		// Created only when a table first needs repair, then shared by every table in this pass
		// and handed to the DialectExt drop builders.
		Set<String> dropItemKeyList = null;

		// 所有存在配置中的表，以小写表名为键
		Map<String, Table> configTableMap = new HashMap<String, Table>();

		// Keyed by the lower-cased name, so two mapped tables differing only in case collapse into
		// one, and the later one wins; non-physical tables are left out.
		while (tbIter.hasNext()) {
			Table table = tbIter.next();
			if (!table.isPhysicalTable()) {
				continue;
			}
			configTableMap.put(table.getName().toLowerCase(), table);
		}

		tbIter = configTableMap.values().iterator();
		while (tbIter.hasNext()) {
			Table table = tbIter.next();

			// 获取表信息
			TableMetadata tableInfo = databaseMetadata.getTableMetadata(
					table.getName(),
					table.getSchema() == null ? defaultSchema
							: table.getSchema(),
					table.getCatalog() == null ? defaultCatalog
							: table.getCatalog(),
					table.isQuoted());
			// 数据库中不存在的表跳过
			if (tableInfo == null) {
				continue;
			}

			// 模块名
			String fdModelName = configuration
					.getModuleNameByTableName(table.getName());

			PrimaryKeyMetadata primaryKey = tableInfo.getPrimaryKey();

			// Tables with no primary key in the mapping match neither branch and are not checked.
			if (table.getPrimaryKey() != null && primaryKey == null) {
				// 主键不存在：建主键
				if (dropItemKeyList == null) {
					dropItemKeyList = new HashSet<String>();
				}
				primaryKeyNotExistCheck(schemaContext, configuration,
						dialectExt,
						dialect, defaultCatalog, defaultSchema, table,
						tableInfo, fdModelName, dropItemKeyList,
						configTableMap);

			} else if (table.getPrimaryKey() != null && primaryKey != null) {
				// 数据库中已有主键：字段不一致时重建主键
				if (dropItemKeyList == null) {
					dropItemKeyList = new HashSet<String>();
				}
				primaryKeyMatchCheck(schemaContext, configuration, dialectExt,
						dialect,
						defaultCatalog, defaultSchema, table, tableInfo,
						fdModelName, dropItemKeyList, configTableMap);
			}
		}

		logger.info(
				"检测约束信息完成。耗时：" + (System.currentTimeMillis() - start) + "毫秒");
	}

	// 数据库中主键不存在，创建主键
	private void primaryKeyNotExistCheck(ICheckerContext schemaContext,
			ConfigurationWrapper configuration,
			DialectExt dialectExt, Dialect dialect,
			String defaultCatalog, String defaultSchema,
			Table table,
			TableMetadata tableInfo,
			String fdModelName,
			Set<String> dropItemKeyList,
			Map<String,Table> configTableMap) {

		if (logger.isDebugEnabled()) {
			logger.debug("primaryKeyNotExistCheck "
					+ table.getPrimaryKey().getName()
					+ " , "
					+ table.getName() + " , "
					+ table.getQualifiedName(dialect, defaultCatalog,
					defaultSchema) + " , " + dialect + " , "
					+ configuration.getMapping()
					+ defaultCatalog + " , " + defaultSchema);
		}

		// A mapped key without a name yields no SQL, because the new name is built from it.
		if(table.getPrimaryKey().getName()==null){
			return;
		}
		// 获取分隔符分割的列名称
		String columnsStr = CheckerHelper.join(table.getPrimaryKey()
				.getColumns());
		// Empty because the database has no key columns to report.
		String columnsInfoStr = "";

		// addCheckResult 参数1,信息描述
		String fdResult = ResourceUtil.getString("sysAdminDbchecker.primaryKeyMatch.notExist",
				"sys-admin",null);
		
		doCreatePrimaryKey(schemaContext, configuration, dialectExt, dialect, defaultCatalog, defaultSchema, table, tableInfo, fdModelName, dropItemKeyList, 
				columnsStr, columnsInfoStr, fdResult,configTableMap);
	}

	// 主键字段不匹配时，删除旧主键及其外键，再创建主键
	private void primaryKeyMatchCheck(ICheckerContext schemaContext,
			ConfigurationWrapper configuration,
			DialectExt dialectExt, Dialect dialect,
			String defaultCatalog, String defaultSchema,
			Table table,
			TableMetadata tableInfo,
			String fdModelName,
			Set<String> dropItemKeyList,
			Map<String,Table> configTableMap) {
		// 主键字段
		List<?> columns = table.getPrimaryKey().getColumns();
		// 配置文件中不存在主键
		if (columns == null) {
			return;
		}
		
		// Same nameless-key guard as in primaryKeyNotExistCheck.
		if(table.getPrimaryKey().getName()==null){
			return;
		}

		// 表中已存在主键则比较字段
		boolean matched = false;

		List<ColumnMetadata> columnsInfo = new ArrayList<ColumnMetadata>();
		// With no database key columns, matched stays false and columnsInfo stays an empty list,
		// so the key is rebuilt.
		if (tableInfo.getPrimaryKey() != null
				&& tableInfo.getPrimaryKey().getColumns().length > 0) {
			columnsInfo = Arrays.asList(tableInfo.getPrimaryKey().getColumns());
			// Order is ignored, so mapped (b, a) against database (a, b) counts as a match and no
			// SQL is produced.
			matched = CheckerHelper.isSameColumnWithoutOrder(columns,
					columnsInfo);
		}

		if (matched) {
			logger.debug("表: [" + table.getName() + "]，" + "主键：["
					+ CheckerHelper.join(columns) + "] 已经存在其他相同字段的主键："
					+ "["
					+ tableInfo.getPrimaryKey().getName() + "]");
			// 一个表不可能有两个相同字段的主键
			return;
		}

		// 获取分隔符分割的列名称
		String columnsStr = CheckerHelper.join(columns);
		// 获取分隔符分割的列名称
		String columnsInfoStr = CheckerHelper.join(columnsInfo);

		// addCheckResult 参数1,信息描述
		String fdResult = ResourceUtil.getString("sysAdminDbchecker.primaryKeyMatch",
				"sys-admin",null,
				new String[] { columnsStr,
				columnsInfoStr });

		logger.info("表： [" + table.getName() + "]"
				+ "，" + "主键：["
				+ columnsStr + "] 没有建主键，主键名 ["
				+ table.getPrimaryKey().getName() + "] 创建时被替换成 ["
				+ tableInfo.getPrimaryKey().getName() + "]" + "列：["
				+ columnsInfoStr + "]");
		
		//先删除外键，在删除主键
		if (tableInfo.getPrimaryKey() != null
				&& tableInfo.getPrimaryKey().getColumns().length > 0) {

			// Foreign keys that reference the existing key are read from its first column only;
			// they must be dropped before the key itself can go.
			Iterator<ForeignKeyMetadata> referPrimaryKeyForeignKeysItr = tableInfo
					.getPrimaryKey().getColumns()[0].getReferPrimaryKeyForeignKeysItr();

			if (referPrimaryKeyForeignKeysItr != null) {
				while (referPrimaryKeyForeignKeysItr.hasNext()) {
					ForeignKeyMetadata referPrimaryKeyForeignKey = referPrimaryKeyForeignKeysItr
							.next();

					if (referPrimaryKeyForeignKey != null
							&& referPrimaryKeyForeignKey.getName() != null) {
						String sql = DialectExt.buildSqlDropForeignKey(dialectExt, dialect,
								defaultCatalog, defaultSchema,
								table, dropItemKeyList, configTableMap,
								referPrimaryKeyForeignKey);
						// An empty or null string from the builder means that foreign key gets no
						// statement.
						if (StringUtils.hasLength(sql)) {
							addCheckResult(schemaContext, fdModelName, table.getName(),
									fdResult + "[" + referPrimaryKeyForeignKey.getName().toLowerCase()
											+ "]",
									sql);
						}
					}
				}
			}
			
			//删除旧主键
			String dropOldPrimaryKeySql=DialectExt.buildSqlDropPrimaryKey(dialectExt, dialect,
					defaultCatalog, defaultSchema, table.getName(), tableInfo.getPrimaryKey().getName(), table.isQuoted());
			// The old key is dropped before doCreatePrimaryKey runs, so the recorded SQL drops
			// first and creates last.
			addCheckResult(schemaContext, fdModelName, tableInfo.getName(), fdResult,
					dropOldPrimaryKeySql);
		}
		
		
		doCreatePrimaryKey(schemaContext, configuration, dialectExt, dialect, defaultCatalog, defaultSchema, table, tableInfo, fdModelName, dropItemKeyList, 
				columnsStr, columnsInfoStr, fdResult,configTableMap);
	}

	/**
	 * Handles each mapped key column in turn. It drops the foreign keys on the column, then its
	 * indexes, then aligns its type, default and nullability. Last it sets a new name on the key
	 * and records the CREATE statement. The name change lands on the mapping's own PrimaryKey
	 * object, so any later SQL built from this Table uses the new name.
	 */
	protected void doCreatePrimaryKey(ICheckerContext schemaContext,
			ConfigurationWrapper configuration, 
			DialectExt dialectExt, Dialect dialect,
			String defaultCatalog, String defaultSchema, Table table,
			TableMetadata tableInfo,
			String fdModelName,
			Set<String> dropItemKeyList, String columnsStr,
			String columnsInfoStr, String fdResult,
			Map<String,Table> configTableMap) {
		
		// 主键字段
		List<?> columns = table.getPrimaryKey().getColumns();
		// 配置文件中不存在主键
		if (columns == null) {
			return;
		}
		// 先删除字段索引，再建和索引名称一样的主键约束，如果有外键同样要先删除
		for (int i = 0; i < columns.size(); i++) {

			Object columnObj = columns.get(i);
			// Non-Column entries, such as formulas, are passed over.
			if (columnObj != null && columnObj instanceof Column) {
				Column column = (Column) columnObj;

				ColumnMetadata columnInfo = null;
				if (column.getName() != null) {
					columnInfo = tableInfo.getColumnMetadata(column.getName());

					// A key column missing from the database gets no drop or alter statements at
					// all.
					if (columnInfo == null) {
						continue;
					}
					
					// 存在主键，删除字段上的索引

					String ignorePk = null;
					// Passed to the index builder as ignorePk alongside the foreign key names
					// collected below.
					if (tableInfo.getPrimaryKey() != null) {
						ignorePk = tableInfo.getPrimaryKey().getName();
					}
					
					//先删除该主键列上的外键，再删除列上的索引
					Set<String> fkNameList=new HashSet<String>();

					Iterator<ForeignKeyMetadata> foreignKeysItr = columnInfo
							.getReferForeignKeysItr();
					if (foreignKeysItr != null) {
						while (foreignKeysItr.hasNext()) {
							ForeignKeyMetadata foreignKey = foreignKeysItr
									.next();

							if (foreignKey != null
									&& foreignKey.getName() != null) {
								// Names are lower-cased, the same way the result labels are.
								fkNameList.add(foreignKey.getName().toLowerCase());
								String sql = DialectExt.buildSqlDropForeignKey(dialectExt, dialect,
										defaultCatalog, defaultSchema, table,
										dropItemKeyList, configTableMap, foreignKey);
								if (StringUtils.hasLength(sql)) {
									addCheckResult(schemaContext, fdModelName, table.getName(),
											fdResult + "["
													+ foreignKey.getName().toLowerCase() + "]",
											sql);
								}
							}
						}
					}
					

					// The list may hold several statements, one per index; each is recorded under
					// the column name.
					List<String> sqlList = DialectExt.buildDropColumnIndexesSql(dialectExt, dialect,
							defaultCatalog, defaultSchema, table, dropItemKeyList, columnInfo,
							ignorePk, fkNameList);

					if (sqlList != null && !sqlList.isEmpty()) {
						for (String dropIndexSql : sqlList) {
							addCheckResult(schemaContext, fdModelName, table.getName(),
									fdResult + "["
											+ column.getName().toLowerCase() + "]",
									dropIndexSql);
						}
					}
				}

				// 比较主键字段类型，是否null，长度是否一致
				columnInfo = tableInfo.getColumnMetadata(column.getName());
				// This runs again for a column whose name is null, so columnInfo is left null,
				// which sends buildAlterPrimaryKeyColumnSql to its last case.
				List<String> alterPrimaryKeyColumnSqls = buildAlterPrimaryKeyColumnSql(
						dialectExt, dialect, table, column, columnInfo, defaultCatalog,
						defaultSchema, configuration.getMapping());

				if (alterPrimaryKeyColumnSqls != null
						&& !alterPrimaryKeyColumnSqls.isEmpty()) {
					for (int j = 0; j < alterPrimaryKeyColumnSqls.size(); j++) {
						addCheckResult(schemaContext, fdModelName, table.getName(),
								fdResult,
								alterPrimaryKeyColumnSqls.get(j));
					}

				}
			}
		}

		// 重建主键
		pkSquence++;
		// For example, key name pk_a at a clock reading of 123 with counter value 2 becomes
		// pk_a1232.
		String newPkName = table.getPrimaryKey().getName()
				+ System.currentTimeMillis() + String.valueOf(pkSquence);
		// 使用新生成的约束名称
		table.getPrimaryKey().setName(newPkName);

		//纠正，生成的约束对象的表对象有时候会是其他表
		if (table.getPrimaryKey().getTable() != null && !table.getName()
				.equals(table.getPrimaryKey().getTable().getName())) {
			String constraintTableName = table.getPrimaryKey().getTable().getName();
			// The constraint is bound back to this table before its SQL is built, so the CREATE
			// statement names the right table.
			table.getPrimaryKey().setTable(table);
			
			logger.warn("创建主键发现Hibernate表的主键约束的getTable返回的不是当前表, 自动修复" + table.getName()
					+ " != " + constraintTableName + " 修复后生成sql= "
					+ table.getPrimaryKey().sqlCreateString(dialect,
					configuration.getMapping(),
					defaultCatalog, defaultSchema));
		}

		String createNewPrimaryKeySql = table.getPrimaryKey()
				.sqlCreateString(dialect, configuration.getMapping(),
						defaultCatalog, defaultSchema);
		// Recorded last, after every drop and alter statement for this table.
		addCheckResult(schemaContext, fdModelName, table.getName(), fdResult,
				createNewPrimaryKeySql);
	}

	// 比较主键字段类型，是否null，长度是否一致
	protected List<String> buildAlterPrimaryKeyColumnSql(
			DialectExt dialectExt,
			Dialect dialect, Table table, Column column,
			ColumnMetadata columnInfo,
			String defaultCatalog, String defaultSchema,
			Mapping mapping) {

		// Builds ALTER statements for one key column, through DialectExt when one with a dialect
		// is present. Otherwise it writes a single generic ALTER COLUMN statement. Either path
		// runs only when columnInfo is non-null.
		List<String> sqls = new ArrayList<String>();
		if (dialectExt != null && dialectExt.getDialect() != null
				&& columnInfo != null) {
			String columnName = column.getQuotedName(dialect);
			String tableName = table.getName();
			String sqlType = DialectExt.getSqlType(dialectExt, dialect, mapping, column);
			// Stays null when the mapped and database defaults agree, so no default change is
			// asked for.
			String defaultValue = null;
			// new default
			if (column.getDefaultValue() == null) {

				// old default
				if (columnInfo.getDefaultValue() != null) {
					// 有过存在default，修改为null
					defaultValue = "#####NO_DEFAULT_VALUE#####";

				}
				// 默认都是null
			} else {
				// new default不是null， 跟旧default是否一致
				if (!column.getDefaultValue()
						.equals(columnInfo.getDefaultValue())) {
					// 修改为新的default
					defaultValue = column.getDefaultValue();
				}
			}
			// Stays null unless the database column is nullable; then it becomes FALSE, because a
			// key column must be NOT NULL.
			Boolean nullable = null;
			// 默认都是可以是null

			Boolean oldNullable = CheckerHelper
					.getNullAbleBoolean(columnInfo.getNullable());

			// 旧字段可为null
			if (oldNullable) {
				// 新字段是非null
				nullable = Boolean.FALSE;
			}

			// The marker string set above for removing a default, together with the old
			// nullability, is handed to the dialect-specific builder.
			sqls = dialectExt.buildSqlsAlterColumn(sqlType, defaultValue,
					nullable, oldNullable,
					columnName, tableName, defaultCatalog, defaultSchema,
					table.isQuoted(), null);

			return sqls;

		} else if (dialect != null && columnInfo != null) {

			String modifyColumnStr = "ALTER COLUMN";

			// Yields alter table <qualified name> ALTER COLUMN <column> <type>, followed by the
			// optional clauses below.
			StringBuilder alter = new StringBuilder("alter table ").append(
					table.getQualifiedName(dialect, defaultCatalog,
							defaultSchema))
					.append(' ').append(modifyColumnStr).append(' ').append(
							column.getQuotedName(
									dialect))
					.append(' ');
			alter.append(column.getSqlType(dialect, mapping));

			String defaultValue = null;
			// new default
			if (column.getDefaultValue() == null) {
				// old default
				if (columnInfo.getDefaultValue() != null) {
					// 有过存在default，修改为null
					defaultValue = null;
					// Mapped default null while the database has, say, '0', so this appends
					// default NULL.
					alter.append(" default ").append("NULL");
				}
				// 默认都是null
			} else {
				// new default不是null， 跟旧default是否一致
				if (!column.getDefaultValue()
						.equals(columnInfo.getDefaultValue())) {
					// 修改为新的default
					defaultValue = column.getDefaultValue();
					// Mapped default 1 while the database has 0, so this appends default 1.
					alter.append(" default ").append(defaultValue);
				}
			}

			// 旧字段可为null时改为not null
			if (CheckerHelper.getNullAbleBoolean(columnInfo.getNullable())) {
				// The fallback adds not null only when the database column is nullable.
				alter.append(" not null");
			}

			sqls.add(alter.toString());

			return sqls;
		}

		// With no dialect or no column metadata, the list holds one empty string, and
		// doCreatePrimaryKey records it like any other statement.
		sqls.add("");
		return sqls;
	}

	protected void addCheckResult(ICheckerContext schemaContext, String fdModelName, String tableName, String fdResult,
			String sql) {
		// Every statement from this checker is filed at ERROR level as repairable, together with
		// its module, table and message.
		CheckerHelper.addCheckRepairableResult(schemaContext, LevelType.ERROR, fdModelName, tableName,
				fdResult, sql);
	}

	/**
	 * 方言支持: 按方言选择检测器时（PrimaryKeyChecker）, 本检测器是否用于该方言; 默认用于所有方言
	 */
	protected boolean supportDBDialect(Dialect dialect) {
		// Subclasses may override this to limit the checker to some dialects.
		return true;
	}
}
