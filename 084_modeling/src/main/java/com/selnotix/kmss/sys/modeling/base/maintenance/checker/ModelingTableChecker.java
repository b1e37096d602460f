/*
 * Compares the mapped Hibernate tables with the live database metadata and adds its findings to
 * the checker context. check runs two passes in a fixed order. The first walks the configured
 * tables in the module scope, keeping only physical ones whose lowercased name is a key of
 * checkTableMap. For each, it may flag a name that is not lowercase, records the name in a shared
 * set, and reports a missing table as an ERROR whose repair carries generated create SQL. The
 * second pass runs only for an all-module scope and reports, at INFO level, each database table
 * whose lowercased name is not in that set.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.checker;

import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.ConfigurationWrapper;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.core.ResultRepair;
import com.selnotix.kmss.sys.admin.dbchecker.core.Suggest;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.TableMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.util.CheckerUtil;
import com.selnotix.kmss.sys.hibernate.HibernateContext;
import com.selnotix.kmss.sys.modeling.base.maintenance.schema.IModelingSchemaChecker;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.hibernate.dialect.Dialect;
import org.hibernate.mapping.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检测表。<br>
 */
public class ModelingTableChecker implements IModelingSchemaChecker {

    private static final Logger logger = LoggerFactory.getLogger(ModelingTableChecker.class);

    /**
     * Only the keys of checkTableMap are consulted, and they must be lowercase table names,
     * because lookups lowercase the mapped name first.
     */
    @Override
    public void check(ICheckerContext schemaContext, Map checkTableMap) throws Exception {

        logger.info("开始检测表信息...");
        long start = System.currentTimeMillis();
        ConfigurationWrapper configuration = schemaContext.getConfiguration();
        DatabaseMetadata databaseMetadata = schemaContext.getDatabaseMetadata();
        Dialect dialect = schemaContext.getDialect();

        // These are the fallbacks for tables whose mapping declares no schema or catalog of their
        // own; they feed both the metadata lookup and the generated create SQL.
        String defaultCatalog = configuration.getProperty("hibernate.default_catalog");
        String defaultSchema = configuration.getProperty("hibernate.default_schema");

        // Holds the lowercased names of every checked table; the first pass fills it and the
        // second pass reads it.
        Set<String> configTables =new HashSet<>();

        // This must run before the second pass, otherwise the set is empty and every database
        // table would be reported as unmapped.
        tbNotExistOrNameCheck(schemaContext, configuration, databaseMetadata, dialect, defaultCatalog, defaultSchema, configTables, checkTableMap);

        // 配置中不存在的表(以全量的库表为准)
        tbHbmNotExistCheck(schemaContext, configuration, databaseMetadata, configTables);

        logger.info(new StringBuilder().append("检测表信息完成。耗时：").append(System.currentTimeMillis()-start).append("毫秒").toString());
    }

    /**
     * 表不存在,表名称大小写
     * @param schemaContext
     * @param configuration
     * @param databaseMetadata
     * @param dialect
     * @param defaultCatalog
     * @param defaultSchema
     * @param configTables
     * @param checkTableMap
     */
    private void tbNotExistOrNameCheck(ICheckerContext schemaContext, ConfigurationWrapper configuration, DatabaseMetadata databaseMetadata,
                                      Dialect dialect, String defaultCatalog, String defaultSchema , Set<String> configTables, Map checkTableMap){
        // Only tables inside the context's module scope are returned here.
        Iterator<Table> tbIter = configuration.getCheckTables(schemaContext.getCheckModuleScope());
        while (tbIter.hasNext()) {
            Table table = tbIter.next();
            String tableName = table.getName().toLowerCase();
            // For example, a mapping named "KM_Doc" is checked only if "km_doc" is a key of
            // checkTableMap and the mapping is a physical table.
            if (table.isPhysicalTable() && checkTableMap.containsKey(tableName)) {
                // The lowercase naming check runs only when a database adapter is registered and
                // that adapter asks for it.
                if (HibernateContext.getDataBaseAdapter() != null
                        && HibernateContext.getDataBaseAdapter().isChecksTableAndColumnLowercase()) {
                    tbNameAndColumnNameCheck(schemaContext, configuration, table);
                }
                // The name is recorded before the existence lookup, so even a table missing from
                // the database counts as configured for the second pass.
                configTables.add(table.getName().toLowerCase());
                // A null schema or catalog on the mapping is replaced by the configured default,
                // and the mapping's quoted flag is passed along.
                TableMetadata tableInfo = databaseMetadata.getTableMetadata(
                        table.getName(),
                        table.getSchema() == null ? defaultSchema : table.getSchema(),
                        table.getCatalog() == null ? defaultCatalog : table.getCatalog(), table.isQuoted());
                // A null metadata result means the table was not found, which is reported at ERROR
                // level.
                if (tableInfo == null) {
                    //表不存在
                    logger.info(new StringBuilder().append("表： [").append(table.getName()).append("] 不存在").toString());
                    CheckResult checkResult = new CheckResult();
                    checkResult.setFdModuleName(configuration.getModuleNameByTableName(table.getName()));
                    checkResult.setFdLevelType(LevelType.ERROR);
                    checkResult.setFdTable(table.getName());
                    checkResult.setFdResult(ResourceUtil.getString("modelingDbchecker.tableNotExist", "sys-modeling-base", null, table.getName()));
                    ResultRepair resultRepair = new ResultRepair();
                    // The repair only carries the dialect-specific create statement under the
                    // parameter key "sql"; nothing is executed here.
                    String sql = table.sqlCreateString(dialect, configuration.getMapping(), defaultCatalog, defaultSchema);
                    resultRepair.setParameter("sql", sql);
                    checkResult.setResultRepair(resultRepair);
                    schemaContext.addCheckResult(checkResult);
                }
            }
        }
    }

    /**
     * 表名称大小写
     *
     * @param schemaContext
     * @param configuration
     * @param table
     */
    private void tbNameAndColumnNameCheck(ICheckerContext schemaContext, ConfigurationWrapper configuration, Table table) {
        String tableName = table.getName();
        // A table without a name produces no result.
        if (tableName == null) {
            return;
        }

        // 表名不是小写
        if (!CheckerUtil.isLowerCase(tableName)) {
            logger.info(new StringBuilder().append("表： [").append(tableName).append("] 名称非小写").toString());
            CheckResult checkResult = new CheckResult();
            checkResult.setFdModuleName(configuration.getModuleNameByTableName(tableName));
            checkResult.setFdLevelType(LevelType.INFO);
            checkResult.setFdTable(tableName);
            checkResult.setFdResult(ResourceUtil.getString("modelingDbchecker.tableNameNotLowerCase", "sys-modeling-base", null, tableName));
            ResultRepair resultRepair = new ResultRepair();
            // No repair strategy is set; the only thing attached is a suggestion with an empty
            // second argument.
            resultRepair.setFdResultRepairStrategy(null);
            resultRepair.setFdSuggest(new Suggest(
                    ResourceUtil.getString("modelingDbchecker.tableNameNotLowerCase", "sys-modeling-base", null, tableName), ""));
            checkResult.setResultRepair(resultRepair);
            schemaContext.addCheckResult(checkResult);
        }
    }

    /**
     * 库中存在但配置中不存在的表,仅在全量检测时进行
     *
     * @param schemaContext
     * @param configuration
     * @param databaseMetadata
     * @param configTables
     */
    private void tbHbmNotExistCheck(ICheckerContext schemaContext, ConfigurationWrapper configuration, DatabaseMetadata databaseMetadata,
                                    Set<String> configTables) {
        // A partial scope fills configTables with only part of the mapping, so every other table
        // would wrongly look unmapped; the pass therefore runs only for a full-scope check.
        if(!schemaContext.getCheckModuleScope().isAll()) {
            return;
        }
        Iterator<TableMetadata> tableMetadataIter = databaseMetadata.getTableMetadata();
        boolean isExist = false;

        while(tableMetadataIter.hasNext()){
            // The flag is reset on each iteration, so it simply mirrors configTables.contains for
            // the current table.
            isExist = false;
            // Lowercasing makes the comparison ignore the case the database reports, so "KM_DOC"
            // matches the recorded "km_doc".
            String tableName = tableMetadataIter.next().getName().toLowerCase();
            if(configTables.contains(tableName)){
                isExist = true;
            }

            if(!isExist){
                logger.debug(new StringBuilder().append("表：[").append(tableName).append("] 在配置中不存在").toString());
                CheckResult checkResult = new CheckResult();
                // No repair is attached to this result, only the module, level, table and message.
                checkResult.setFdModuleName(configuration.getModuleNameByTableName(tableName));
                checkResult.setFdLevelType(LevelType.INFO);
                checkResult.setFdTable(tableName);
                checkResult.setFdResult(ResourceUtil.getString("modelingDbchecker.tableConfigNotExist", "sys-modeling-base", null, tableName));
                schemaContext.addCheckResult(checkResult);
            }
        }

    }
}
