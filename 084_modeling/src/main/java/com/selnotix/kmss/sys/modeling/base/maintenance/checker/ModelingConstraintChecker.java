/*
 * Compares the constraints declared in the Hibernate mapping of each checked table with the
 * constraints read from the database, and records every mismatch as a CheckResult in the checker
 * context. check walks the tables in the context's module scope and runs four passes per table in
 * a fixed order: mapped foreign keys missing from the database, database foreign keys absent from
 * the mapping, mapped unique columns and keys missing from the database, and database unique
 * indexes absent from the mapping. Every pass receives the same mapping Table and its
 * TableMetadata, which may be null, and each pass handles that case itself. Each result carries a
 * level (SUGGEST, INFO or ERROR), a localized message and, where one can be built, a repair SQL
 * string or a suggestion.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.checker;

import com.selnotix.kmss.sys.admin.dbchecker.checker.CheckerHelper;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExtFactory;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.ConfigurationWrapper;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.core.NullResultRepairStrategy;
import com.selnotix.kmss.sys.admin.dbchecker.core.ResultRepair;
import com.selnotix.kmss.sys.admin.dbchecker.core.Suggest;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ForeignKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.IndexMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.PrimaryKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.TableMetadata;
import com.selnotix.kmss.sys.modeling.base.maintenance.schema.IModelingSchemaChecker;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.MySQLDialect;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.PrimaryKey;
import org.hibernate.mapping.Table;
import org.hibernate.mapping.UniqueKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state besides the logger; all inputs come through check's parameters, so separate calls
 * do not affect each other.
 */
public class ModelingConstraintChecker implements IModelingSchemaChecker {

    private static final Logger logger = LoggerFactory.getLogger(ModelingConstraintChecker.class);

    /**
     * Drives the four passes for every physical table listed in checkTableMap, passing each one
     * the resolved metadata, the module name and the default catalog and schema; the results go
     * into schemaContext, not a return value.
     */
    @Override
    public void check(ICheckerContext schemaContext, Map checkTableMap) throws Exception {
        logger.info("开始检测约束信息...");
        long start = System.currentTimeMillis();
        ConfigurationWrapper configuration = schemaContext.getConfiguration();
        DatabaseMetadata databaseMetadata = schemaContext.getDatabaseMetadata();
        Dialect dialect = schemaContext.getDialect();
        // These defaults fill in a table's missing catalog or schema, both for the metadata lookup
        // and for qualifying names in the generated repair SQL.
        String defaultCatalog = configuration.getProperty("hibernate.default_catalog");
        String defaultSchema = configuration.getProperty("hibernate.default_schema");

        DialectExt dialectExt = DialectExtFactory.getDialectExt(dialect);
        // A missing dialect extension is only logged; checking goes on, the built-in unique index
        // filter in columnUkNotMatchCheck1 is then skipped, and the null is passed on to the
        // DialectExt SQL builders.
        if (dialectExt == null) {
            logger.warn("该工具不支持方言：[" + dialect + "] 的字段类型、字段长度或精度的检测");
        }

        Iterator<Table> tbIter = configuration.getCheckTables(schemaContext.getCheckModuleScope());
        while (tbIter.hasNext()) {
            Table table = tbIter.next();

            // The lowercased name is the key looked up in checkTableMap, so the map's keys must be
            // lowercase; a mapped table "Sys_Order" matches only the key "sys_order".
            String tableName = table.getName().toLowerCase();
            if (!table.isPhysicalTable()) {
                continue;
            }

            if (!checkTableMap.containsKey(tableName)) {
                continue;
            }

            // A table with no schema or catalog of its own falls back to the defaults, and the
            // quoted flag is passed so the lookup can respect the table's quoting.
            TableMetadata tableInfo = databaseMetadata.getTableMetadata(
                    table.getName(), table.getSchema() == null ? defaultSchema : table.getSchema(),
                    table.getCatalog() == null ? defaultCatalog : table.getCatalog(),
                    table.isQuoted());// 查询表的元数据信息
            String fdModelName = configuration.getModuleNameByTableName(table.getName());
            // Foreign key passes run before unique passes, but no pass reads another's output;
            // each adds its own results to the context.
            columnFkNotMatchCheck0(schemaContext, configuration, dialectExt, dialect, defaultCatalog, defaultSchema, table, tableInfo, fdModelName);
            columnFkNotMatchCheck1(schemaContext, configuration, dialect, defaultCatalog, defaultSchema, table, tableInfo, fdModelName);

            // 唯一约束检查
            columnUkNotMatchCheck0(schemaContext, configuration, dialect, defaultCatalog, defaultSchema, table, tableInfo, fdModelName);
            columnUkNotMatchCheck1(schemaContext, configuration, dialectExt, dialect, defaultCatalog, defaultSchema, table, tableInfo, fdModelName);
        }
        logger.info("检测约束信息完成。耗时：" + (System.currentTimeMillis() - start) + "毫秒");
    }

    /**
     * Reports each physical foreign key of the mapping that the database lacks, matching first by
     * name and then by columns; a null tableInfo makes every physical key a mismatch at ERROR
     * level.
     */
    private void columnFkNotMatchCheck0(ICheckerContext schemaContext,
                                        ConfigurationWrapper configuration, DialectExt dialectExt,
                                        Dialect dialect, String defaultCatalog, String defaultSchema,
                                        Table table, TableMetadata tableInfo, String fdModelName) {
        Iterator<?> fkIter = table.getForeignKeyIterator();
        while (fkIter.hasNext()) {
            ForeignKey fk = (ForeignKey) fkIter.next();
            if (fk.isPhysicalConstraint()) {
                // create is true when there is no table metadata, or when no database foreign key
                // has this name and, on a MySQLDialect only, no index has this name either. For
                // example, on MySQL a mapped key fk_dept with an index fk_dept but no foreign key
                // fk_dept gives create false.
                boolean create = (tableInfo == null
                        || (tableInfo.getForeignKeyMetadata(fk.getName()) == null && (!(dialect instanceof MySQLDialect) || tableInfo.getIndexMetadata(fk.getName()) == null)));
                if (tableInfo != null) {
                    Iterator<ForeignKeyMetadata> fkmdIter = tableInfo.getForeignKeyMetadata();
                    boolean hasFk = false;
                    while (fkmdIter.hasNext()) {
                        ForeignKeyMetadata foreignKeyMetadata = fkmdIter.next();
                        // A database foreign key on the same columns counts as present even under
                        // another name: mapped fk_a on (dept_id) against database fk_b on
                        // (dept_id) makes create true by name, yet the loop finds the match and
                        // the key is skipped.
                        if (CheckerHelper.isSameColumn(fk.getColumns(), Arrays.asList(foreignKeyMetadata.getColumns()))) {
                            hasFk = true;
                            break;
                        }
                    }
                    if (hasFk) {
                        continue;
                    }
                }
                if (create) {
                    logger.info("表： [" + table.getName() + "]，字段 [" + CheckerHelper.join(fk.getColumns()) + "] " +
                            "外键约束不匹配，配置为：存在外键，实际为：不存在外键");
                    CheckResult checkResult = new CheckResult();
                    checkResult.setFdModuleName(fdModelName);

                    // The level starts as SUGGEST and is raised to ERROR below only when the table
                    // has no metadata.
                    checkResult.setFdLevelType(LevelType.SUGGEST);
                    checkResult.setFdTable(table.getName());
                    // The two resource strings fill the message as configured "exists" and actual
                    // "does not exist", after the joined column names.
                    String[] params = new String[]{CheckerHelper.join(fk.getColumns()), ResourceUtil.getString("sys-modeling-base:modelingDbchecker.foreignKeyMatch.exist")
                        , ResourceUtil.getString("sys-modeling-base:modelingDbchecker.foreignKeyMatch.notExist")};
                    checkResult.setFdResult(ResourceUtil.getString(
                            "modelingDbchecker.foreignKeyMatch", "sys-modeling-base", null, params));

                    // The repair SQL is Hibernate's own create statement for this foreign key,
                    // qualified with the default catalog and schema.
                    String createForeignKeySql = fk.sqlCreateString(dialect, configuration.getMapping(), defaultCatalog, defaultSchema);
                    ResultRepair resultRepairNew = new ResultRepair();
                    resultRepairNew.setParameter("sql", createForeignKeySql);
                    checkResult.setResultRepair(resultRepairNew);

                    // Without table metadata the result becomes ERROR and its repair is replaced
                    // by a new ResultRepair holding the same create statement.
                    if (tableInfo == null) {
                        checkResult.setFdLevelType(LevelType.ERROR);
                        ResultRepair resultRepair = new ResultRepair();
                        String sql = fk.sqlCreateString(dialect, configuration.getMapping(), defaultCatalog, defaultSchema);
                        resultRepair.setParameter("sql", sql);
                        checkResult.setResultRepair(resultRepair);
                    }
                    schemaContext.addCheckResult(checkResult);
                }
            }
        }
    }

    /**
     * Reports each foreign key found in the database that the mapping does not define, at ERROR
     * level with a drop statement as repair; with no metadata there is nothing to compare, so it
     * returns at once.
     */
    private void columnFkNotMatchCheck1(ICheckerContext schemaContext,
                                        ConfigurationWrapper configuration, Dialect dialect, String defaultCatalog,
                                        String defaultSchema, Table table, TableMetadata tableInfo, String fdModelName) {
        if (tableInfo == null) {
            return;
        }
        Iterator<ForeignKeyMetadata> fkmIter = tableInfo.getForeignKeyMetadata();
        boolean find = false;// 模型中是否定义了该外键
        while (fkmIter.hasNext()) {
            // find is reset for every database foreign key, so a match for one key never carries
            // over to the next.
            find = false;
            ForeignKeyMetadata foreignKeyMetadata = fkmIter.next();
            final List<ColumnMetadata> columnsInfo = Arrays.asList(foreignKeyMetadata.getColumns());// 数据库中的外键字段
            Iterator<?> fkIter = table.getForeignKeyIterator();
            while (fkIter.hasNext()) {

                ForeignKey foreignKey = (ForeignKey) fkIter.next();
                // A physical mapped key whose name equals the database key's name, ignoring case,
                // counts as defined without comparing columns.
                if (foreignKey.isPhysicalConstraint() && foreignKey.getName().equalsIgnoreCase(foreignKeyMetadata.getName())) {
                    find = true;
                    break;
                }

                final List<?> columns = foreignKey.getColumns();// 模型的外键字段

                // Mapped keys with no columns, or that are not physical constraints, are skipped
                // for the column comparison.
                if (columns == null || columns.isEmpty() || !foreignKey.isPhysicalConstraint()) {
                    continue;
                }
                // Columns are compared without regard to order, so mapped (a, b) and database (b,
                // a) count as the same key and no result is raised.
                find = CheckerHelper.isSameColumnWithoutOrder(columns, columnsInfo);// 已经存在其他相同字段的外键
                if (find) {
                    logger.debug("表: [" + table.getName() + "]，外键：[" + CheckerHelper.join(columns)
                            + "] 已经存在其他相同字段的外键：[" + foreignKeyMetadata.getName() + "]");
                    break;
                }

            }
            if (!find) {
                String columnsStr = CheckerHelper.join(columnsInfo);
                logger.info("表： [" + table.getName() + "]，字段 [" + columnsStr + "] "
                        + "外键约束不匹配，配置为：不存在外键，实际为：存在外键");
                CheckResult checkResult = new CheckResult();
                checkResult.setFdModuleName(fdModelName);
                checkResult.setFdLevelType(LevelType.ERROR);

                checkResult.setFdTable(table.getName());
                String[] params = new String[]{columnsStr, ResourceUtil.getString("sys-modeling-base:modelingDbchecker.foreignKeyMatch.notExist")
                        , ResourceUtil.getString("sys-modeling-base:modelingDbchecker.foreignKeyMatch.exist")};
                checkResult.setFdResult(ResourceUtil.getString(
                        "modelingDbchecker.foreignKeyMatch", "sys-modeling-base", null, params));

                ResultRepair resultRepair = new ResultRepair();
                // The statement joins the qualified table name, the dialect's drop-foreign-key
                // fragment and the database key's name by plain concatenation, so any spacing must
                // come from that fragment.
                String sql = "alter table " + table.getQualifiedName(dialect, defaultCatalog, defaultSchema)
                        + dialect.getDropForeignKeyString() + foreignKeyMetadata.getName();
                resultRepair.setParameter("sql", sql);
                checkResult.setResultRepair(resultRepair);

                schemaContext.addCheckResult(checkResult);
            }
        }
    }

    /**
     * Checks the mapping's unique rules against the database in two steps: every column flagged
     * unique goes through uniqueCheck, then every declared UniqueKey goes through uniqueKeyCheck.
     */
    private void columnUkNotMatchCheck0(ICheckerContext schemaContext,
                                        ConfigurationWrapper configuration, Dialect dialect, String defaultCatalog,
                                        String defaultSchema, Table table, TableMetadata tableInfo, String fdModelName) {
        Iterator<?> columns = table.getColumnIterator();
        while (columns.hasNext()) {
            Column column = (Column) columns.next();
            uniqueCheck(schemaContext, dialect, table, tableInfo, column, fdModelName);
        }

        Iterator<?> ukIter = table.getUniqueKeyIterator();
        while (ukIter.hasNext()) {
            UniqueKey uniqueKey = (UniqueKey) ukIter.next();
            uniqueKeyCheck(schemaContext, configuration, dialect, defaultCatalog, defaultSchema, table, tableInfo, fdModelName, uniqueKey);
        }
    }

    /**
     * Adds an INFO result with no repair when a column flagged unique in the mapping has no
     * single-column unique index in the database; a null tableInfo skips the search and always
     * reports.
     */
    private void uniqueCheck(ICheckerContext schemaContext, Dialect dialect,
                             Table table, TableMetadata tableInfo, Column column, String fdModelName) {
        boolean hasUk = false;
        // A nullable unique column is checked only when the dialect's supportsNotNullUnique
        // returns true; for example, a nullable unique column on a dialect returning false returns
        // at once with no result.
        boolean useUniqueConstraint = column.isUnique()
                && (!column.isNullable() || dialect.supportsNotNullUnique());
        if (!useUniqueConstraint) { // 字段未设置唯一，或字段可为空而数据库不支持可空唯一，则不用检测
            return;
        }

        // 数据库中是否存在此唯一约束
        if (tableInfo != null) {
            // Only unique indexes of exactly one column whose name equals this column's, ignoring
            // case, satisfy the check; a composite unique index that includes the column does not.
            Iterator<IndexMetadata> idxIter = tableInfo.getIndexMetadata();
            while (idxIter.hasNext()) {
                IndexMetadata indexMetadata = idxIter.next();
                if (!indexMetadata.isUnique()) {
                    continue;
                }
                ColumnMetadata[] columnMetadatas = indexMetadata.getColumns();
                if (columnMetadatas.length != 1) {
                    continue;
                }
                ColumnMetadata columnMetadata = columnMetadatas[0];
                if (columnMetadata.getName().equalsIgnoreCase(column.getName())) {
                    hasUk = true;
                    break;
                }
            }
            if (hasUk)
                return;
        }

        List<Column> colList = new ArrayList<Column>();
        colList.add(column);
        if (logger.isInfoEnabled()) {
            logger.info("表： [" + table.getName() + "]，字段 ["
                    + CheckerHelper.join(colList) + "] 唯一约束不匹配，配置为：唯一，实际为：不唯一");
        }
        CheckResult checkResult = new CheckResult();
        checkResult.setFdModuleName(fdModelName);
        // The level stays INFO and no ResultRepair is attached, whether or not the table metadata
        // exists.
        checkResult.setFdLevelType(LevelType.INFO);
        checkResult.setFdTable(table.getName());
        String[] params = new String[]{CheckerHelper.join(colList), ResourceUtil.getString("sys-modeling-base:modelingDbchecker.unique.true")
                , ResourceUtil.getString("sys-modeling-base:modelingDbchecker.unique.false")};
        checkResult.setFdResult(ResourceUtil.getString(
                "modelingDbchecker.uniqueKeyNotMatch", "sys-modeling-base", null, params));
        schemaContext.addCheckResult(checkResult);
    }

    /**
     * Reports a declared UniqueKey that the database does not enforce. The key is satisfied either
     * by a unique index carrying its name or, failing that, by any unique index on the same
     * columns under another name.
     */
    private void uniqueKeyCheck(ICheckerContext schemaContext,
                                ConfigurationWrapper configuration, Dialect dialect, String defaultCatalog,
                                String defaultSchema, Table table, TableMetadata tableInfo, String fdModelName,
                                UniqueKey uniqueKey) {
        // The name lookup runs first; an index with the key's name that is not unique falls
        // through to the column comparison just like a missing one.
        if (tableInfo == null
                || tableInfo.getIndexMetadata(uniqueKey.getName()) == null
                || !tableInfo.getIndexMetadata(uniqueKey.getName())
                .isUnique()) {
            if (tableInfo != null) {

                Iterator<IndexMetadata> idxIter = tableInfo.getIndexMetadata();
                while (idxIter.hasNext()) {
                    IndexMetadata indexMetadata = idxIter.next();
                    if (!indexMetadata.isUnique()) {
                        continue;
                    }
                    ColumnMetadata[] columnMetadatas = indexMetadata.getColumns();
                    // A unique index on the same columns under a different name satisfies the key,
                    // so the method returns without a result.
                    if (CheckerHelper.isSameColumn(Arrays.asList(columnMetadatas), uniqueKey.getColumns())) {
                        return;
                    }
                }
            }

            logger.info("表： [" + table.getName() + "]，字段 ["
                    + CheckerHelper.join(uniqueKey.getColumns())
                    + "] 唯一约束不匹配，配置为：唯一，实际为：不唯一");
            CheckResult checkResult = new CheckResult();
            checkResult.setFdModuleName(fdModelName);

            // The level is INFO while table metadata exists, and such a result carries no repair;
            // only a missing table gets ERROR with a create statement.
            checkResult.setFdLevelType(LevelType.INFO);
            checkResult.setFdTable(table.getName());
            String[] params = new String[]{CheckerHelper.join(uniqueKey.getColumns()), ResourceUtil.getString("sys-modeling-base:modelingDbchecker.unique.true")
                    , ResourceUtil.getString("sys-modeling-base:modelingDbchecker.unique.false")};
            checkResult.setFdResult(ResourceUtil.getString(
                    "modelingDbchecker.uniqueKeyNotMatch", "sys-modeling-base", null, params));

			/* 修复脚本 */
            if (tableInfo == null) {
                checkResult.setFdLevelType(LevelType.ERROR);
                ResultRepair resultRepair = new ResultRepair();
                // The repair is Hibernate's create statement for the unique key, qualified with
                // the default catalog and schema.
                String sql = uniqueKey.sqlCreateString(dialect, configuration.getMapping(), defaultCatalog, defaultSchema);
                resultRepair.setParameter("sql", sql);
                checkResult.setResultRepair(resultRepair);
            }
            schemaContext.addCheckResult(checkResult);
        }
    }

    /**
     * Reports each unique index in the database that the mapping does not explain, at ERROR level,
     * with a drop statement or a suggestion for a DBA as its repair. An index is explained when it
     * is built in, covers the primary key, is a single column flagged unique, or matches a
     * declared UniqueKey by name or columns.
     */
    private void columnUkNotMatchCheck1(ICheckerContext schemaContext,
                                        ConfigurationWrapper configuration, DialectExt dialectExt,
                                        Dialect dialect,
                                        String defaultCatalog, String defaultSchema, Table table,
                                        TableMetadata tableInfo, String fdModelName) {
        if (tableInfo == null) {
            return;
        }
        Iterator<?> idxIter = tableInfo.getIndexMetadata();
        boolean hasK = false; // 模型中是否配置了唯一

        while (idxIter.hasNext()) {
            // hasK is reset for every index so an earlier match does not hide a later unexplained
            // index.
            hasK = false;
            IndexMetadata indexMetadata = (IndexMetadata) idxIter.next();
            if (!indexMetadata.isUnique()) {
                continue;
            }
            ColumnMetadata[] columnMetadatas = indexMetadata.getColumns();

            // 忽略由数据库自动生成的唯一索引
            if (dialectExt != null && dialectExt.isBuiltinIndex(indexMetadata)) {
                continue;
            }

            // 主键已经存在了，所以不用判断了
            PrimaryKey primaryKey = table.getPrimaryKey();
            if (primaryKey != null) {
                List<?> columnList = primaryKey.getColumns();
                // An index on the same columns as the mapped primary key is skipped, compared with
                // isSameColumn.
                if (CheckerHelper.isSameColumn(Arrays.asList(columnMetadatas), columnList)) {
                    continue;
                }
            }
            PrimaryKeyMetadata primaryKey2 = tableInfo.getPrimaryKey();
            if (primaryKey2 != null) {
                List<ColumnMetadata> columnsInfo = Arrays.asList(tableInfo.getPrimaryKey().getColumns());
                // An index on the same columns as the database's own primary key is also skipped,
                // here compared without regard to column order.
                if (CheckerHelper.isSameColumnWithoutOrder(Arrays.asList(columnMetadatas), columnsInfo)) {
                    continue;
                }
            }

            // 在模型字段的唯一配置中判断是否存在
            if (columnMetadatas.length == 1) {
                Iterator<?> colIter = table.getColumnIterator();
                while (colIter.hasNext()) {
                    Column column = (Column) colIter.next();
                    if (column.isUnique() && column.getName()
                            .equalsIgnoreCase(columnMetadatas[0].getName())) {
                        hasK = true;
                        break;
                    }
                }
                if (hasK) {
                    continue;
                }
            }

            // 在模型的唯一键中判断是否存在
            Iterator<?> ukSubIter = table.getUniqueKeyIterator();
            while (ukSubIter.hasNext()) {
                UniqueKey uniqueKey = (UniqueKey) ukSubIter.next();
                // A declared unique key explains the index either by equal name, ignoring case, or
                // by equal columns.
                if (uniqueKey.getName().equalsIgnoreCase(indexMetadata.getName())) {
                    hasK = true;
                    break;
                } else if (CheckerHelper.isSameColumn(Arrays.asList(columnMetadatas), uniqueKey.getColumns())) {
                    hasK = true;
                    break;
                }
            }

            if (!hasK) {
                String columnsStr = CheckerHelper.join(Arrays.asList(columnMetadatas));
                logger.info("表： [" + table.getName() + "]，字段 [" + columnsStr + "] " +
                        "唯一约束不匹配，配置为：不唯一，实际为：唯一");

                CheckResult checkResult = new CheckResult();
                checkResult.setFdModuleName(fdModelName);

                checkResult.setFdLevelType(LevelType.ERROR);

                checkResult.setFdTable(table.getName());
                String[] params = new String[]{columnsStr, ResourceUtil.getString("sys-modeling-base:modelingDbchecker.unique.false")
                        , ResourceUtil.getString("sys-modeling-base:modelingDbchecker.unique.true")};
                checkResult.setFdResult(ResourceUtil.getString(
                        "modelingDbchecker.uniqueKeyNotMatch", "sys-modeling-base", null, params));

                /* 修复SQL */
                ResultRepair resultRepair = new ResultRepair();
                String sql = "";

                // When CheckerHelper.getColumn returns null for the index's columns, the mismatch
                // is only logged at debug level and no result is added for this index.
                Column[] columns = CheckerHelper.getColumn(table, columnMetadatas);
                if (columns == null) {
                    logger.debug("表： [" + table.getName() + "] 在配置中没有找到联合字段 [" + columnsStr + "]");
                    continue;
                }
                // On dialects that support unique constraints in create or alter table, a drop
                // statement is built only when isGenerated is true; otherwise sql becomes null and
                // the suggestion branch below applies.
                if (dialect.supportsUniqueConstraintInCreateAlterTable()) {
                    boolean isGenerated = isGenerated(dialect, Arrays.asList(columns).iterator());
                    if (isGenerated) {
                        // A unique key constraint is dropped as a constraint except on
                        // MySQLDialect, where it is dropped as an index; a plain unique index is
                        // always dropped as an index.
                        if (indexMetadata.isUniqueKeyConstraint() && !(dialect instanceof MySQLDialect)) {
                            // 唯一键约束，MySQL需要特殊处理
                            sql = DialectExt.buildSqlDropConstraint(
                                    dialectExt, dialect, defaultCatalog, defaultSchema, indexMetadata.getTableName(),
                                    indexMetadata.getName(), table.isQuoted());
                        } else {
                            // 唯一键索引
                            sql = DialectExt.buildSqlDropIndex(dialectExt, dialect, indexMetadata.getTableName(),
                                    indexMetadata.getName(), defaultCatalog, defaultSchema, table.isQuoted());
                        }
                    } else {
                        sql = null;
                    }
                } else {
                    // On dialects without that support, the index's own kind decides: a unique key
                    // constraint is dropped as a constraint, anything else as an index.
                    if (!indexMetadata.isUniqueKeyConstraint()) {
                        sql = DialectExt.buildSqlDropIndex(dialectExt, dialect, indexMetadata.getTableName(),
                                indexMetadata.getName(), defaultCatalog, defaultSchema, table.isQuoted());
                    } else {
                        sql = DialectExt.buildSqlDropConstraint(
                                dialectExt, dialect, defaultCatalog, defaultSchema, indexMetadata.getTableName(),
                                indexMetadata.getName(), table.isQuoted());
                    }
                }

                // When StringUtil.isNotNull rejects sql, as with the null from the isGenerated
                // branch, the repair becomes a suggestion that a DBA must decide, with
                // NullResultRepairStrategy as its strategy.
                if (StringUtil.isNotNull(sql)) {
                    resultRepair.setParameter("sql", sql);
                } else {
                    resultRepair.setFdSuggest(new Suggest(ResourceUtil.getString("sys-modeling-base:modelingDbchecker.mustRepair")
                            , "提示：需dba决策"));
                    resultRepair.setFdResultRepairStrategy(NullResultRepairStrategy.class);
                }
                checkResult.setResultRepair(resultRepair);
                schemaContext.addCheckResult(checkResult);
            }
        }
    }

    /**
     * Returns true at once when the dialect's supportsNotNullUnique is true; otherwise true only
     * if no column is nullable. For example, columns (a not null, b nullable) on a dialect
     * returning false give false, and an empty iterator gives true.
     */
    private boolean isGenerated(Dialect dialect, Iterator<?> iter) {
        if (dialect.supportsNotNullUnique()) {
            return true;
        }
        while (iter.hasNext()) {
            Column col = (Column) iter.next();
            if (col.isNullable()) {
                return false;
            }
        }
        return true;
    }
}
