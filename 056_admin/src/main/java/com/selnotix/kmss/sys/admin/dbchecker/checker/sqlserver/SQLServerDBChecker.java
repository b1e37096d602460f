/*
 * Checks a SQL Server database against the Hibernate mapping and records what it finds, with
 * repair scripts, in the checker context. check first queries whether the session's database has
 * snapshot isolation and read-committed snapshot turned on. Then, when the core-version gate and
 * the metadata allow it, it walks the configured physical tables three times: a pass over primary-
 * and foreign-key columns, a walk over CLOB columns stored as text, and a pass over the remaining
 * columns. For each column that needs a change, the helpers append Go-separated statements that
 * drop the constraints and indexes on the column before altering it to nvarchar, or that move the
 * data of a text column through a temporary ntext column. Sets of string keys shared between the
 * helpers stop the same drop or alter from being written twice within one pass, and the helpers
 * change the Hibernate model they read: column lengths may be shortened and recreated primary keys
 * are renamed using the counter pkSquence.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker.sqlserver;

import com.selnotix.kmss.sys.admin.dbchecker.checker.CheckerHelper;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExtFactory;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.ConfigurationWrapper;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.ISchemaChecker;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.core.ResultRepair;
import com.selnotix.kmss.sys.admin.dbchecker.core.Suggest;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ForeignKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.IndexMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.PrimaryKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.TableMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.util.MetadataUtil;
import com.selnotix.kmss.util.ResourceUtil;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.cfg.Environment;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.Table;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.util.StringUtils;

/**
 * Implements the schema-checker contract; an instance keeps pkSquence between calls, so
 * primary-key names produced by one instance keep counting upward across check runs.
 */
public class SQLServerDBChecker implements ISchemaChecker {

    private static final Log logger = LogFactory
            .getLog(SQLServerDBChecker.class);

    /**
     * Counts the primary keys recreated by this instance. createTablePrimaryKey increments it and
     * appends it after the current millisecond value, so two keys renamed within the same
     * millisecond still get different names. Nothing resets it.
     */
    private int pkSquence = 0;

    /**
     * Runs the isolation check, then the key-column pass, the text-column walk and the
     * remaining-column pass, in that order, and turns their scripts into at most three CheckResult
     * entries.
     */
    @Override
    public void check(ICheckerContext schemaContext) throws Exception {

        // Any other dialect returns here before any query runs, so no result of any kind is added.
        if (!MetadataUtil.isSQLServer(schemaContext.getDialect())) {
            logger.info("数据库非SQLServer忽略检查");
            return;
        }

        //增加SQLServer的脏读隔离级别是否不锁表专项检测
        logger.info("开始SQLServer检查SQLServer的脏读隔离级别是否不锁表专项检测...");
        // A failure of the isolation check is only logged here, so it cannot stop the column
        // checks below.
        try {
            checkDBReadCommitedStatus(schemaContext);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        logger.info("结束检查SQLServer的脏读隔离级别是否不锁表专项检测...");

        // By this point the isolation result is already recorded, so cores that fail
        // MetadataUtil's version gate still get that check but none of the column checks.
        if(!MetadataUtil.checkCoreVersionForSQLServerDBCheck()){
            logger.info("核心版本在V13及V12.0.9.R.20160325 5 之前忽略nvarchar检查");
            return; 
        }

        logger.info("开始SQLServer数据库专项检测...");

        long start = System.currentTimeMillis();
        ConfigurationWrapper configuration = schemaContext
                .getConfiguration();
        // 获取当前库的元数据
        DatabaseMetadata databaseMetadata = schemaContext.getDatabaseMetadata();
        Dialect dialect = schemaContext.getDialect();
        DialectExt dialectExt = DialectExtFactory.getDialectExt(dialect);

        // A null extension only produces a warning; the run goes on to the checks below with
        // dialectExt still null.
        if (dialectExt == null) {
            logger.warn("该工具不支持方言：[" + dialect
                    + "] 的字段类型、字段长度或精度的检测");
        }

        // The column checks stop here, after the warning, when the live metadata reports no
        // support for batch fast mode.
        if (!databaseMetadata.isSupportBatchFastModel()) {
            logger.warn("忽略SQLServer数据库专项检测,元数据暂时不支持此类检查 "
                    + databaseMetadata);
            return;
        }

        // These defaults fill in for tables that declare no catalog or schema, both when live
        // metadata is looked up and when qualified names are written into the generated SQL.
        String catalog = configuration
                .getProperty(Environment.DEFAULT_CATALOG);
        String schema = configuration
                .getProperty(Environment.DEFAULT_SCHEMA);

        // 遍历配置表集合
        @SuppressWarnings("unchecked")
        Iterator<Table> tbIter = configuration
                .getCheckTables(schemaContext.getCheckModuleScope());
        // Keys are lowercased table names so that lookups by the table names the metadata reports,
        // which may differ in case, still find the configured table. Two configured names that
        // differ only in case collapse into the one put last.
        Map<String, Table> configTableMap = new HashMap<String, Table>();
        while (tbIter.hasNext()) {
            Table table = tbIter.next();
            // Tables that Hibernate does not treat as physical are left out of every later walk,
            // because only this map is walked.
            if (!table.isPhysicalTable()) {
                continue;
            }
            configTableMap.put(table.getName().toLowerCase(), table);
        }

        // 优先检查主外键字段
        Set<String> pkFkColumnNames = new HashSet<String>();
        // Collects the script of the ERROR result: the key-column nvarchar statements first, then
        // the three ntext steps with their headers.
        StringBuilder totalSuggestSql = new StringBuilder();
        // Must run before the other checkTableFields call. With the flag true it fills
        // pkFkColumnNames, and the later pass reads that set to skip every key column.
        StringBuilder totalPkFkSuggestSql = checkTableFields(schemaContext, configTableMap, catalog, schema,
                dialect, dialectExt, databaseMetadata, configuration, pkFkColumnNames, true);

        // The nvarchar header is added only when the key pass produced statements, so a run with
        // text columns alone starts straight with the ntext section.
        if (totalPkFkSuggestSql != null && totalPkFkSuggestSql.length() > 0) {
            totalSuggestSql.append("-- --------------nvarchar-------------- --\r\n");
            totalSuggestSql.append(totalPkFkSuggestSql);
        }

        // Returns three parallel step scripts. Every matching column adds to all three together,
        // so a non-empty first step means the other two are non-empty as well.
        String[] totalTextSuggestSql = checkTableBigFields(schemaContext, configTableMap, catalog, schema,
                dialect, dialectExt, databaseMetadata, configuration);

        // Only step one is tested because the steps fill together. The headers split the work
        // because step two drops the original column, so running it after a failed step one loses
        // that column's data.
        if (totalTextSuggestSql != null && totalTextSuggestSql[0].length() > 0) {
            totalSuggestSql.append("\r\n\r\n-- --------------ntext-------------- --\r\n");
            totalSuggestSql.append(
                    "\r\n\r\n-- --------注意：需要分三步执行，每执行一步，需要检查所有影响的行是否都成功执行，如果执行失败，请勿执行下一步，否则可能会丢失数据！--------- --\r\n");
            totalSuggestSql.append("\r\n\r\n-- --------第一步：创建一个临时字段、复制原有字段内容到临时字段--------- --\r\n");
            totalSuggestSql.append(totalTextSuggestSql[0]);
            totalSuggestSql.append("\r\n\r\n-- --------第二步：删除原有字段、增加新字段、恢复数据--------- --\r\n");
            totalSuggestSql.append(totalTextSuggestSql[1]);
            totalSuggestSql.append("\r\n\r\n-- --------第三步：删除临时字段（可选操作）--------- --\r\n");
            totalSuggestSql.append(totalTextSuggestSql[2]);
        }

        // A single ERROR result holds both the key-column statements and the ntext steps. The same
        // localized text serves as module name, table and result.
        if (totalSuggestSql != null && totalSuggestSql.length() > 0) {
            CheckResult checkResult = new CheckResult();
            String suggestName = ResourceUtil.getString(
                    "sysAdminDbchecker.sqlserverStringColumnIsNotNVARCHAR",
                    "sys-admin", null);

            checkResult.setFdModuleName(suggestName);

            checkResult.setFdLevelType(LevelType.ERROR);
            checkResult.setFdTable(suggestName);

            checkResult.setFdResult(suggestName);

            ResultRepair resultRepair = new ResultRepair();

            // The repair strategy stays null, so this result carries its script only as a Suggest;
            // the description resource gets the parameters levelType=ERROR and item=pkfk.
            resultRepair.setFdResultRepairStrategy(null);

            resultRepair.setFdSuggest(new Suggest(
                    ResourceUtil.getString("sysAdminDbchecker.repaireSql",
                            "sys-admin", null),
                    totalSuggestSql.toString(),
                    ResourceUtil.getString(
                            "sysAdminDbchecker.repaireDescription",
                            "sys-admin", null, "&levelType=ERROR&item=pkfk")));

            checkResult.setResultRepair(resultRepair);

            schemaContext.addCheckResult(checkResult);
        }

        // The second pass covers the non-key columns. It builds its own drop and alter key sets,
        // so duplicate suppression from the first pass does not carry over; pkFkColumnNames is the
        // only link between the two passes.
        StringBuilder totalOtherSuggestSql = checkTableFields(schemaContext, configTableMap, catalog, schema,
                dialect, dialectExt, databaseMetadata, configuration, pkFkColumnNames, false);

        // Findings on ordinary columns are reported at SUGGEST level, with item=other in the
        // description parameters, as a separate result from the key-column one.
        if (totalOtherSuggestSql != null && totalOtherSuggestSql.length() > 0) {
            CheckResult checkResult = new CheckResult();
            String suggestName = ResourceUtil.getString(
                    "sysAdminDbchecker.sqlserverPkFkStringColumnIsNotNVARCHAR",
                    "sys-admin", null);

            checkResult.setFdModuleName(suggestName);

            checkResult.setFdLevelType(LevelType.SUGGEST);
            checkResult.setFdTable(suggestName);

            checkResult.setFdResult(suggestName);

            ResultRepair resultRepair = new ResultRepair();

            resultRepair.setFdResultRepairStrategy(null);

            resultRepair.setFdSuggest(new Suggest(
                    ResourceUtil.getString("sysAdminDbchecker.repaireSql",
                            "sys-admin", null),
                    totalOtherSuggestSql.toString(),
                    ResourceUtil.getString(
                            "sysAdminDbchecker.repaireDescription",
                            "sys-admin", null, "&levelType=SUGGEST&item=other")));

            checkResult.setResultRepair(resultRepair);

            schemaContext.addCheckResult(checkResult);
        }

        // The elapsed time covers only the column work started after the version and metadata
        // gates, not the isolation check.
        logger.info("检测字段信息完成。耗时：" + (System.currentTimeMillis() - start) + "毫秒");
    }

    /**
     * 检查sqlserver的文本字段并生成sql处理语句
     *
     * @param schemaContext
     * @param configTableMap
     * @param catalog
     * @param schema
     * @param dialect
     * @param dialectExt
     * @param databaseMetadata
     * @param configuration
     * @return Array[0] 表示第一步的语句;
     * Array[1] 表示第2步的语句;
     * Array[2] 表示第3步的语句;
     * @throws Exception
     */
    private String[] checkTableBigFields(ICheckerContext schemaContext, Map<String, Table> configTableMap,
                                         String catalog, String schema, Dialect dialect, DialectExt dialectExt, DatabaseMetadata databaseMetadata,
                                         ConfigurationWrapper configuration) throws Exception {

        // Walks the same configured tables as the nvarchar passes but looks only for CLOB-mapped
        // columns still stored as SQL Server text, spreading each column's statements over three
        // step buffers. Tables missing from the live metadata, and columns missing from their live
        // table, are skipped.
        StringBuilder step_1 = new StringBuilder();//添加记录并赋值
        StringBuilder step_2 = new StringBuilder();//删除字段、添加字段、更新
        StringBuilder step_3 = new StringBuilder();//删除临时字段

        // 记录已生成修改语句的字段key，避免对同一字段重复处理
        Set<String> alterItemKeyList = new HashSet<String>();

        // Numbers the temporary columns. It rises once for each matching column across all tables,
        // giving temp_test_1, temp_test_2 and so on, so every temporary column in the combined
        // script is distinct. A column rejected as a duplicate still uses up a number.
        int index = 1;

        Iterator<Table> tbIter = configTableMap.values().iterator();

        while (tbIter.hasNext()) {
            Table table = tbIter.next();
            // The live table is resolved with the table's own schema and catalog, falling back to
            // the configured defaults when the table declares none.
            TableMetadata tableInfo = databaseMetadata.getTableMetadata(
                    table.getName(),
                    table.getSchema() == null ? schema : table.getSchema(),
                    table.getCatalog() == null ? catalog : table.getCatalog(),
                    table.isQuoted());
            if (tableInfo == null) {
                continue;
            }
            Iterator<?> colIter = table.getColumnIterator();
            while (colIter.hasNext()) {
                Column column = (Column) colIter.next();
                ColumnMetadata columnInfo = tableInfo
                        .getColumnMetadata(column.getName());
                if (columnInfo == null) {
                    logger.warn("表： ["
                            + table.getName()
                            + "]， 字段： ["
                            + column.getName()
                            + "，外键字段在数据库中没找到！");
                    continue;
                }
                // The SQL type code taken from the mapping picks the candidates: only Types.CLOB
                // combined with a live column that MetadataUtil reports as text qualifies.
                int configTypeCode = column.getSqlTypeCode(configuration
                        .getMapping());
                if (configTypeCode == Types.CLOB
                        && MetadataUtil.isSQLServerTextColumn(columnInfo)) {
                    logger.info("表： ["
                            + table.getName()
                            + "]， 字段： ["
                            + column.getName()
                            + ":"
                            + configTypeCode
                            + "]，应该为ntext 数据库SQL类型:"
                            + columnInfo.getTypeName());

                    // index is post-incremented, so the current number goes into the statements
                    // and the next column gets the next one.
                    String[] checkSql = stringColumnIsNotNtext(dialect,
                            catalog, schema, table, column, index++, alterItemKeyList);
                    // A null result marks a table and column already handled in this walk, so
                    // nothing is appended for it.
                    if (checkSql != null) {
                        step_1.append(checkSql[0]);
                        step_2.append(checkSql[1]);
                        step_3.append(checkSql[2]);
                    }
                }

            }
        }

        return new String[]{step_1.toString(), step_2.toString(), step_3.toString()};
    }

    /**
     * 修改为ntext类型
     *
     * @param dialect
     * @param catalog
     * @param schema
     * @param table
     * @param column
     * @param index
     * @param alterItemKeyList
     * @return Array[0] 表示第一步的语句;
     * Array[1] 表示第2步的语句;
     * Array[2] 表示第3步的语句;
     */
    private String[] stringColumnIsNotNtext(Dialect dialect, String catalog, String schema,
                                            Table table, Column column, int index,
                                            Set<String> alterItemKeyList) {

        // Returns null when this table and column already produced statements in this walk,
        // otherwise three one-column scripts. Example with qualified table T, column C and index
        // 2: step one adds temp_test_2 ntext and copies C into it; step two drops C, adds C back
        // as ntext and copies temp_test_2 into it; step three drops temp_test_2.
        String alterSqlKey = "col.alter." + table.getName() + "."
                + column.getName();
        if (alterItemKeyList.contains(alterSqlKey)) {
            if (logger.isDebugEnabled()) {
                logger.debug("ignore duplicated alter column sql key:"
                        + alterSqlKey);
            }
            return null;
        }

        // The table and column names pass through the dialect so their quoting matches the
        // mapping, while the temporary column name is written without quoting.
        String tableName = table.getQualifiedName(dialect, catalog, schema);

        String columnName = column.getQuotedName(dialect);

        StringBuilder step_1 = new StringBuilder();
        StringBuilder step_2 = new StringBuilder();
        StringBuilder step_3 = new StringBuilder();

        // The order of the six calls is the order the statements must run in: the copy must exist
        // before the original is dropped, and the data goes back before the temporary column is
        // removed.
        buildTextSql(step_1, tableName, columnName, index, 1);

        buildTextSql(step_1, tableName, columnName, index, 2);
        buildTextSql(step_2, tableName, columnName, index, 3);
        buildTextSql(step_2, tableName, columnName, index, 4);
        buildTextSql(step_2, tableName, columnName, index, 5);
        buildTextSql(step_3, tableName, columnName, index, 6);

        // The trailing line breaks keep one column's statements apart from the next column's
        // within each step.
        step_1.append("\r\n");
        step_2.append("\r\n");
        step_3.append("\r\n");

        // The key is added only after the statements are built, so the null return above applies
        // to later repeats only.
        alterItemKeyList.add(alterSqlKey);

        return new String[]{step_1.toString(), step_2.toString(), step_3.toString()};
    }

    /**
     * Appends one statement chosen by type: 1 adds the temporary ntext column, 2 copies the
     * original into it, 3 drops the original, 4 adds it again as ntext, 5 copies the data back and
     * 6 drops the temporary column. The index names the temporary column, so all six calls for one
     * column must pass the same index.
     */
    private void buildTextSql(StringBuilder suggestSql, String tableName, String columnName, int index, int type) {
        StringBuffer alter = null;
        switch (type) {
            case 1:
                alter = new StringBuffer("alter table ").append(tableName)
                        .append(" add temp_test_").append(index)
                        .append(" ntext");
                break;
            case 2:
                alter = new StringBuffer("update ").append(tableName)
                        .append(" set temp_test_").append(index)
                        .append(" = ").append(columnName);
                break;
            case 3:
                alter = new StringBuffer("alter table ").append(tableName)
                        .append(" drop column ")
                        .append(columnName);
                break;
            case 4:
                alter = new StringBuffer("alter table ").append(tableName)
                        .append(" add ").append(columnName)
                        .append(" ntext");
                break;
            case 5:
                alter = new StringBuffer("update ").append(tableName)
                        .append(" set ").append(columnName)
                        .append(" = temp_test_").append(index);
                break;
            case 6:
                alter = new StringBuffer("alter table ").append(tableName)
                        .append(" drop column ").append("temp_test_").append(index);
                break;
            default:
                // Any other type gives an empty statement, but a Go separator is still appended
                // for it.
                alter = new StringBuffer();
        }

        addNewSqlItem(suggestSql, alter.toString());

        if (logger.isDebugEnabled()) {
            logger.debug("alter col sql:"
                    + alter.toString());
        }
    }

    /**
     * 检查sqlserver的字符串字段并生成sql处理语句
     *
     * @param schemaContext
     * @param configuration
     * @param dialect
     * @param dialectExt
     * @param catalog
     * @param schema
     * @param table
     * @param column
     * @param columnInfo
     * @param fdModelName
     * @param dropItemKeyList
     * @param alterItemKeyList
     * @param configTableMap
     * @return
     */
    private StringBuilder stringColumnIsNotNvarchar(ICheckerContext schemaContext,
                                                    ConfigurationWrapper configuration, Dialect dialect,
                                                    DialectExt dialectExt, String catalog, String schema,
                                                    Table table, Column column, ColumnMetadata columnInfo,
                                                    String fdModelName, Set<String> dropItemKeyList,
                                                    Set<String> alterItemKeyList, Map<String, Table> configTableMap,
                                                    boolean isConfigPrimaryKey) {

        // Builds one column's nvarchar script in a fixed order: the foreign keys that point at the
        // primary key the column belongs to, then that primary key, then the foreign keys the
        // column holds, then its indexes, and the alter last, since the constraints and indexes
        // dropped first still reference the column. The builder comes back empty when every
        // statement was left out.
        StringBuilder suggestSql = new StringBuilder();
        //增加找到主键，如果该字段是主键，那么需要先drop主键，修改长度，再重建主键
        PrimaryKeyMetadata primaryKey = columnInfo.getReferPrimaryKey();

        // Lowercased names of the foreign keys this column holds, used so that indexes with those
        // names are not dropped a second time as indexes.
        Set<String> fkNameList = new HashSet<String>();

        Iterator<ForeignKeyMetadata> referPrimaryKeyForeignKeysItr = null;
        ForeignKeyMetadata referPrimaryKeyForeignKey = null;
        Iterator<ForeignKeyMetadata> foreignKeysItr = null;
        ForeignKeyMetadata foreignKey = null;

        // 找到主键，先drop掉相关主键与引用的外键
        if (primaryKey != null) {

            referPrimaryKeyForeignKeysItr = columnInfo
                    .getReferPrimaryKeyForeignKeysItr();
            // Reached only when the column belongs to a live primary key; a null iterator means
            // nothing refers to that key.
            if (referPrimaryKeyForeignKeysItr != null) {
                while (referPrimaryKeyForeignKeysItr.hasNext()) {
                    referPrimaryKeyForeignKey = referPrimaryKeyForeignKeysItr
                            .next();

                    // 删除指向主键的外键引用
                    buildDropForeignKey(dialectExt, dialect, catalog, schema,
                            table, dropItemKeyList, configTableMap, suggestSql,
                            referPrimaryKeyForeignKey);
                }
            }

            // 删除主键索引约束
            buildDropPrimaryKey(dialectExt, dialect, catalog, schema, table,
                    dropItemKeyList, configTableMap, suggestSql, primaryKey);
        }

        // The foreign keys held by the column are handled whether or not the column is part of a
        // primary key.
        foreignKeysItr = columnInfo.getReferForeignKeysItr();
        if (foreignKeysItr != null) {
            while (foreignKeysItr.hasNext()) {
                foreignKey = foreignKeysItr.next();
                // 删除该字段所持有的外键约束，并记录外键名，后面删除索引时忽略同名索引
                buildDropForeignKey(dialectExt, dialect, catalog, schema,
                        table, dropItemKeyList, configTableMap, suggestSql,
                        foreignKey);
                // Names are lowercased because buildDropColumnIndexes compares lowercased index
                // names against this set.
                if (foreignKey != null && foreignKey.getName() != null) {
                    fkNameList.add(foreignKey.getName().toLowerCase());
                }
            }
        }

        // 删除所有索引
        String ignorePk = null;
        // The primary-key name is passed on so that the index backing the key, already dropped
        // with the constraint, is skipped among the plain indexes. Without a primary key nothing
        // is skipped on this ground.
        if (primaryKey != null) {
            ignorePk = primaryKey.getName();
        }
        // 删除该字段上所持有的索引（与主键或外键同名的索引忽略）
        buildDropColumnIndexes(schemaContext, dialectExt, dialect, catalog,
                schema, table, dropItemKeyList, configTableMap, suggestSql, columnInfo, ignorePk,
                fkNameList);

        //最后修改列属性
        Mapping mapping = configuration.getMapping();

        // 再更新修改列为新类型与长度，default，not null
        buildAlterColumnNvarchar(dialect, dialectExt, catalog, schema, table, alterItemKeyList,
                suggestSql, column, columnInfo, mapping, isConfigPrimaryKey);

        return suggestSql;
    }

    /**
     * @param dialectExt
     * @param dialect
     * @param catalog
     * @param schema
     * @param table
     * @param dropItemKeyList
     * @param configTableMap
     * @param suggestSql
     * @param foreignKey
     */
    private void buildDropForeignKey(DialectExt dialectExt, Dialect dialect,
                                     String catalog, String schema, Table table, Set<String> dropItemKeyList,
                                     Map<String, Table> configTableMap, StringBuilder suggestSql,
                                     ForeignKeyMetadata foreignKey) {
        // Hands statement building to DialectExt, passing the shared drop-key set and the table
        // map; a null or empty result appends nothing.
        String sql = DialectExt.buildSqlDropForeignKey(dialectExt, dialect,
                catalog, schema, table, dropItemKeyList, configTableMap,
                foreignKey);
        if (StringUtils.hasLength(sql)) {
            addNewSqlItem(suggestSql, sql);
        }
    }

    /**
     * 单独构建删除主键的语句
     *
     * @param dialectExt
     * @param dialect
     * @param catalog
     * @param schema
     * @param table
     * @param dropItemKeyList
     * @param configTableMap
     * @param suggestSql
     * @param primaryKey
     */
    private void buildDropPrimaryKey(DialectExt dialectExt, Dialect dialect, String catalog,
                                     String schema, Table table, Set<String> dropItemKeyList,
                                     Map<String, Table> configTableMap, StringBuilder suggestSql,
                                     PrimaryKeyMetadata primaryKey) {
        // Writes at most one drop per table and key name into the shared set, under the key
        // pk.drop.<table>.<name>. A primary key that lacks a name or a table name is skipped
        // without output.
        String name = primaryKey.getName();
        String tableName = primaryKey.getTableName();
        if (name == null || tableName == null) {
            return;
        }

        // 主键所在表在配置中存在时，以该表的引号设置为准
        boolean quoted = table.isQuoted();
        // The primary key's own table is looked up case-insensitively among the configured tables;
        // when it is not configured, the current table's quoting applies.
        Table currentTable = configTableMap.get(tableName.toLowerCase());
        // 指定字段引用的主键可能不是当前表的主键
        if (currentTable != null) {
            quoted = currentTable.isQuoted();
        }

        String sql = DialectExt.buildSqlDropConstraint(dialectExt, dialect,
                catalog, schema, tableName, name, quoted);
        // createTablePrimaryKey builds its key in the same format, so a key dropped here is not
        // dropped again there when the two table names match exactly, case included.
        String dropSqlKey = "pk.drop." + tableName + "." + name;
        // Only the first request for a key adds SQL; later ones only log at debug level.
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

    /**
     * 构建删除表索引，唯一键约束与普通索引分别处理
     *
     * @param schemaContext
     * @param dialectExt
     * @param dialect
     * @param catalog
     * @param schema
     * @param table
     * @param dropItemKeyList
     * @param configTableMap
     * @param suggestSql
     * @param columnInfo
     * @param ignorePk
     * @param ignoreFkList
     */
    private void buildDropColumnIndexes(ICheckerContext schemaContext,
                                        DialectExt dialectExt, Dialect dialect, String catalog,
                                        String schema, Table table, Set<String> dropItemKeyList,
                                        Map<String, Table> configTableMap, StringBuilder suggestSql,
                                        ColumnMetadata columnInfo, String ignorePk, Set<String> ignoreFkList) {
        // 删除该字段涉及到的所有索引
        Iterator<IndexMetadata> indexItr = columnInfo.getReferIndexItr();
        // Writes one drop per index on the column: drop constraint for unique-key constraints and
        // drop index for the rest. Indexes whose name equals the given primary-key name, ignoring
        // case, or one of the lowercased foreign-key names are skipped, as are null indexes and
        // unnamed ones.
        if (indexItr != null) {
            while (indexItr.hasNext()) {
                IndexMetadata index = indexItr.next();
                // 如果删除索引名和主键相同，忽略
                if (ignorePk != null && index != null
                        && ignorePk.equalsIgnoreCase(index.getName())) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "忽略与主键名称相同的索引删除" + table.getName() + "." + ignorePk);
                    }
                    continue;
                }

                // 如果删除索引名和外键相同，忽略
                if (ignoreFkList != null && !ignoreFkList.isEmpty()
                        && index != null && index.getName() != null) {
                    String lowerCaseIndexName = index.getName().toLowerCase();
                    if (ignoreFkList.contains(lowerCaseIndexName)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("忽略与外键名称相同的索引删除"
                                    + table.getName() + "." + index.getName());
                        }
                        continue;
                    }
                }

                // The checks above guard their own nulls, so a null or unnamed index falls through
                // to here and is skipped before its table name is used.
                if (index == null || index.getName() == null) {
                    continue;
                }

                // 索引所在表在配置中存在时，以该表的引号设置为准
                boolean quoted = table.isQuoted();
                // The index's table name is lowercased for the lookup, matching the keys built in
                // check; the index must therefore report a table name.
                Table currentTable = configTableMap
                        .get(index.getTableName().toLowerCase());
                if (currentTable != null) {
                    quoted = currentTable.isQuoted();
                }

                String sql = null;
                String prefix = "idx.drop.";
                // An index is treated as a constraint only when it is unique and the metadata also
                // marks it as a unique-key constraint. SQL Server refuses drop index on an index
                // that enforces a UNIQUE constraint, so those are dropped as constraints.
                if (index.isUnique() && index.isUniqueKeyConstraint()) {
                    sql = DialectExt.buildSqlDropConstraint(dialectExt,
                            dialect, catalog, schema, index.getTableName(),
                            index.getName(), quoted);
                    prefix = "unikey.drop.";
                } else {
                    sql = DialectExt.buildSqlDropIndex(dialectExt, dialect,
                            index.getTableName(), index.getName(), catalog,
                            schema, quoted);
                }
                // The different prefixes keep a unique-key drop and a plain index drop with the
                // same table and name from hiding each other.
                String dropSqlKey = prefix + index.getTableName() + "."
                        + index.getName();
                if (!dropItemKeyList.contains(dropSqlKey)) {
                    dropItemKeyList.add(dropSqlKey);

                    addNewSqlItem(suggestSql, sql);

                    if (logger.isDebugEnabled()) {
                        logger.debug(prefix + "sql:" + sql);
                    }

                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("ignore duplicated drop index sql:"
                                + sql);
                    }
                }
            }
        }
    }

    /**
     * 构建表字段nvarchar类型的修改处理
     *
     * @param dialect
     * @param dialectExt
     * @param catalog
     * @param schema
     * @param table
     * @param alterItemKeyList
     * @param suggestSql
     * @param column
     * @param columnInfo
     * @param mapping
     */
    private void buildAlterColumnNvarchar(Dialect dialect, DialectExt dialectExt, String catalog,
                                          String schema, Table table, Set<String> alterItemKeyList,
                                          StringBuilder suggestSql, Column column, ColumnMetadata columnInfo,
                                          Mapping mapping, boolean isConfigPrimaryKey) {

        // Writes one alter per table and column within the shared set, made of the mapped SQL type
        // turned into nvarchar, the mapped default and not null where required. A repeat returns
        // without output.
        String alterSqlKey = "col.alter." + table.getName() + "."
                + column.getName();
        if (alterItemKeyList.contains(alterSqlKey)) {
            if (logger.isDebugEnabled()) {
                logger.debug("ignore duplicated alter column sql key:"
                        + alterSqlKey);
            }
            return;
        }
        // dialectExt supplies the modify-column keyword here, so this line needs a non-null
        // extension.
        StringBuffer alter = new StringBuffer("alter table ")
                .append(table.getQualifiedName(dialect, catalog, schema))
                .append(' ').append(dialectExt.getModifyColumnString())
                .append(' ').append(column.getQuotedName(dialect)).append(' ');

        // 长度超过4000时截为4000，字段带索引或键时截为450
        if (column.getLength() > 4000) {
            int length = 4000;
            // Inside this branch the length is already above 4000, so the test against 450 always
            // holds and only the key-or-index check decides.
            if (column.getLength() > 450
                    && MetadataUtil.columnHasKeyOrIndexInTable(table, column)) {
                length = 450;
                if (logger.isDebugEnabled()) {
                    logger.debug("列:" + column.getName()
                            + "有索引外键主键等不能超过450，表名："
                            + table.getName() + " 表名:" + table.getName());
                }
            }
            // setLength changes the Hibernate column itself, so the shorter length applies to
            // everything derived from this column later in the run, starting with getSqlType just
            // below.
            column.setLength(length);
        }

        // The type is lowercased before the text test, so it works for whatever case the dialect
        // returns. Example: varchar(255) becomes nvarchar(255), a type that already contains
        // nvarchar stays, and a type without varchar, such as int, passes through unchanged.
        String sqlType = column.getSqlType(dialect, mapping).toLowerCase();
        // 只要不存在nvarchar就全部转
        if (sqlType.indexOf("nvarchar") == -1) {
            sqlType = sqlType.replace("varchar", "nvarchar");
        }
        alter.append(sqlType);

        // The mapped default is appended exactly as given, so it must already be valid SQL text.
        String defaultValue = column.getDefaultValue();
        if (defaultValue != null) {
            alter.append(" default ").append(defaultValue);
        }
        // not null comes from the caller's primary-key flag or from the live column's nullability,
        // as read through CheckerHelper, not from the mapping's nullability.
        if (isConfigPrimaryKey || !CheckerHelper.getNullAbleBoolean(columnInfo.getNullable())) {
            alter.append(" not null");
        }

        // The key is recorded after the statement is built, so only the first request for this
        // column in the pass produces output.
        alterItemKeyList.add(alterSqlKey);

        addNewSqlItem(suggestSql, alter.toString());

        if (logger.isDebugEnabled()) {
            logger.debug("alter col sql:" + alter.toString());
        }
    }

    /**
     * 删除原主键及引用它的外键，并以新名称重建主键
     *
     * @param schemaContext
     * @param configuration
     * @param dialectExt
     * @param dialect
     * @param catalog
     * @param schema
     * @param table
     * @param tableInfo
     * @param dropItemKeyList
     * @param alterItemKeyList
     * @param suggestSql
     * @param configTableMap
     */
    @SuppressWarnings("unchecked")
    protected void createTablePrimaryKey(ICheckerContext schemaContext,
                                         ConfigurationWrapper configuration, DialectExt dialectExt, Dialect dialect,
                                         String catalog, String schema, Table table, TableMetadata tableInfo,
                                         Set<String> dropItemKeyList, Set<String> alterItemKeyList,
                                         StringBuilder suggestSql, Map<String, Table> configTableMap) {

        // Runs after a table's key-column statements are appended. It drops the live primary key
        // and the foreign keys that refer to it, alters the configured key columns when they
        // differ from the live key, then recreates the configured primary key under a new name.
        // table.getPrimaryKey() is read without a null check, so the table must have a configured
        // primary key.
        boolean primaryKeyColumnsMatched = false;

        List<?> columns = table.getPrimaryKey().getColumns();

        if (tableInfo.getPrimaryKey() != null && tableInfo.getPrimaryKey()
                .getColumns().length > 0) {

            // Referring foreign keys are read from the first live key column only; for a composite
            // key the other columns are not consulted here.
            Iterator<ForeignKeyMetadata> referPrimaryKeyForeignKeysItr =  tableInfo
                    .getPrimaryKey().getColumns()[0]
                    .getReferPrimaryKeyForeignKeysItr();
            if (referPrimaryKeyForeignKeysItr != null) {
                while (referPrimaryKeyForeignKeysItr.hasNext()) {
                    ForeignKeyMetadata referPrimaryKeyForeignKey = referPrimaryKeyForeignKeysItr
                            .next();
                    if (referPrimaryKeyForeignKey != null
                            && referPrimaryKeyForeignKey.getName() != null) {
                        String sql = DialectExt.buildSqlDropForeignKey(dialectExt,
                                dialect, catalog, schema, table, dropItemKeyList,
                                configTableMap, referPrimaryKeyForeignKey);
                        if (StringUtils.hasLength(sql)) {
                            addNewSqlItem(suggestSql, sql);
                        }
                    }
                }
            }

            // Uses the same pk.drop key format as buildDropPrimaryKey, so a key already dropped
            // during the column statements is not dropped twice.
            String dropSqlKey = "pk.drop." + tableInfo.getName() + "."
                    + tableInfo.getPrimaryKey().getName();
            if (!dropItemKeyList.contains(dropSqlKey)) {
                dropItemKeyList.add(dropSqlKey);

                // Unlike buildDropPrimaryKey, this drop uses the configured table name and that
                // table's quoting.
                String dropSql = DialectExt.buildSqlDropConstraint(dialectExt, dialect,
                        catalog, schema, table.getName(), tableInfo
                                .getPrimaryKey().getName(), table.isQuoted());

                addNewSqlItem(suggestSql, dropSql);
            }
        }

        List<ColumnMetadata> columnsInfo = new ArrayList<ColumnMetadata>();

        if (tableInfo.getPrimaryKey() != null && tableInfo.getPrimaryKey()
                .getColumns().length > 0) {
            // When there is no live primary key, columnsInfo stays the empty list and the
            // comparison below is never made.
            columnsInfo = Arrays.asList(tableInfo.getPrimaryKey()
                    .getColumns());
            // Compares the configured and live key columns without regard to order; e.g.
            // configured (b, a) against live (a, b) counts as a match.
            primaryKeyColumnsMatched = CheckerHelper
                    .isSameColumnWithoutOrder(columns, columnsInfo);
        }

        // With no live primary key, or with a different column set, every configured key column is
        // prepared explicitly; on a match nothing more is altered here.
        if (!primaryKeyColumnsMatched) {
            preparePrimaryKeyCreation(schemaContext, configuration, dialectExt, dialect,
                    catalog, schema, table, tableInfo, dropItemKeyList,
                    alterItemKeyList, suggestSql, configTableMap);
        }
        pkSquence++;//确保同一个次检查时间戳不一样，确保多次进行修复不会报错
        // Example: a configured name PK_X with sequence 3 becomes PK_X followed by the current
        // millisecond value and then 3. The name is stored back on the Hibernate key, so a later
        // call for the same table extends the already extended name.
        String newPkName = table.getPrimaryKey().getName() + System.currentTimeMillis() + String.valueOf(pkSquence);
        table.getPrimaryKey().setName(newPkName);

        // The key's table reference is compared by name; only a mismatch rewrites it before the
        // SQL is generated.
        if (table.getPrimaryKey().getTable() != null && !table.getName().equals(table.getPrimaryKey().getTable().getName())) {
            // Hibernate主键约束的getTable可能不是当前表，修正后再生成sql
            String constraintTableName = table.getPrimaryKey().getTable().getName();
            table.getPrimaryKey().setTable(table); // 指定主键的正确表名，保证主键修复sql提供正确的表名
            logger.warn("创建主键发现Hibernate表的主键约束的getTable返回的不是当前表, 自动修复"
                    + table.getName() + " != " + constraintTableName
                    + " 修复后生成sql= " + table.getPrimaryKey().sqlCreateString(dialect,
                    configuration.getMapping(),
                    catalog, schema));
        }
        // Hibernate builds the create statement from the renamed key, so the new name is the one
        // that appears in the script.
        String createNewPrimaryKeySql = table.getPrimaryKey().sqlCreateString(dialect,
                configuration.getMapping(),
                catalog, schema);
        addNewSqlItem(suggestSql, createNewPrimaryKeySql);
    }

    /**
     * For each configured key column that is a named Column present in the live table, drops the
     * foreign keys it holds, drops its indexes except those named like the live primary key or
     * those foreign keys, and alters it with not null forced. Entries that are null, not Column
     * instances, unnamed or missing from the live table are skipped without a log entry.
     */
    protected void preparePrimaryKeyCreation(ICheckerContext schemaContext,
                                             ConfigurationWrapper configuration, DialectExt dialectExt, Dialect dialect,
                                             String catalog, String schema, Table table, TableMetadata tableInfo,
                                             Set<String> dropItemKeyList, Set<String> alterItemKeyList,
                                             StringBuilder suggestSql, Map<String, Table> configTableMap) {
        List<?> columns = table.getPrimaryKey().getColumns();
        Mapping mapping = configuration.getMapping();
        for (int i = 0; i < columns.size(); i++) {

            Object columnObj = columns.get(i);
            if (columnObj == null || !(columnObj instanceof Column)) {
                continue;
            }

            Column column = (Column) columnObj;

            if (column.getName() == null) {
                continue;
            }

            // The mapped column name is used to find the live column; a name the live table does
            // not report skips the column.
            ColumnMetadata columnInfo = tableInfo
                    .getColumnMetadata(column.getName());

            if (columnInfo == null) {
                continue;
            }

            // The live key's name is excluded among the indexes because createTablePrimaryKey has
            // already dropped that key as a constraint before calling here.
            String ignorePk = null;
            if (tableInfo.getPrimaryKey() != null) {
                ignorePk = tableInfo.getPrimaryKey().getName();
            }

            // 删除所有外键，仅删除主键部分相关引用的外键
            Set<String> ignoreFkList = new HashSet<String>();

            Iterator<ForeignKeyMetadata> foreignKeysItr = columnInfo
                    .getReferForeignKeysItr();
            if (foreignKeysItr != null) {
                while (foreignKeysItr.hasNext()) {
                    ForeignKeyMetadata foreignKey = foreignKeysItr.next();

                    if (foreignKey == null || foreignKey.getName() == null) {
                        continue;
                    }

                    // The name is recorded before the drop is built, so it is excluded from the
                    // index drops even when the helper returns no statement.
                    ignoreFkList.add(foreignKey.getName().toLowerCase());

                    String sql = DialectExt.buildSqlDropForeignKey(dialectExt,
                            dialect, catalog, schema, table, dropItemKeyList,
                            configTableMap, foreignKey);
                    if (StringUtils.hasLength(sql)) {
                        addNewSqlItem(suggestSql, sql);
                    }
                }
            }

            // 删除所有索引，仅删除主键部分相关的索引
            buildDropColumnIndexes(schemaContext, dialectExt, dialect,
                    catalog, schema, table, dropItemKeyList, configTableMap,
                    suggestSql, columnInfo, ignorePk, ignoreFkList);

            // 再更新修改列为新类型与长度，default，not null
            buildAlterColumnNvarchar(dialect, dialectExt, catalog, schema, table,
                    alterItemKeyList, suggestSql, column, columnInfo,
                    mapping, true);
        }
    }

    /**
     * Puts a Go line, the batch separator SQL Server tools read, before every statement, so each
     * statement runs as its own batch. A script therefore begins with a line break and Go rather
     * than with a statement.
     */
    private void addNewSqlItem(StringBuilder suggestSql, String sql) {
        suggestSql.append("\r\nGo\r\n");
        suggestSql.append(sql);
    }

    /**
     * 检测字段
     *
     * @param schemaContext
     * @param configTableMap
     * @param catalog
     * @param schema
     * @param dialect
     * @param dialectExt
     * @param databaseMetadata
     * @param configuration
     * @param pkFkColumnNames
     * @param primaryAndForeignKeyFlag
     * @return
     */
    private StringBuilder checkTableFields(ICheckerContext schemaContext, Map<String, Table> configTableMap,
                                           String catalog, String schema, Dialect dialect, DialectExt dialectExt,
                                           DatabaseMetadata databaseMetadata, ConfigurationWrapper configuration,
                                           Set<String> pkFkColumnNames, boolean primaryAndForeignKeyFlag) throws Exception {

        // Runs one of two passes, chosen by the flag. With true it checks primary-key columns and
        // then foreign-key columns, recording each as table.column in pkFkColumnNames; with false
        // it checks every other column. Either way a column qualifies when the mapping gives
        // Types.VARCHAR and MetadataUtil reports the live column as varchar; the result is empty
        // when nothing qualified.
        StringBuilder totalSuggestSql = new StringBuilder();

        // 记录表结构原先的外键、主键、索引等删除动作的key，避免重复处理对同一张表的同一删除动作
        Set<String> dropItemKeyList = new HashSet<String>();

        // 记录已生成修改语句的字段key，避免对同一字段重复处理
        Set<String> alterItemKeyList = new HashSet<String>();

        Iterator<Table> tbIter = configTableMap.values().iterator();

        while (tbIter.hasNext()) {
            Table table = tbIter.next();
            TableMetadata tableInfo = databaseMetadata.getTableMetadata(
                    table.getName(),
                    table.getSchema() == null ? schema : table.getSchema(),
                    table.getCatalog() == null ? catalog : table.getCatalog(),
                    table.isQuoted());
            if (tableInfo == null) {
                continue;
            }

            // Looked up once per table and handed to stringColumnIsNotNvarchar with every column
            // of that table.
            String fdModelName = configuration
                    .getModuleNameByTableName(table.getName());

            if (primaryAndForeignKeyFlag) {
                // 主键的字段类型需要匹配
                if (table.getPrimaryKey() != null
                        && table.getPrimaryKey()
                        .getName() != null
                        && table.getPrimaryKey().getColumns() != null
                        && !table.getPrimaryKey().getColumns()
                        .isEmpty()) {

                    // 检测主键类型
                    Iterator<?> colIter = table.getPrimaryKey().getColumnIterator();
                    // Key-column statements are collected apart from the rest, so
                    // createTablePrimaryKey runs only when at least one key column qualified.
                    StringBuilder primaryCheckSql = new StringBuilder();

                    while (colIter.hasNext()) {
                        Column column = (Column) colIter.next();

                        // Recorded before the live column is looked up, so a key column missing
                        // from the database is still excluded from the later pass.
                        pkFkColumnNames.add(table.getName() + "."
                                + column.getName());

                        ColumnMetadata columnInfo = tableInfo
                                .getColumnMetadata(column.getName());

                        if (columnInfo == null) {
                            logger.warn("表： ["
                                    + table.getName()
                                    + "]， 字段： ["
                                    + column.getName()
                                    + "，主键字段在数据库中没找到！");
                            continue;
                        }

                        int configTypeCode = column
                                .getSqlTypeCode(configuration.getMapping());
                        if (configTypeCode == Types.VARCHAR
                                && MetadataUtil
                                .isSQLServerVarcharColumn(columnInfo)) {
                            logger.info("表： ["
                                    + table.getName()
                                    + "]， 字段： ["
                                    + column.getName()
                                    + ":"
                                    + configTypeCode
                                    + "，应该为nvarchar 数据库SQL类型:"
                                    + columnInfo.getTypeName());

                            // The primary-key flag set to true forces not null on the altered key
                            // column, whatever the live nullability is.
                            StringBuilder checkSql = stringColumnIsNotNvarchar(schemaContext,
                                    configuration, dialect, dialectExt, catalog, schema, table,
                                    column, columnInfo, fdModelName, dropItemKeyList, alterItemKeyList,
                                    configTableMap, true);
                            if (checkSql.length() > 0) {
                                primaryCheckSql.append(checkSql);
                            }
                        }
                    }

                    if (primaryCheckSql.length() > 0) {
                        totalSuggestSql.append(primaryCheckSql);
                        // Appended after the column statements, so the key is recreated only after
                        // its columns have been altered; its drops reuse this pass's drop-key set.
                        createTablePrimaryKey(schemaContext, configuration, dialectExt,
                                dialect, catalog, schema, table, tableInfo, dropItemKeyList,
                                alterItemKeyList, totalSuggestSql, configTableMap);
                    }
                }

                // 检测外键类型
                Iterator<?> foreignKeyItr = table.getForeignKeyIterator();
                // Foreign-key columns are checked even when the table has no usable primary key,
                // and with the primary-key flag false, so their not null follows the live column.
                while (foreignKeyItr.hasNext()) {
                    ForeignKey foreignKey = (ForeignKey) foreignKeyItr.next();
                    Iterator<?> colIter = foreignKey.getColumnIterator();
                    while (colIter.hasNext()) {
                        Column column = (Column) colIter.next();

                        ColumnMetadata columnInfo = tableInfo
                                .getColumnMetadata(column.getName());

                        // Recorded even when the live column turns out to be missing. A column
                        // that is both a key column and a foreign-key column is checked in both
                        // loops, and the shared alter-key set keeps the second alter out.
                        pkFkColumnNames.add(table.getName() + "."
                                + column.getName());

                        if (columnInfo == null) {
                            logger.warn("表： ["
                                    + table.getName()
                                    + "]， 字段： ["
                                    + column.getName()
                                    + "，外键字段在数据库中没找到！");
                            continue;
                        }
                        int configTypeCode = column
                                .getSqlTypeCode(configuration.getMapping());
                        if (configTypeCode == Types.VARCHAR
                                && MetadataUtil
                                .isSQLServerVarcharColumn(columnInfo)) {
                            logger.info("表： ["
                                    + table.getName()
                                    + "]， 字段： ["
                                    + column.getName()
                                    + ":"
                                    + configTypeCode
                                    + "，应该为nvarchar 数据库SQL类型:"
                                    + columnInfo.getTypeName());

                            StringBuilder checkSql = stringColumnIsNotNvarchar(schemaContext, configuration,
                                    dialect, dialectExt, catalog, schema, table, column, columnInfo,
                                    fdModelName, dropItemKeyList, alterItemKeyList,
                                    configTableMap, false);
                            if (checkSql.length() > 0) {
                                totalSuggestSql.append(checkSql);
                            }
                        }
                    }
                }
            } else {
                // 遍历表中所有字段
                Iterator<?> colIter = table.getColumnIterator();
                while (colIter.hasNext()) {
                    Column column = (Column) colIter.next();

                    // The key must be built exactly as in the key pass, case included, or a key
                    // column would be altered again here.
                    if (pkFkColumnNames.contains(table.getName() + "." + column.getName())) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("其他字段检测表： ["
                                    + table.getName()
                                    + "]， "
                                    + "忽略主外键字段： ["
                                    + column.getName()
                            );
                        }
                        continue;
                    }

                    ColumnMetadata columnInfo = tableInfo
                            .getColumnMetadata(column.getName());

                    if (columnInfo == null) {
                        logger.warn("表： ["
                                + table.getName()
                                + "]， 字段： ["
                                + column.getName()
                                + "，外键字段在数据库中没找到！");
                        continue;
                    }

                    int configTypeCode = column
                            .getSqlTypeCode(configuration.getMapping());
                    // The same test as in the key pass, so ordinary columns qualify on exactly the
                    // same terms.
                    if (configTypeCode == Types.VARCHAR
                            && MetadataUtil
                            .isSQLServerVarcharColumn(columnInfo)) {
                        logger.info("表： ["
                                + table.getName()
                                + "]， 字段： ["
                                + column.getName()
                                + ":"
                                + configTypeCode
                                + "，应该为nvarchar 数据库SQL类型:"
                                + columnInfo.getTypeName());

                        StringBuilder checkSql = stringColumnIsNotNvarchar(schemaContext, configuration,
                                dialect, dialectExt, catalog, schema, table, column, columnInfo,
                                fdModelName, dropItemKeyList, alterItemKeyList,
                                configTableMap, false);
                        if (checkSql.length() > 0) {
                            totalSuggestSql.append(checkSql);
                        }
                    }
                }
            }
        }

        return totalSuggestSql;
    }

    /**
     * 检测sql是否配置了读隔离级别不锁的级别：DB的name,snapshot_isolation_state, is_read_committed_snapshot_on
     *
     * @param schemaContext
     * @throws Exception
     */
    private void checkDBReadCommitedStatus(ICheckerContext schemaContext) throws Exception {
        // Reads snapshot_isolation_state and is_read_committed_snapshot_on for the current
        // session's database and records one ERROR result with an ALTER DATABASE script when
        // either value is not 1. No rows, or a failing query, add no result.
        String dbname = "";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean isok = true;
        try {
            // The connection comes from the context's provider and goes back to it in the finally
            // block, together with the statement and the result set.
            conn = schemaContext.getConnectionProvider().getConnection();

            // sys.sysprocesses filtered by @@spid gives this session's database id, so the check
            // applies to the database the checker is connected to.
            ps = conn.prepareStatement(
                    "select snapshot_isolation_state,is_read_committed_snapshot_on,name from sys.databases where database_id = (select dbid from sys.sysprocesses where spid = @@spid)");
            rs = ps.executeQuery();
            while (rs.next()) {
                // Both columns must equal 1. For example, snapshot isolation on (1) with
                // read-committed snapshot off (0) marks the database as failing and keeps its name
                // for the script.
                if (rs.getInt(1) == 1 && rs.getInt(2) == 1) {
                    continue;
                } else {
                    isok = false;
                    dbname = rs.getString(3);
                }
            }
        } catch (SQLException e) {
            // Any SQL error counts as passing: it is logged, and no result is added.
            isok = true;
            logger.error("检测SqlServer是否开启基于行版本控制的隔离级别失败", e);
        } finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(ps);
            schemaContext.getConnectionProvider().closeConnection(conn);
        }

        // Only a failing row reaches this point, and dbname then holds the name from the last
        // failing row read.
        if (!isok) {
            CheckResult checkResult = new CheckResult();

            checkResult.setFdModuleName("数据库参数");

            checkResult.setFdLevelType(LevelType.ERROR);
            checkResult.setFdTable("数据库参数");

            checkResult.setFdResult(
                    "SqlServer没有开启基于行版本控制的隔离级别，开启该功能后事务将不锁查询。");

            ResultRepair resultRepair = new ResultRepair();

            resultRepair.setFdResultRepairStrategy(null);

            // The script uses <br> line breaks so it displays as HTML, and it inserts the database
            // name exactly as the query returned it.
            resultRepair.setFdSuggest(new Suggest("修复脚本",
                    "在数据库里面执行如下脚本：<br><br>ALTER DATABASE " + dbname + "<br>" +
                            "SET ALLOW_SNAPSHOT_ISOLATION ON<br>" +
                            "Go<br>" +
                            "ALTER DATABASE " + dbname + "<br>" +
                            "SET READ_COMMITTED_SNAPSHOT ON<br>" +
                            "Go<br>" + "<br><font color=red>注意:该脚本运行前要先关闭所有已经连接到服务器的会话。</font>"));

            checkResult.setResultRepair(resultRepair);

            schemaContext.addCheckResult(checkResult);

        }
    }

}
