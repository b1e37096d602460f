/*
 * Compares each mapped Hibernate table with the live database metadata, column by column, and
 * records findings and repair SQL in the checker context. check() keeps only physical configured
 * tables whose lower-case names are keys of checkTableMap, then looks up each table's metadata.
 * For every mapped column it reports a missing column, a type mismatch, a length or precision
 * mismatch and a nullability mismatch, in that order. It then reports database columns that have
 * no mapping. Repair SQL comes from sqlModifyColumnString, which for type changes appends key and
 * index drops from buildSqlAlterColumnDependecy; dropItemKeyList is shared by every table in one
 * run, while fkNameList is reset per table.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.checker;

import com.selnotix.kmss.sys.admin.dbchecker.checker.CheckerHelper;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExtFactory;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.TypeSizeMatchResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.ConfigurationWrapper;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.core.ResultRepair;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ForeignKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.TableMetadata;
import com.selnotix.kmss.sys.modeling.base.maintenance.schema.IModelingSchemaChecker;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Stateless apart from the logger, so one instance can serve repeated runs; all working sets are
 * created inside check().
 */
public class ModelingColumnChecker implements IModelingSchemaChecker {

    private static final Logger logger = LoggerFactory
			.getLogger(ModelingColumnChecker.class);

    /**
     * Entry point: results go to schemaContext through addCheckResult or the CheckerHelper add
     * methods, and only the keys of checkTableMap are read, never its values.
     */
    @Override
    public void check(ICheckerContext schemaContext, Map checkTableMap)
            throws Exception {
		logger.info("开始检测字段信息...");
		long start = System.currentTimeMillis();

		// 获取配置信息
        ConfigurationWrapper configuration = schemaContext.getConfiguration();
        // 获取数据库表信息
        DatabaseMetadata databaseMetadata = schemaContext.getDatabaseMetadata();
        Dialect dialect = schemaContext.getDialect();

        DialectExt dialectExt = DialectExtFactory.getDialectExt(dialect);
        // A missing dialect extension does not stop the run: type and size checks are skipped
        // further down, but missing-column, nullability and unmapped-column checks still run.
        if (dialectExt == null) {
			logger.warn(new StringBuilder("该工具不支持方言：[").append(dialect)
					.append("] 的字段类型、字段长度或精度的检测").toString());
        }

        // 从配置文件中获取默认的catalog、schema信息
        String defaultCatalog = configuration
                .getProperty("hibernate.default_catalog");
        // These defaults are used wherever a mapped table declares no schema or catalog of its
        // own, both for the metadata lookup and for qualifying names in generated SQL.
        String defaultSchema = configuration
                .getProperty("hibernate.default_schema");
        // 获取所有需要检测的表
        Iterator<Table> tbIter = configuration
                .getCheckTables(schemaContext.getCheckModuleScope());
        // Keyed by lower-case table name, so two mapped tables whose names differ only in case
        // collapse into one entry, and the later one wins.
        Map<String, Table> configTableMap = new HashMap<>();
        // 待删除项key集合
        Set<String> dropItemKeyList = new HashSet<>();
        while (tbIter.hasNext()) {
            Table table = tbIter.next();
            // Non-physical tables are not compared against the database.
            if (!table.isPhysicalTable()) {
                continue;
            }
            String tableName = table.getName().toLowerCase();
            // The lookup lowercases the mapped name, so checkTableMap must hold lower-case keys; a
            // mapped table "SYS_A" matches only the key "sys_a".
            if (checkTableMap.containsKey(tableName)) {
                configTableMap.put(tableName, table);
            }
        }

        tbIter = configTableMap.values().iterator();
        // 根据表信息判断配置文件中的字段信息
        while (tbIter.hasNext()) {
            Table table = tbIter.next();
            // A table's own schema or catalog takes precedence, and the defaults fill in only when
            // it is null; the quoted flag is passed on so the lookup can honour case-sensitive
            // names.
            TableMetadata tableInfo = databaseMetadata.getTableMetadata(
                    table.getName(),
                    (table.getSchema() == null ? defaultSchema
                            : table.getSchema()),
                    (table.getCatalog() == null ? defaultCatalog
                            : table.getCatalog()),
                    table.isQuoted());
            // A table absent from the database yields no column findings at all, not even for its
            // mapped columns.
            if (tableInfo == null) {
                continue;
            }

            // Per-table set of lower-case foreign key names; buildSqlAlterColumnDependecy fills it
            // and the index-drop builder receives it.
            Set<String> fkNameList = new HashSet<>();
            // 配置文件中的已存在的字段列表
            Set<String> configColumn = new HashSet<>();
            // 获取表对应的模块名
            String fdModelName = configuration
                    .getModuleNameByTableName(table.getName());
            // 遍历配置文件中的字段，与数据库中的表字段信息比对
            Iterator<?> colIter = table.getColumnIterator();
            while (colIter.hasNext()) {
                Column column = (Column) colIter.next();
                // Every mapped column is recorded in lower case before any check, including
                // columns missing in the database, so the final unmapped-column pass compares
                // case-insensitively.
                configColumn.add(column.getName().toLowerCase());
				// 获取配置字段对应的数据库字段信息
                ColumnMetadata columnInfo = tableInfo
                        .getColumnMetadata(column.getName());
                // 数据库中的表字段不存在
                if (columnInfo == null) {
                    logger.info(new StringBuilder("表： [").append(table.getName())
							.append("]， 字段： [").append(column.getName())
							.append("] 不存在").toString());
                    // 判断字段是否不存在
                    columnNotExistCheck(schemaContext, configuration,
                            dialectExt, dialect, defaultCatalog, defaultSchema,
                            table, column, fdModelName);
                    // A missing column gets only the add-column result; type, size and nullability
                    // checks need database metadata and are skipped.
                    continue;
                }

                // Type and size checks need the dialect extension, while the nullability check
                // below runs either way.
                if (dialectExt != null) {
                    // 判断字段类型是否不匹配
					boolean typesMatch = columnTypeNotMatchCheck(schemaContext,
							configuration, dialect, dialectExt,
							defaultCatalog, defaultSchema, table, column,
							columnInfo, fdModelName, configTableMap,
							dropItemKeyList, fkNameList);
					// The size check runs only when the types matched; a numeric pair that is
					// merely compatible comes back false, so its size is not checked either.
					if (typesMatch) {
						boolean ignoreSizeCheck = false;
						// Type codes are recomputed here to decide whether numeric compatibility
						// already covers size, the same test columnTypeNotMatchCheck applies on
						// its mismatch path.
						int configTypeCode = column
								.getSqlTypeCode(configuration.getMapping());
						int actualTypeCode = columnInfo.getTypeCode();
						boolean bothNumberic = dialectExt
								.isNumbericType(configTypeCode)
								&& dialectExt.isNumbericType(actualTypeCode);

						// 数字类型兼容时，无需判断字段长度或精度
						if (bothNumberic && dialectExt.isNumbericTypeCompatible(
								column, configTypeCode, columnInfo)) {
							logger.info(new StringBuilder("表： [")
									.append(table.getName()).append("]， 字段： [")
									.append(column.getName()).append("] 数字类型匹配，")
									.append("配置typeCode:").append(configTypeCode)
									.append(",(").append(column.getScale())
									.append(",").append(column.getPrecision())
									.append(")，")
									.append("实际typeCode:").append(actualTypeCode)
									.append(",(").append(columnInfo.getColumnSize())
									.append(",").append(columnInfo.getDecimalDigits())
									.append(")").toString());
							// For example, a mapped numeric column compared with a compatible
							// numeric database column is logged and accepted without any length or
							// precision comparison.
							ignoreSizeCheck = true;
						}

						// 判断字段长度或精度是否不兼容
						if (!ignoreSizeCheck) {
							// bothNumberic is passed so that a numeric size mismatch is offered as
							// a suggestion instead of an automatic repair.
							columnSizeNotMatchCheck(schemaContext, configuration,
									dialectExt, defaultCatalog, defaultSchema, table, column,
									columnInfo, fdModelName, configTableMap, dropItemKeyList,
									fkNameList, bothNumberic);
						}
                    }
                }

                // 判断空约束是否不匹配
                columnNullableNotMatchCheck(schemaContext, configuration,
                        dialectExt, defaultCatalog, defaultSchema, table,
                        column, columnInfo, fdModelName);
            }
            // 判断在配置项中不存在的字段
            columnHbmNotExistCheck(schemaContext, configuration, table,
                    tableInfo, configColumn);
        }

		// Elapsed time is measured from the start of check() in milliseconds and covers every
		// table.
		logger.info(new StringBuilder("检测字段信息完成。耗时：")
				.append(System.currentTimeMillis() - start).append("毫秒").toString());
    }

    /**
	 * 判断字段是否不存在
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
        //检查数据库完整性---添加字段 begin
        String sqlType = DialectExt.getSqlType(dialectExt, dialect,
				configuration.getMapping(), column);
        // Builds "alter table <qualified name> <add-column keyword> <quoted column> <sql type>",
        // then appends clauses in a fixed order: default, nullability, unique, check, comment.
        StringBuffer alter = new StringBuffer("alter table ")
                .append(table.getQualifiedName(dialect, defaultCatalog,
                        defaultSchema))
                .append(' ').append(dialect.getAddColumnString()).append(' ')
                .append(column.getQuotedName(dialect)).append(' ')
                .append(sqlType);

        String defaultValue = column.getDefaultValue();
        // The mapped default is appended verbatim, so it must already be valid SQL text for the
        // dialect.
        if (defaultValue != null) {
            alter.append(" default ").append(defaultValue);
        }
        // For a nullable column the dialect supplies its own null keyword, possibly empty; a
        // non-null column always gets " not null". For example, a non-null unique column with
        // default 0 yields "... default 0 not null unique" on a dialect that supports unique.
        if (column.isNullable()) {
            alter.append(dialect.getNullColumnString());
        } else {
            alter.append(" not null");
        }

        // For a nullable column, unique is emitted only if dialect.supportsNotNullUnique() is also
        // true; for a non-null column dialect.supportsUnique() alone decides.
        boolean useUniqueConstraint = column.isUnique()
                && dialect.supportsUnique()
                && (!column.isNullable() || dialect.supportsNotNullUnique());
        if (useUniqueConstraint) {
            alter.append(" unique");
        }

        if (column.hasCheckConstraint() && dialect.supportsColumnCheck()) {
            alter.append(" check(").append(column.getCheckConstraint())
					.append(")");
        }

        String columnComment = column.getComment();
        if (columnComment != null) {
            alter.append(dialect.getColumnComment(columnComment));
        }

        // A missing mapped column is always an ERROR, and its repair is the single ALTER statement
        // stored under the "sql" parameter.
        CheckResult checkResult = new CheckResult();
        checkResult.setFdModuleName(fdModelName);
        checkResult.setFdLevelType(LevelType.ERROR);
        checkResult.setFdTable(table.getName());

		// 设置显示内容
        checkResult.setFdResult(ResourceUtil.getString("modelingDbchecker.columnNotExist",
                "sys-modeling-base", null, column.getName()));

        // 添加sql语句
        ResultRepair resultRepair = new ResultRepair();
        resultRepair.setParameter("sql", alter.toString());
        checkResult.setResultRepair(resultRepair);

        schemaContext.addCheckResult(checkResult);
        //检查数据库完整性---添加字段 end
    }

    /**
	 * 判断字段类型是否匹配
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
	 * @return 是否匹配
	 */
    private boolean columnTypeNotMatchCheck(ICheckerContext schemaContext,
                                            ConfigurationWrapper configuration, Dialect dialect,
											DialectExt dialectExt, String defaultCatalog,
                                            String defaultSchema, Table table, Column column,
                                            ColumnMetadata columnInfo, String fdModelName,
                                            Map<String, Table> configTableMap,
                                            Set<String> dropItemKeyList,
                                            Set<String> fkNameList) {
        boolean typesMatch;
        int configTypeCode = column.getSqlTypeCode(configuration.getMapping());
        int actualTypeCode = columnInfo.getTypeCode();
        String configTypeName = DialectExt.getSqlType(dialectExt, dialect,
				configuration.getMapping(), column);
        String actualTypeName = columnInfo.getTypeName();

        // 判断字段类型与配置是否一致
        typesMatch = dialectExt.isTypeMatch(configTypeCode, configTypeName,
                actualTypeCode, actualTypeName, column.getLength());
        if (!typesMatch) {
			// Both sides must be numeric for the compatibility shortcut or for the INFO level used
			// below.
			boolean bothNumberic = dialectExt.isNumbericType(configTypeCode)
					&& dialectExt.isNumbericType(actualTypeCode);

			// 数字类型兼容性
			if (bothNumberic && dialectExt.isNumbericTypeCompatible(
					column, configTypeCode, columnInfo)) {
				// 数字类型只验证兼容性，不验证精度
				if (logger.isInfoEnabled()) {
					logger.info(new StringBuilder("表： [")
							.append(table.getName()).append("]， 字段： [")
							.append(column.getName()).append("] 数字类型匹配，")
							.append("配置typeCode:").append(configTypeCode)
							.append(",(").append(column.getScale())
							.append(",").append(column.getPrecision())
							.append(")，")
							.append("实际typeCode:").append(actualTypeCode)
							.append(",(").append(columnInfo.getColumnSize())
							.append(",").append(columnInfo.getDecimalDigits())
							.append(")").toString());
				}

				// No result is recorded for a compatible numeric pair; returning false tells
				// check() to skip the size comparison for this column.
				return false;
			} else {
				if (logger.isInfoEnabled()) {
					logger.info(new StringBuilder("表： [").append(table.getName())
							.append("]， 字段： [").append(column.getName())
							.append("] 类型不匹配，配置typeCode:")
							.append(configTypeCode).append("，实际typeCode:")
							.append(actualTypeCode).toString());
				}

				// Reached when the types differ and are either not both numeric or not
				// numeric-compatible.
				CheckResult checkResult = new CheckResult();
				checkResult.setFdModuleName(fdModelName);
				checkResult.setFdTable(table.getName());
				Object[] params = new String[]{column.getName(), configTypeName,
						actualTypeName};
				String fdResult = ResourceUtil.getString("modelingDbchecker.typeMatch",
						"sys-modeling-base", null, params);
				/**
				 * 修复提示
				 */
				LevelType levelType = bothNumberic ? LevelType.INFO : LevelType.ERROR;

				// Filled by buildSqlsAlterColumn with alternative step lists, one per alter
				// statement; each inner list is read at indexes 0 to 5 below, so it needs at least
				// six entries.
				List<List<String>> stepSqls = new ArrayList<>();
				// modifyType 1 alters type and default; dependency drops for keys and indexes are
				// requested only for non-numeric pairs.
				List<String> sqls = sqlModifyColumnString(dialectExt, table,
						column, columnInfo, defaultCatalog, defaultSchema,
						configuration.getMapping(),
						// 修复类型不匹配
						1, configTableMap, dropItemKeyList, fkNameList,
						!bothNumberic, stepSqls);

				// 非数字类型时生成修复语句
				if (!bothNumberic && sqls != null && !sqls.isEmpty()) {
					// 参考语句
					List<String> fdContents = null;
					// Builds one hint text per SQL. When a step list exists at the same index, it
					// adds the six-step temporary-column procedure; otherwise it adds only the
					// data-loss warning. Dependency drops appended after the alter statements fall
					// into the second case.
					if (sqls != null && !sqls.isEmpty()) {
						fdContents = new ArrayList<>(sqls.size());

						// 参考步骤sql
						int stepSqlSize = stepSqls.size();
						for (int i=0; i<sqls.size(); i++) {
							String _sql = sqls.get(i);

							// 附带提示参考步骤sql
							if (stepSqlSize > i) {
								List<String> stepSql = stepSqls.get(i);
								fdContents.add(
										new StringBuilder("修复类型不匹配可参考sql语句：<br />")
												.append(_sql).append("<br /><br />")
												.append("提示：修改字段类型可能会导致数据丢失，需dba决策<br /><br />")
												.append("如以上SQL执行失败，可以使用以下步骤进行修复：<br />")
												.append("步骤一：创建临时字段：<br />").append(stepSql.get(0)).append("<br />")
												.append("步骤二：更新内容到临时字段：<br />").append(stepSql.get(1)).append("<br /><br />")
												.append("以上步骤如果失败：<br />")
												.append("数据有问题需调整后再执行后面步骤<br /><br />")
												.append("以上步骤如果成功：<br />")
												.append("步骤三：删除老的字段：<br />").append(stepSql.get(2)).append("<br />")
												.append("步骤四：新增字段（名称与旧字段一样）：<br />").append(stepSql.get(3)).append("<br />")
												.append("步骤五：更新内容到新字段：<br />").append(stepSql.get(4)).append("<br />")
												.append("步骤六：删除临时字段：<br />").append(stepSql.get(5)).append("<br />")
												.append("<br />所有步骤执行成功后，需要再次执行“数据库检测”，以修复外键关联和其它约束。<br /><br />")
												.toString());
									} else {
										fdContents.add(
											new StringBuilder("修复类型不匹配可参考sql语句：<br />")
													.append(_sql).append("<br /><br />")
													.append("提示：修改字段类型可能会导致数据丢失，需dba决策<br /><br />")
													.toString());
									}
								}
							}

						// An ERROR result carries the SQL list as automatic repairs, while any
						// other level records a suggestion with the hint texts instead.
						if (LevelType.ERROR.equals(levelType)) {
							CheckerHelper.addCheckRepairableResults(
									schemaContext, LevelType.ERROR,
									fdModelName, table.getName(), fdResult, sqls);
						} else {
							CheckerHelper.addCheckSuggestableResults(
									schemaContext, levelType,
									fdModelName, table.getName(), fdResult,
									ResourceUtil.getString(
											"sys-modeling-base:modelingDbchecker.mustRepair"),
									fdContents);
						}
					} else {
						CheckerHelper.addCheckSuggestableResult(schemaContext, levelType,
								fdModelName, table.getName(), fdResult,
								ResourceUtil.getString(
										"sys-modeling-base:modelingDbchecker.mustRepair"),
								null);
						typesMatch = true;
					}
				}
		}
        // True only when isTypeMatch accepted the pair on the first comparison; a mismatch handled
        // above leaves it false.
        return typesMatch;
    }

    /**
	 * 判断字段长度或精度是否不兼容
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
	private void columnSizeNotMatchCheck(ICheckerContext schemaContext, ConfigurationWrapper configuration,
										 DialectExt dialectExt, String defaultCatalog,
										 String defaultSchema, Table table, Column column,
										 ColumnMetadata columnInfo, String fdModelName,
										 Map<String, Table> configTableMap,
										 Set<String> dropItemKeyList, Set<String> fkNameList,
										 boolean bothNumberic) {
		// The result bundles the match flag, an error flag that separates hard mismatches from
		// tolerable ones, and the message used as the finding text.
		TypeSizeMatchResult typeSizeMatchResult = dialectExt
				.isTypeSizeMatch(column, columnInfo, configuration.getMapping());
		if (!typeSizeMatchResult.isMatch()) {
			logger.info(new StringBuilder("表： [")
					.append(table.getName()).append("]， 字段： [")
					.append(column.getName()).append("] 字段长度或精度不匹配").toString());

			// The finding text comes from the dialect extension rather than from a resource key.
			String fdResult = typeSizeMatchResult.getInfo();
			/**
			 * 修复提示
			 */
			List<String> sqls = sqlModifyColumnString(dialectExt, table, column,
					columnInfo, defaultCatalog, defaultSchema,
					configuration.getMapping(),
					// 修改字段类型
					1, configTableMap, dropItemKeyList, fkNameList,
					typeSizeMatchResult.isError() && !bothNumberic, null);
			// 参考语句
			if (typeSizeMatchResult.isError() && !bothNumberic) {
				// 错误，可以自动修复
				CheckerHelper.addCheckRepairableResults(
						schemaContext, LevelType.ERROR,
						fdModelName, table.getName(), fdResult, sqls);
			} else {
				// Suggestion path, used for non-error size differences and for any numeric pair:
				// each SQL becomes a reference text with a data-loss warning, and nothing is
				// executed automatically.
				List<String> fdContents = null;
				if (sqls != null && !sqls.isEmpty()) {
					fdContents = new ArrayList<>(sqls.size());
					for (int i = 0; i < sqls.size(); i++) {
						String _sql = sqls.get(i);
						fdContents.add(
								new StringBuilder("修复字段长度不匹配可参考sql语句：")
										.append(_sql).append("<br /><br />")
										.append("提示：修改字段长度可能会导致数据丢失，需dba决策")
										.toString());
					}
				}
				// Recorded at SUGGEST level; if no SQL was produced, fdContents stays null.
				CheckerHelper.addCheckSuggestableResults(
						schemaContext, LevelType.SUGGEST,
						fdModelName, table.getName(), fdResult,
						ResourceUtil.getString("sys.admin.suggest", "sys-modeling-base"),
						fdContents);
			}
		}
	}

    /**
	 * 判断空约束是否不匹配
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
        // Tables treated as join tables are exempt from nullability comparison.
        if (isManyToMany(table)){
            return;
        }
        //检查数据库完整性---是否为空 begin
        boolean config = column.isNullable();
        // The database reports nullability as a raw value, which CheckerHelper converts to a
        // boolean before it is compared with the mapping.
        boolean actual = CheckerHelper.getNullAbleBoolean(columnInfo.getNullable());
        // XOR is true only when the two sides differ, for example mapped nullable true and
        // database false.
        if (config ^ actual) {
			logger.info(new StringBuilder("表： [").append(table.getName())
					.append("]， 字段： [").append(column.getName())
					.append("] 非空约束不匹配，配置为：").append(config)
					.append(", 实际为：").append(actual).toString());

            // The label arguments follow the resource message order: column name, mapped
            // nullability, actual nullability.
            Object[] params = new String[]{column.getName(),
                    CheckerHelper.getNullAbleLabel(config),
                    CheckerHelper.getNullAbleLabel(actual)};

			String fdResult = ResourceUtil.getString("modelingDbchecker.nullable",
					"sys-modeling-base", null, params);

            /**
			 * 修复提示
			 */
            if (config) {
                // Mapping allows null but the database forbids it, so relaxing the constraint is
                // offered as an automatic repair; modifyType 2 never reads the dependency
                // arguments, so nulls are passed.
                if(dialectExt != null) {
                    List<String> sqls = sqlModifyColumnString(dialectExt, table, column,
							columnInfo, defaultCatalog, defaultSchema,
							configuration.getMapping(),
							// 修改空约束
							2, null, null, null, false, null);
					CheckerHelper.addCheckRepairableResults(schemaContext, LevelType.ERROR, fdModelName, table.getName(), fdResult, sqls);
				}else{
					// Without a dialect extension no SQL can be produced, so an ERROR suggestion
					// is recorded with a fixed DBA hint.
					CheckerHelper.addCheckSuggestableResult(schemaContext, LevelType.ERROR, fdModelName,table.getName(), fdResult,
							ResourceUtil.getString("sys-modeling-base:modelingDbchecker.mustRepair"), "提示：需dba决策");
				}
            } else {
                // Mapping forbids null but the database allows it; this is only reported at INFO
                // level with no repair SQL, since tightening could fail on existing null rows.
                CheckerHelper.addCheckRepairableResult(schemaContext, LevelType.INFO,
						fdModelName, table.getName(), fdResult, null);
            }
        }
        //检查数据库完整性---是否为空 end
    }

    /**
	 * 是否是中间表
	 * @param table
	 * @return
	 */
    private boolean isManyToMany(Table table) {
        // An AtomicInteger is used because a lambda cannot modify a local int; the iterator is
        // drained only to count columns.
        AtomicInteger size = new AtomicInteger();
        table.getColumnIterator().forEachRemaining(o -> {size.incrementAndGet();});
        // A table whose foreign key count equals its column count is treated as a join table. For
        // example, two columns with two foreign keys gives true; a table with no columns and no
        // foreign keys also gives true.
        if (table.getForeignKeys().size() == size.intValue()){
            return true;
        }
        return false;
    }

    /**
	 * 判断在配置项中是否存在多余字段
	 * @param schemaContext
	 * @param configuration
	 * @param table
	 * @param tableInfo
	 * @param configColumn
	 */
    private void columnHbmNotExistCheck(ICheckerContext schemaContext,
            ConfigurationWrapper configuration, Table table,
            TableMetadata tableInfo, Set<String> configColumn) {
        //检查数据完整性---对比大小写是否存在 begin
        Iterator<ColumnMetadata> columnIter = tableInfo.getColumnMetadata();
        // Walks the database side of the table, so only columns present in the database but absent
        // from the mapping are reported.
        while (columnIter.hasNext()) {
            ColumnMetadata columnMetadata = columnIter.next();
            // Lowercased to match the lower-case names collected from the mapping; for example,
            // database "FD_NAME" matches mapped "fd_name".
            String columnName = columnMetadata.getName().toLowerCase();
            if (!configColumn.contains(columnName)) {
				logger.debug(new StringBuilder("字段：[").append(columnName)
						.append("] 在配置中不存在").toString());
				// 添加到结果集列表
                CheckResult checkResult = new CheckResult();
                // The module name is looked up again for each result, rather than reusing the
                // value computed in check().
                checkResult.setFdModuleName(
                        configuration.getModuleNameByTableName(table.getName()));
                // Unmapped database columns are INFO findings with no repair SQL attached.
                checkResult.setFdLevelType(LevelType.INFO);
                checkResult.setFdTable(table.getName());
                checkResult
                        .setFdResult(ResourceUtil.getString("modelingDbchecker.columnConfigNotExist",
								"sys-modeling-base", null, columnName));
                schemaContext.addCheckResult(checkResult);
            }
        }
        //检查数据完整性---对比大小写是否存在 end
    }

    /**
	 * 修改字段sql生成
	 * @param dialectExt
	 * @param table
	 * @param column
	 * @param columnInfo
	 * @param defaultCatalog
	 * @param defaultSchema
	 * @param mapping
	 * @param modifyType
	 * @param configTableMap
	 * @param dropItemKeyList
	 * @param fkNameList
	 * @param generateDependecy
	 * @param stepSqls
	 */
    private List<String> sqlModifyColumnString(DialectExt dialectExt, Table table, Column column,
            ColumnMetadata columnInfo, String defaultCatalog,
            String defaultSchema, Mapping mapping, int modifyType,
            Map<String, Table> configTableMap, Set<String> dropItemKeyList,
			Set<String> fkNameList, boolean generateDependecy,
			List<List<String>> stepSqls) {

        // Returns a single-element list holding an empty string when no dialect is available, so
        // callers always receive a non-empty list.
        String sql = "";
		List<String> sqls = new ArrayList<>();
        if (dialectExt == null || dialectExt.getDialect() == null) {
            sqls.add(sql);
            return sqls;
        }

		// The dialect is taken from the extension, so the quoted column name and SQL type here
		// follow the extension's dialect.
		Dialect dialect = dialectExt.getDialect();
		String columnName = column.getQuotedName(dialect);
		String tableName = table.getName();

		String sqlType = DialectExt.getSqlType(dialectExt, dialect,
				mapping, column);

        // Decides the default to pass on. Mapped "0" against database "0" gives null, meaning no
        // change. Mapped "0" against database null gives "0". Mapped null against database "1"
        // gives the marker string, meaning the database default should be removed. The comparison
        // is exact string equality, so "0" and "(0)" count as different.
        String defaultValue = null;
        if (column.getDefaultValue() == null) {
            if (columnInfo.getDefaultValue() != null) {
				defaultValue = "#####NO_DEFAULT_VALUE#####";
            }
        } else if (!column.getDefaultValue().equals(columnInfo.getDefaultValue())) {
            defaultValue = column.getDefaultValue();
        }
		// 旧的空约束
		Boolean oldNullable = CheckerHelper.getNullAbleBoolean(columnInfo.getNullable());

		// 修改字段类型及默认值
		if (modifyType == 1) {
			// Type change passes null for the new nullability and the current database nullability
			// as the old value, so the constraint is not altered.
			sqls = dialectExt.buildSqlsAlterColumn(sqlType, defaultValue,
					null, oldNullable, columnName, tableName, defaultCatalog, defaultSchema,
					table.isQuoted(), stepSqls);

			// Key and index drops are appended after the alter statements, so callers that pair
			// sqls with stepSqls by index see them only past the step lists.
			if (sqlType != null && generateDependecy) {
				List<String> newSqls = buildSqlAlterColumnDependecy(dialectExt,
                        dialect, defaultCatalog, defaultSchema, table, column, columnInfo,
                        configTableMap, dropItemKeyList, fkNameList);
				sqls.addAll(newSqls);
			}
		    // 修改空约束
		} else if (modifyType == 2) {
			// Dialects that alter a column in one statement must restate the type when changing
			// nullability; others receive a null type and change only the null constraint.
			if (dialectExt.isSupportAlterColumnInOneSQL()) {
				sqls = dialectExt.buildSqlsAlterColumnNullable(sqlType, null,
						column.isNullable(),  oldNullable,
						columnName, tableName, defaultCatalog, defaultSchema,
						table.isQuoted(), stepSqls);
			} else {
				sqls = dialectExt.buildSqlsAlterColumnNullable(null, null,
						column.isNullable(),  oldNullable,
						columnName, tableName, defaultCatalog, defaultSchema,
						table.isQuoted(), stepSqls);
			}
		}

		// Any modifyType other than 1 or 2 returns an empty list.
		return sqls;
	}

     /**
	 * 生成修改字段时外键删除相关的sql
	 * @param dialectExt
	 * @param dialect
	 * @param defaultCatalog
	 * @param defaultSchema
	 * @param table
	 * @param column
	 * @param columnInfo
	 * @param configTableMap
	 * @param dropItemKeyList
	 * @param fkNameList
	 */
	private List<String> buildSqlAlterColumnDependecy(DialectExt dialectExt,
            Dialect dialect, String defaultCatalog,
            String defaultSchema, Table table, Column column, ColumnMetadata columnInfo,
            Map<String, Table> configTableMap, Set<String> dropItemKeyList,
			Set<String> fkNameList) {
        // The order matters: foreign keys pointing at the primary key are dropped before the key,
        // then the column's own foreign keys, then its indexes.
        List<String> sqls = new ArrayList<>();
        // Without database metadata there is nothing to drop.
        if (columnInfo == null) {
            return sqls;
        }

        String ignorePk = null;
        // 判断该字段是否属于主键，修改类型时需要先删除PrimaryKeys
        if (columnInfo.getReferPrimaryKey() != null
                && columnInfo.getReferPrimaryKey().getColumns().length > 0) {
            // 删除关联该字段为主键的所有外键
            Iterator<ForeignKeyMetadata> referPrimaryKeyForeignKeysItr = columnInfo.getReferPrimaryKeyForeignKeysItr();
            // The primary key name is handed to the index-drop builder below; it stays null when
            // the column belongs to no primary key.
            ignorePk = columnInfo.getReferPrimaryKey().getName();
            if (referPrimaryKeyForeignKeysItr != null) {
                while (referPrimaryKeyForeignKeysItr.hasNext()) {
                    ForeignKeyMetadata referPrimaryKeyForeignKey =
							referPrimaryKeyForeignKeysItr.next();
                    // Unnamed foreign keys are skipped because a drop statement needs the
                    // constraint name.
                    if (referPrimaryKeyForeignKey != null && referPrimaryKeyForeignKey.getName() != null) {
                        String sql = DialectExt.buildSqlDropForeignKey(dialectExt,
								dialect, defaultCatalog, defaultSchema, table,
								dropItemKeyList, configTableMap, referPrimaryKeyForeignKey);
                        // Builders may return an empty string, and those are not added.
                        if (StringUtils.hasLength(sql)) {
                            sqls.add(sql);
                        }
                    }
                }
            }
            // 为主键,直接删除该主键
			String dropOldPrimaryKeySql = DialectExt.buildSqlDropPrimaryKey(dialectExt,
					dialect, defaultCatalog, defaultSchema,
					table.getName(), columnInfo.getReferPrimaryKey().getName(),
					table.isQuoted());
            // The primary key drop is always added once a primary key with columns is found, after
            // all foreign keys that reference it.
            sqls.add(dropOldPrimaryKeySql);
        }
        // 删除该字段上面的外键
		Iterator<ForeignKeyMetadata> foreignKeysItr = columnInfo.getReferForeignKeysItr();
        if (foreignKeysItr != null) {
            while (foreignKeysItr.hasNext()) {
				ForeignKeyMetadata foreignKey = foreignKeysItr.next();
                if (foreignKey != null && foreignKey.getName() != null) {
                    // The lower-case name is recorded before its drop is built, so
                    // buildDropColumnIndexesSql receives every foreign key found on this column.
                    fkNameList.add(foreignKey.getName().toLowerCase());
                    String sql = DialectExt.buildSqlDropForeignKey(dialectExt, dialect,
							defaultCatalog, defaultSchema, table,
							dropItemKeyList, configTableMap, foreignKey);
					if (StringUtils.hasLength(sql)) {
                        sqls.add(sql);
                    }
                }
            }
        }
        // 删除该字段上的索引
        List<String> sqlList = DialectExt.buildDropColumnIndexesSql(dialectExt,
                dialect, defaultCatalog, defaultSchema,
                table, dropItemKeyList, columnInfo,
                ignorePk, fkNameList);
        // Index drops come last, so they follow the key drops in the returned list.
        if (sqlList != null && !sqlList.isEmpty()) {
            sqls.addAll(sqlList);
        }

        return sqls;
	}

}
