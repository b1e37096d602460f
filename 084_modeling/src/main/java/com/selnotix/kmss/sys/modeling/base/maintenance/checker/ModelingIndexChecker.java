/*
 * Compares the Hibernate-mapped indexes and foreign keys of each in-scope physical table with the
 * indexes found in the database, and records one CheckResult per mismatch in the checker context.
 * check walks the configured tables and runs three passes per table in a fixed order.
 * columnIndexCheck reports mapped indexes missing from the database (WARN, with a create
 * statement). fkIndexCheck reports foreign keys with no matching database index (ERROR, with a
 * create statement). indexNotMatch reports database indexes the mapping does not account for
 * (SUGGEST, with a drop statement); it relies on the replaceIndex set and the index names that
 * columnIndexCheck rewrites.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.checker;

import com.selnotix.kmss.sys.admin.dbchecker.checker.CheckerHelper;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExtFactory;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.ConfigurationWrapper;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.core.ResultRepair;
import com.selnotix.kmss.sys.admin.dbchecker.core.Suggest;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.IndexMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.TableMetadata;
import com.selnotix.kmss.sys.modeling.base.maintenance.schema.IModelingSchemaChecker;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.annotations.common.util.StringHelper;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.MySQLDialect;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.Index;
import org.hibernate.mapping.PrimaryKey;
import org.hibernate.mapping.Table;
import org.hibernate.mapping.UniqueKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检查数据库的所有索引信息，生成检测报告
 *
 */
public class ModelingIndexChecker implements IModelingSchemaChecker {

    private static final Logger logger = LoggerFactory.getLogger(ModelingIndexChecker.class);

    /**
     * checkTableMap is used only as a set of lower-cased table names: a table is checked when its
     * lower-cased mapped name is a key, and the values are never read.
     */
    @Override
    public void check(ICheckerContext schemaContext, Map checkTableMap) throws Exception {
        logger.info("开始检测索引信息...");
        long start = System.currentTimeMillis();
        ConfigurationWrapper configuration = schemaContext.getConfiguration();
        DatabaseMetadata databaseMetadata = schemaContext.getDatabaseMetadata();
        Dialect dialect = schemaContext.getDialect();
        DialectExt dialectExt = DialectExtFactory.getDialectExt(dialect);
        // A missing dialect extension only produces a warning and the scan still runs; the null
        // dialectExt is later passed on to the drop-statement builder in indexNotMatch.
        if (dialectExt == null) {
            logger.warn("该工具不支持方言：[" + dialect + "]");
        }
        String defaultCatalog = configuration
                .getProperty("hibernate.default_catalog");
        String defaultSchema = configuration
                .getProperty("hibernate.default_schema");
        TableMetadata tableInfo;
        Iterator tbIter = configuration
                .getCheckTables(schemaContext.getCheckModuleScope());
        while (tbIter.hasNext()) {
            Table table = (Table) tbIter.next();
            // Lower-casing makes the scope test ignore case, so a mapped table "SYS_FOO" matches a
            // key "sys_foo", but a key "SYS_FOO" would never match.
            String tableName = table.getName().toLowerCase();
            // 只检测物理表且在检测范围内的表
            if (table.isPhysicalTable() && checkTableMap.containsKey(tableName)) {
                // The mapped schema and catalog take precedence, and the hibernate.default_*
                // properties fill in only when the mapping leaves them null; tableInfo may come
                // back null when the table does not exist in the database, and each pass handles
                // that case itself.
                tableInfo = databaseMetadata.getTableMetadata(table.getName(),
                        table.getSchema() == null ? defaultSchema : table
                                .getSchema(), table.getCatalog() == null ? defaultCatalog
                                : table.getCatalog(), table.isQuoted());
                String fdModelName = configuration
                        .getModuleNameByTableName(table.getName());

                // 保存需要创建的索引
                Set<String> replaceIndex = new HashSet<String>();

                // 配置索引检查
                columnIndexCheck(schemaContext, configuration, dialect,
                        defaultCatalog, defaultSchema, table, tableInfo,
                        fdModelName, replaceIndex);

                // 外键索引检查
                fkIndexCheck(schemaContext, configuration, dialect,
                        defaultCatalog, defaultSchema, table, tableInfo,
                        fdModelName);
                // Must run after columnIndexCheck, because that pass fills replaceIndex and
                // renames mapped indexes, and indexNotMatch looks up mapped indexes by their
                // current names.
                indexNotMatch(schemaContext, configuration, dialectExt, dialect,
                        defaultCatalog, defaultSchema, table, tableInfo,
                        fdModelName, replaceIndex);
            }
        }
        logger.info("检测索引信息完成。耗时：" + (System.currentTimeMillis() - start)
                + "毫秒");
    }

    /**
     * 配置索引检查
     * 
     * @param schemaContext
     *            检测上下文
     * @param configuration
     *            配置
     * @param dialect
     *            数据库具体的方言
     * @param defaultCatalog
     *            默认catalog
     * @param defaultSchema
     *            默认schema
     * @param table
     *            表
     * @param tableInfo
     *            表元数据信息
     */
    private void columnIndexCheck(ICheckerContext schemaContext,
            ConfigurationWrapper configuration, Dialect dialect,
            String defaultCatalog, String defaultSchema, Table table,
            TableMetadata tableInfo, String fdModuleName,
            Set<String> replaceIndex) {
        IndexMetadata meta;
        // Every mapped index with a non-empty name is checked in two ways: against the database
        // index metadata when tableInfo exists, and against the mapped foreign keys in every case.
        Iterator idxIter = table.getIndexIterator();
        boolean hasIndex = false;
        while (idxIter.hasNext()) {
            // Reset for each index, so that a match found for one index does not suppress the
            // report for the next one.
            hasIndex = false;
            Index index = (Index) idxIter.next();
            List<Column> idxColList = new ArrayList<Column>();
            Iterator idxColIter = index.getColumnIterator();
            while (idxColIter.hasNext()) {
                idxColList.add((Column) idxColIter.next());
            }
            // An index without a name is logged and skipped; it is neither added to replaceIndex
            // nor reported.
            if (StringHelper.isEmpty(index.getName())) {
                logger.warn("表： [" + table.getName() + "]，字段 ["
                        + CheckerHelper.join(idxColList) + "] 索引配置为空！");
                continue;
            }
            // The name is computed by CheckerHelper.generateIndexName, not taken from the mapping.
            // It is recorded lower-cased even when the index already exists, so indexNotMatch will
            // not propose dropping a database index that carries this name.
            String indexName = CheckerHelper.generateIndexName(table, index);
            // 列出要创建到数据库中的索引名称
            replaceIndex.add(indexName.toLowerCase());

            // When the table is missing from the database, both database lookups are skipped and
            // only the foreign-key comparison can prevent a report.
            if (tableInfo != null) {
                // 使用动态计算的索引名称来获取索引元数据
                meta = tableInfo.getIndexMetadata(indexName);
                // An exact match on the generated name settles it, and no column comparison is
                // needed.
                if (meta != null) {
                    continue;
                }

                // 检测是否已经存在索引
                Iterator<IndexMetadata> idxMetaIter = tableInfo
                        .getIndexMetadata();
                // A database index under a different name still counts as existing when
                // CheckerHelper.isSameColumn pairs its columns with the mapped ones.
                while (idxMetaIter.hasNext()) {
                    IndexMetadata indexMetadata = idxMetaIter.next();
                    if (CheckerHelper.isSameColumn(
                            Arrays.asList(indexMetadata.getColumns()),
                            idxColList)) {
                        logger.debug("表: [" + table.getName() + "]，字段：["
                                + CheckerHelper.join(
                                        Arrays.asList(indexMetadata.getColumns()))
                                + "] 已经存在其他相同字段的索引：["
                                + indexMetadata.getName() + "]");
                        hasIndex = true;
                        break;
                    }
                }
                if (hasIndex) {
                    continue;
                }
            }
            // 检测是否已经存在外键索引
            Iterator fkIter = table.getForeignKeyIterator();
            // A mapped foreign key on the same columns also suppresses the report. This check uses
            // only the mapping, so it works even when tableInfo is null.
            while (fkIter.hasNext()) {
                ForeignKey foreignKey = (ForeignKey) fkIter.next();
                List fkColList = foreignKey.getColumns();
                if (CheckerHelper.isSameColumn(fkColList, idxColList)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("表: [" + table.getName() + "]，字段：["
                                + CheckerHelper.join(fkColList)
                                + "] 可能已经存在外键索引");
                    }
                    hasIndex = true;
                    break;
                }
            }
            if (!hasIndex) {
                logger.info("表： [" + table.getName() + "]， 字段：["
                        + CheckerHelper.join(idxColList) + "] 没有建索引，索引名 ["
                        + index.getName() + "] 创建时被替换成 [" + indexName + "]");
                // Renaming the mapped Index changes the key that indexNotMatch uses for it and
                // also makes the create statement below use the generated name.
                index.setName(indexName);
                // 保存检测结果
                CheckResult checkResult = new CheckResult();
                checkResult.setFdModuleName(fdModuleName);
                checkResult.setFdLevelType(LevelType.WARN);
                checkResult.setFdTable(table.getName());
                checkResult
                        .setFdResult(ResourceUtil.getString(
                                "modelingDbchecker.indexNotExist", "sys-modeling-base",
                                null, CheckerHelper.join(idxColList)));
                // 维护建议
                ResultRepair resultRepair = new ResultRepair();
                // The create statement comes from Hibernate's own DDL for this index, with the
                // same default catalog and schema that were used for the metadata lookup.
                resultRepair.setParameter("sql", index.sqlCreateString(dialect,
                        configuration.getMapping(), defaultCatalog,
                        defaultSchema));
                // 保存创建建议语句
                checkResult.setResultRepair(resultRepair);
                // 设置检查结果
                schemaContext.addCheckResult(checkResult);
            }
        }
    }

    /**
     * 外键索引检查
     * 
     * @param schemaContext
     *            检测上下文
     * @param configuration
     *            配置
     * @param dialect
     *            数据库具体的方言
     * @param defaultCatalog
     *            默认catalog
     * @param defaultSchema
     *            默认schema
     * @param table
     *            表
     * @param tableInfo
     *            表元数据信息
     * @param fdModuleName
     *            配置所在模块
     */
    private void fkIndexCheck(ICheckerContext schemaContext,
            ConfigurationWrapper configuration, Dialect dialect,
            String defaultCatalog, String defaultSchema, Table table,
            TableMetadata tableInfo, String fdModuleName) {
        // Any MySQLDialect, including subclasses, skips this pass completely, so no foreign-key
        // index results are produced for it.
        if (dialect instanceof MySQLDialect) {
            return;
        }
        Iterator fkIter = table.getForeignKeyIterator();
        ForeignKey foreignKey;
        List columnList;
        String fkIndexName;
        boolean hasFkIdx = false;
        // The database indexes are copied into a list once, because the metadata iterator can only
        // be walked once and each foreign key must be compared with all of them.
        List<IndexMetadata> indexMetadataList = new ArrayList<IndexMetadata>();
        // 检测是否已经存在外键索引
        if (tableInfo != null) {
            Iterator<IndexMetadata> idxIter = tableInfo.getIndexMetadata();
            while (idxIter.hasNext()) {
                indexMetadataList.add(idxIter.next());
            }
        }
        // If tableInfo is null the list is empty, so every mapped foreign key of the table is
        // reported as missing its index.
        while (fkIter.hasNext()) {
            hasFkIdx = false;
            foreignKey = (ForeignKey) fkIter.next();
            fkIndexName = CheckerHelper.generateFkIndexName(foreignKey);
            columnList = foreignKey.getColumns();

            for (IndexMetadata indexMetadata : indexMetadataList) {
                if (CheckerHelper.isSameColumn(
                        Arrays.asList(indexMetadata.getColumns()), columnList)) {
                    if (logger.isDebugEnabled()) {
                        // tableInfo cannot be null here, because this loop body only runs when the
                        // list was filled from it.
                        logger.debug("表： [" + tableInfo.getName() + "]，"
                                + " 字段： [" + CheckerHelper.join(columnList)
                                + "]，" + "外键 [" + foreignKey.getName()
                                + "]，已经存在外键索引 [" + indexMetadata.getName()
                                + "]");
                    }
                    hasFkIdx = true;
                    break;
                }
            }
            // Unlike columnIndexCheck, this pass ignores names and judges only by columns. A
            // database index on the same columns counts whatever it is called, while the generated
            // fkIndexName is used only in the suggested statement.
            if (!hasFkIdx) {
                logger.info("表： [" + table.getName() + "]，" + " 字段：["
                        + CheckerHelper.join(columnList) + "]"
                        + " 没有建外键索引");
                CheckResult checkResult = new CheckResult();
                checkResult.setFdModuleName(fdModuleName);
                checkResult.setFdLevelType(LevelType.ERROR);
                checkResult.setFdTable(table.getName());
                checkResult
                        .setFdResult(ResourceUtil.getString(
                                "modelingDbchecker.fkIndexNotExist", "sys-modeling-base",
                                null,
                                CheckerHelper.join(columnList).toLowerCase()));
                // 维护建议
                ResultRepair resultRepair = new ResultRepair();
                // Builds a non-unique CREATE INDEX over the foreign key's columns in their mapped
                // order, named by CheckerHelper.generateFkIndexName.
                String sql = Index.buildSqlCreateIndexString(dialect,
                        fkIndexName, table, columnList.iterator(), false,
                        defaultCatalog, defaultSchema);
                resultRepair.setParameter("sql", sql);
                checkResult.setResultRepair(resultRepair);
                schemaContext.addCheckResult(checkResult);
            }
        }
    }

    /**
     * 索引匹配多余检查
     * 
     * @param schemaContext
     * @param configuration
     * @param dialectExt
     * @param dialect
     * @param defaultCatalog
     * @param defaultSchema
     * @param table
     * @param tableInfo
     * @param fdModuleName
     * @param replaceIndex
     */
    private void indexNotMatch(ICheckerContext schemaContext,
            ConfigurationWrapper configuration, DialectExt dialectExt,
            Dialect dialect, String defaultCatalog,
            String defaultSchema, Table table,
            TableMetadata tableInfo, String fdModuleName,
            Set<String> replaceIndex) {
        // Without database metadata there are no real indexes to compare, so nothing is reported.
        if (tableInfo == null) {
            return;
        }
        Iterator iter = table.getIndexIterator();
        // Keyed by the lower-cased mapped name after columnIndexCheck may have renamed the index,
        // so a database index already carrying the generated name is found here.
        Map<String, Index> indexes = new HashMap<String, Index>();
        while (iter.hasNext()) {
            Index index = (Index) iter.next();
            indexes.put(index.getName().toLowerCase(), index);
        }
        String tableName = tableInfo.getName();
        String indexName;
        Column column;
        PrimaryKey primaryKey;
        List columnList;
        Iterator<IndexMetadata> indexMetadatas = tableInfo.getIndexMetadata();
        while (indexMetadatas.hasNext()) {
            IndexMetadata indexMetadata = indexMetadatas.next();
            indexName = indexMetadata.getName().toLowerCase();
            ColumnMetadata[] columnMetadatas = indexMetadata.getColumns();
            // Database indexes are excused in order: a mapped name match, an "fk" prefix, a mapped
            // index on the same column set, uniqueness, a pending creation, the primary key, a
            // foreign key to a primary key, a unique key name, unmapped columns, or a single
            // unique column. Only indexes that pass none of these tests are reported.
            if (indexes.containsKey(indexName)) {
                continue;
            } else if (indexName.startsWith("fk")) {
                continue;
            } else {
                // 索引名称不在配置的索引列表中，再检查是否配置了similar的索引
                iter = table.getIndexIterator();
                // Holds the database column names that the current candidate mapped index covers,
                // compared without regard to case.
                Map<String, Boolean> indexMatch = new HashMap<String, Boolean>();
                int columnSize = columnMetadatas.length;
                while (iter.hasNext()) {
                    Index index = (Index) iter.next();
                    int span = index.getColumnSpan();
                    // Once a candidate has matched every column, the next turn breaks and keeps
                    // the map; otherwise it is cleared and the next mapped index is tried. Only
                    // candidates with the same column count are compared. For a database index on
                    // (A, B) with mapped indexes [(a), (a, b)], the first is skipped because its
                    // span is 1, and the second fills the map to size 2.
                    if (indexMatch.size() != columnSize) {
                        indexMatch.clear();
                        if (columnSize == span) {
                            Iterator<Column> columns = index
                                    .getColumnIterator();
                            while (columns.hasNext()) {
                                column = columns.next();
                                String columnName = column.getName();
                                for (ColumnMetadata columnMetadata : columnMetadatas) {
                                    if (columnMetadata.getName().toLowerCase()
                                            .equals(columnName.toLowerCase())) {
                                        indexMatch.put(
                                                columnMetadata.getName(),
                                                Boolean.TRUE);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
                // The isEmpty test stops a database index with zero columns from matching
                // trivially, because an empty map also has size 0.
                if (!indexMatch.isEmpty() && indexMatch.size() == columnSize) {
                    // 合并索引认为正常
                    continue;
                } else if (indexMetadata.isUnique()) {
                    // 排除唯一索引
                    continue;
                } else {
                    // Names that columnIndexCheck is about to create are excluded. Without this,
                    // an index it reported as missing could also be offered for dropping.
                    if (replaceIndex.contains(indexName)) {
                        // 排除需要创建到数据库表中的索引
                        continue;
                    }

                    // 检测索引字段是否与主键字段相同
                    boolean isk = false;
                    // The comparison uses the column metadata of the database index and the
                    // columns of the mapped primary key.
                    primaryKey = table.getPrimaryKey();
                    if (primaryKey != null) {
                        columnList = primaryKey.getColumns();
                        if (CheckerHelper.isSameColumn(
                                Arrays.asList(columnMetadatas), columnList)) {
                            isk = true;
                        }
                    }
                    if (isk) {
                        continue;
                    }

                    // 检测索引字段是否与外键字段相同
                    Iterator fkIter = table.getForeignKeyIterator();
                    while (fkIter.hasNext()) {
                        ForeignKey foreignKey = (ForeignKey) fkIter.next();
                        // Foreign keys that do not reference a primary key cannot excuse an index.
                        if (!foreignKey.isReferenceToPrimaryKey()) {
                            continue;
                        }
                        String fkName = foreignKey.getName();
                        // A name equal to the foreign key's name is only logged; the skip depends
                        // on the column comparison below.
                        if (fkName.equalsIgnoreCase(indexName)) {
                            if (logger.isInfoEnabled()) {
                                logger.info("发现表" + tableName + "的外键" + fkName
                                        + "上的索引名与外键名一致");
                            }
                        }
                        columnList = foreignKey.getColumns();
                        if (CheckerHelper.isSameColumn(
                                Arrays.asList(columnMetadatas), columnList)) {
                            isk = true;
                            break;
                        }
                    }
                    if (isk) {
                        continue;
                    }

                    // 检测是否有与索引名称相同的唯一键名称
                    for (Iterator ukSubIter = table.getUniqueKeyIterator(); ukSubIter
                            .hasNext();) {
                        // Compares the mapped unique key names with the database index name
                        // without regard to case; columns play no part here.
                        UniqueKey ukSub = (UniqueKey) ukSubIter.next();
                        if (ukSub.getName().equalsIgnoreCase(
                                indexMetadata.getName())) {
                            isk = true;
                            break;
                        }
                    }
                    if (isk) {
                        continue;
                    }

                    String columnsStr = CheckerHelper
                            .join(Arrays.asList(columnMetadatas));
                    // A null result means the database columns could not be resolved to mapped
                    // columns, and such indexes are skipped rather than reported.
                    Column[] columns = CheckerHelper.getColumn(table,
                            columnMetadatas);
                    // 未找到相关字段配置信息，跳过
                    if (columns == null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("表： [" + table.getName() + "]"
                                    + " 在配置中没有找到联合字段 [" + columnsStr + "]");
                        }
                        continue;
                    }

                    // For a single-column index, a mapped column marked unique with the same name
                    // explains the index, so no report is made.
                    if (columns.length == 1) {
                        // 检测字段是否唯一索引
                        Iterator<?> columnIter = table.getColumnIterator();
                        isk = false;
                        while (columnIter.hasNext()) {
                            column = (Column) columnIter.next();
                            if (column.isUnique()
                                    && column.getName().equalsIgnoreCase(
                                            columns[0].getName())) {
                                isk = true;
                            }
                        }

                        if (isk) {
                            continue;
                        }
                    }
                    if (logger.isInfoEnabled()) {
                        logger.info("表： [" + table.getName() + "]，"
                                + " 字段：[" + columnsStr + "]"
                                + " 在配置没有索引，实际有建索引");
                    }
                    CheckResult checkResult = new CheckResult();
                    checkResult.setFdModuleName(fdModuleName);
                    // This is only a suggestion: the drop statement goes into the Suggest text for
                    // a DBA to read and is not stored as the "sql" parameter that the other two
                    // passes use.
                    checkResult.setFdLevelType(LevelType.SUGGEST);
                    checkResult.setFdTable(table.getName());
                    checkResult.setFdResult(ResourceUtil.getString(
                            "modelingDbchecker.indexNotMatch", "sys-modeling-base", null, columnsStr));

                    // 维护建议
                    ResultRepair resultRepair = new ResultRepair();
                    // The table name and index name come from the database metadata, not the
                    // mapping, so the statement targets the object that actually exists.
                    String sql = DialectExt.buildSqlDropIndex(dialectExt, dialect,
                            indexMetadata.getTableName(),
                            indexMetadata.getName(), defaultCatalog,
                            defaultSchema, table.isQuoted());
                    resultRepair
                            .setFdSuggest(new Suggest(ResourceUtil.getString(
                                    "sys.admin.suggest", "sys-modeling-base"),
                                            "删除索引可参考sql语句：<br /> " + sql
                                            + "<br /><br />提示：需dba决策"));
                    checkResult.setResultRepair(resultRepair);
                    // 设置检查结果
                    schemaContext.addCheckResult(checkResult);
                }
            }
        }
        indexes.clear();
        indexes = null;
    }
}
