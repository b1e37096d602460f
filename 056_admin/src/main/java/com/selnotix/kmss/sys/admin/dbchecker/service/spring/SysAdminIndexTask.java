/*
 * Finds indexes that the Hibernate mappings call for but the live database lacks, then creates
 * them over JDBC. run opens one session through HibernateTemplate, reads database metadata over
 * that session's connection and calls generate to build the script. It runs the script only if
 * SysAdminIndexConfig has not yet recorded a run, and records the run afterwards. generate visits
 * each physical mapped table that exists in the database: columnIndex covers indexes declared in
 * the mapping and fkIndex covers foreign-key columns. A failing statement is logged and skipped,
 * so the statements after it still run.
 */
package com.selnotix.kmss.sys.admin.dbchecker.service.spring;

import com.selnotix.kmss.sys.admin.dbchecker.checker.CheckerHelper;
import com.selnotix.kmss.sys.admin.dbchecker.core.ConfigurationWrapper;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.IndexMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.TableMetadata;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.MySQLDialect;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.Index;
import org.hibernate.mapping.Table;
import org.hibernate.internal.util.collections.ArrayHelper;
import org.hibernate.internal.util.StringHelper;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * 创建缺失的索引
 * 
 */
public class SysAdminIndexTask implements Runnable {

    private static final Log logger = LogFactory.getLog(SysAdminIndexTask.class);

    /**
     * Source of the one session that run opens; its connection carries both the metadata reads and
     * the DDL.
     */
    private final SessionFactory sessionFactory;
    /**
     * Supplies the dialect properties, the default catalog and schema, and the table mappings that
     * generate walks.
     */
    private final Configuration configuration;

    SysAdminIndexTask(final SessionFactory sessionFactory,final Configuration configuration) {
        this.sessionFactory = sessionFactory;
        this.configuration = configuration;
    }

    @Override
    public void run() {
        logger.info("开始创建索引...");
        final long start = System.currentTimeMillis();
        final HibernateTemplate hibernateTemplate = new HibernateTemplate(
                sessionFactory);
        hibernateTemplate.execute(new HibernateCallback<Object>() {
            public Object doInHibernate(Session session)
                    throws HibernateException {
                // Manual flush keeps Hibernate from flushing entity changes during this session;
                // only raw JDBC work happens here.
                session.setHibernateFlushMode(FlushMode.MANUAL);
                // The connection belongs to the session, so it is not closed here.
                Connection con = ((SessionImplementor) session).connection();
                Dialect dialect = Dialect.getDialect(configuration.getProperties());
                DatabaseMetadata metadata;
                try {
                    metadata = new DatabaseMetadata(con, dialect);
                } catch (SQLException e) {
                    // A metadata failure escapes execute unchecked, so no script runs and the flag
                    // is not set.
                    throw new HibernateException(e);
                }
                // 生成创建索引的sql语句
                String[] idxSql = generate(new ConfigurationWrapper(configuration),
                                metadata, dialect);
                try {
                    SysAdminIndexConfig sysAdminIndexConfig = new SysAdminIndexConfig();
                    // The script has already been generated at this point; when the flag is set it
                    // is simply dropped.
                    if(sysAdminIndexConfig.getHasIndex()) {
                        return null;
                    }
                    // 执行创建索引的sql
                    executeSchemaScript(con, idxSql);
                    // executeSchemaStatement swallows per-statement errors, so the flag is still
                    // saved when some indexes failed; only a failure in the connection setup,
                    // statement creation or flag save ends up in the catch below.
                    sysAdminIndexConfig.setHasIndex(true);
                    sysAdminIndexConfig.save();
                }
                catch (Exception e) {
                    // Any exception is only logged, so run still reports its elapsed time.
                    logger.error("更新索引失败！", e);
                }
                return null;
            }
        });
        final long stop = System.currentTimeMillis() - start;
        logger.info("创建索引完成。耗时：" + stop + "毫秒");
    }

    /**
     * 执行创建索引的sql
     * 
     * @param con数据库连接
     * @param sql创建索引的sql语句
     * @throws SQLException
     */
    protected void executeSchemaScript(Connection con, String[] sql)
            throws SQLException {
        // A null or empty script leaves the connection untouched.
        if (sql != null && sql.length > 0) {
            // DDL runs with autocommit on so that each statement commits by itself; the finally
            // block restores autocommit only if it was off before.
            boolean oldAutoCommit = con.getAutoCommit();
            if (!oldAutoCommit) {
                con.setAutoCommit(true);
            }
            try {
                // One Statement is reused for every line and closed even when the loop throws.
                Statement stmt = con.createStatement();
                try {
                    // Statements run in script order: for each table, its column indexes come
                    // before its foreign-key indexes.
                    for (int i = 0; i < sql.length; i++) {
                        executeSchemaStatement(stmt, sql[i]);
                    }
                }
                finally {
                    JdbcUtils.closeStatement(stmt);
                }
            }
            finally {
                if (!oldAutoCommit) {
                    con.setAutoCommit(false);
                }
            }
        }
    }

    /**
     * 执行单条创建索引的sql
     * 
     * @param stmt执行数据库操作的语句
     * @param sql创建索引的sql语句
     * @throws SQLException
     */
    protected void executeSchemaStatement(Statement stmt, String sql)
            throws SQLException {
        logger.debug("执行创建索引: " + sql);
        try {
            stmt.executeUpdate(sql);
        }
        catch (SQLException ex) {
            if (logger.isErrorEnabled()) {
                logger.error("执行创建索引失败: " + sql);
                logger.error(ex.getMessage());
            }
        }
    }

    /**
     * 生成创建索引的sql语句
     * 
     * @param configuration
     * @param databaseMetadata
     * @param dialect
     * @return
     */
    public String[] generate(ConfigurationWrapper configuration,
            DatabaseMetadata databaseMetadata, Dialect dialect) {
        logger.debug("开始生成索引sql...");
        final long start = System.currentTimeMillis();
        List<String> script = new ArrayList<String>(50);
        // These defaults fill in only when a table mapping names no schema or catalog of its own.
        String defaultCatalog = configuration
                .getProperty(Environment.DEFAULT_CATALOG);
        String defaultSchema = configuration
                .getProperty(Environment.DEFAULT_SCHEMA);
        // 对每张表进行遍历
        Iterator<?> tbIter = configuration.getTableMappings();
        while (tbIter.hasNext()) {
            Table table = (Table) tbIter.next();
            // Non-physical mappings have no real table that could hold an index.
            if (!table.isPhysicalTable()) {
                continue;
            }
            TableMetadata tableInfo = databaseMetadata.getTableMetadata(
                    table.getName(),
                    table.getSchema() == null ? defaultSchema : table
                            .getSchema(),
                    table.getCatalog() == null ? defaultCatalog : table
                            .getCatalog(), table.isQuoted());
            // Tables that are missing from the database get no index SQL.
            if (tableInfo == null) {
                continue;
            }
            // 索引的添加
            columnIndex(script, configuration, dialect, defaultCatalog,
                        defaultSchema, table, tableInfo);
            fkIndex(script, configuration, dialect, defaultCatalog,
                    defaultSchema, table, tableInfo);
        }
        logger.debug("生成索引sql完成。耗时：" + (System.currentTimeMillis() - start)
                        + "毫秒");
        // The result may be empty, and executeSchemaScript then does nothing.
        return ArrayHelper.toStringArray(script);
    }

    /**
     * 调用sqlCreateString创建索引
     * 
     * @param script
     * @param configuration
     * @param dialect
     * @param defaultCatalog
     * @param defaultSchema
     * @param table
     * @param tableInfo
     */
    private void columnIndex(List<String> script, ConfigurationWrapper configuration,
            Dialect dialect, String defaultCatalog, String defaultSchema,
            Table table, TableMetadata tableInfo) {
        boolean hasIndex = false;
        // 获取表中配置的索引
        Iterator<?> idxIter = table.getIndexIterator();
        while (idxIter.hasNext()) {
            // The flag is reset for each index, so a match found for one index does not suppress
            // the next.
            hasIndex =false;
            Index index = (Index) idxIter.next();
            List<Column> idxColList = new ArrayList<Column>();
            Iterator<?> idxColIter = index.getColumnIterator();
            while (idxColIter.hasNext()) {
                idxColList.add((Column)idxColIter.next());
            }
            // An index without a name in the mapping is warned about and skipped.
            if (StringHelper.isEmpty(index.getName())) {
                logger.warn("表： [" + table.getName() + "]，字段 [" + CheckerHelper.join(idxColList)
                        + "] 索引配置为空！");
                continue;
            }
            // The mapped name is ignored; the index is looked up and created under this derived
            // "IDX" name.
            String indexName = "IDX"
                    + CheckerHelper.uniqueColumnString(table, index.getColumnIterator(), null);
            // generate already skips tables with null metadata, so this guard always passes when
            // called from there.
            if (tableInfo != null) {
                // 获取表中指定名称的索引
                IndexMetadata meta = tableInfo.getIndexMetadata(indexName);
                // An index that already exists under the derived name counts as created.
                if (meta != null) { // 如果指定的索引存在，校验下个索引
                    continue;
                }
                // 获取表中所有的索引
                Iterator<IndexMetadata> idxMetaIter = tableInfo.getIndexMetadata();
                // An index of any name whose column set matches, as judged by isSameColumn, also
                // counts as present.
                while (idxMetaIter.hasNext()) {
                    IndexMetadata indexMetadata = idxMetaIter.next();
                    //判断字段是否相同
                    if(CheckerHelper.isSameColumn(Arrays.asList(indexMetadata.getColumns()), idxColList)) {
                        logger.debug("表: [" + table.getName() + "]，字段：" + "[" + CheckerHelper.join(Arrays.asList(indexMetadata.getColumns())) + "]"
                                +" 已经存在其他相同字段的索引：[" + indexMetadata.getName() + "]");
                        hasIndex = true;
                        break;
                    }
                }
                if(hasIndex) {
                    continue;
                }
            }
                
            // 判断外键中是否存在索引
            Iterator<?> fkIter = table.getForeignKeyIterator();
            // When a foreign key has the same columns, the index is left to fkIndex, which emits
            // one per foreign key; this keeps one script from creating two indexes on the same
            // columns. Under MySQLDialect fkIndex returns early, so such columns get no index from
            // this class.
            while (fkIter.hasNext()) {
                ForeignKey foreignKey = (ForeignKey) fkIter.next();
                //获取外键中的列
                List<?> fkColList = foreignKey.getColumns();
                if(CheckerHelper.isSameColumn(fkColList, idxColList)) {
                    logger.debug("表: [" + table.getName() + "]，字段：" + "[" + CheckerHelper.join(fkColList) + "]"
                            +" 可能已经存在外键索引");
                    hasIndex = true;
                    break;
                }
            }
            if (!hasIndex) {
                // 如果索引真的没有，创建索引
                logger.debug("表： [" + table.getName() + "]， 字段：["+ CheckerHelper.join(idxColList) + "] 没有建索引，索引名 [" + index.getName() + "] 创建时被替换成 [" + indexName + "]");
                // This renames the Index object inside the shared Configuration, so later readers
                // of the mapping see the derived name.
                index.setName(indexName);
                script
                        .add(index.sqlCreateString(dialect, configuration
                                .getMapping(), defaultCatalog,
                                defaultSchema));
            }
        }
    }

    /**
     * 调用buildSqlCreateIndexString创建索引
     * 
     * @param script
     * @param configuration
     * @param dialect
     * @param defaultCatalog
     * @param defaultSchema
     * @param table
     * @param tableInfo
     */
    private void fkIndex(List<String> script, ConfigurationWrapper configuration,
                    Dialect dialect, String defaultCatalog, String defaultSchema,
                    Table table, TableMetadata tableInfo) {
                // MySQLDialect下不生成外键索引
                if(dialect instanceof MySQLDialect) {
                    // MySQLDialect and its subclasses get no foreign-key indexes from this method
                    // at all.
                    return;
                }
                // 获取表中的所有外键
                Iterator<?> fkIter = table.getForeignKeyIterator();
                // Reset for each foreign key at the top of the loop, so an earlier match does not
                // carry over.
                boolean hasFkIdx = false;
                while (fkIter.hasNext()) {
                    hasFkIdx =false;
                    ForeignKey foreignKey = (ForeignKey) fkIter.next();
                    List<?> columnList = foreignKey.getColumns();
                    if (tableInfo != null) {
                        // 判断指定名称的外键索引是否存在，不存在，需要再判断是否有相同字段的索引存在
                        if (tableInfo.getIndexMetadata("I"+foreignKey.getName()) != null) {
                            // The index name is "I" plus the foreign-key name; for a key named
                            // FK_X that is IFK_X, and if it already exists the key is skipped.
                            continue;
                        }
                        // The metadata iterator is copied to a list before the column comparison.
                        List<IndexMetadata> indexMetadataList = new ArrayList<IndexMetadata>();
                        Iterator<IndexMetadata> idxIter = tableInfo
                                .getIndexMetadata();
                        while(idxIter.hasNext()) {
                            indexMetadataList.add(idxIter.next());
                        }
                        for(IndexMetadata indexMetadata : indexMetadataList) {
                            // Any existing index with the same columns as the foreign key is
                            // enough; its name does not matter.
                            if(CheckerHelper.isSameColumn(Arrays.asList(indexMetadata.getColumns()), columnList)) {
                                logger.debug("表： [" + tableInfo.getName() + "]， 字段： ["+ 
                                        CheckerHelper.join(columnList) + "]，外键 ["+
                                        foreignKey.getName() + "]，已经存在外键索引 ["+indexMetadata.getName()+"]");
                                hasFkIdx = true;
                                break;
                            }
                        }
                    }
                    // The last argument false builds a non-unique index on the foreign-key
                    // columns, named as checked above.
                    if (!hasFkIdx) {
                        // 如果外键索引真的没有或字段无相同索引，使用buildSqlCreateIndexString方法创建索引
                        script.add(Index.buildSqlCreateIndexString(dialect,
                                "I" + foreignKey.getName(), table, foreignKey.getColumnIterator(),
                                false, defaultCatalog, defaultSchema));
                    }
                }
            }

}
