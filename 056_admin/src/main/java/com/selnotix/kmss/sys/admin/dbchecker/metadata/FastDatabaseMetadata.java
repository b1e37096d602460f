/*
 * Caches database metadata for one catalog and schema at a time, loading everything in bulk the
 * first time a catalog+schema key is asked for instead of querying table by table. The first load
 * runs in a fixed order. All columns come from one getColumns call, then unique-constraint names
 * from a configurable SQL query, then all tables from getTables. Each table's primary key, foreign
 * keys and indexes are then queried and linked to the cached column objects. Every cache is a
 * nested map keyed first by the catalog+schema key and then by the lower-case table name, and is
 * written under the instance monitor. Progress counters in DatabaseMetadataFactory are updated as
 * the load moves through its phases.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.dialect.Dialect;
import org.hibernate.exception.JDBCExceptionHelper;
import org.hibernate.util.StringHelper;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.util.StringUtils;

/**
 * <p>
 * 该类是DatabaseMetadata类的一个cache实现：按catalog、schema一次性批量加载所有表、列、主键、外键、索引以及唯一键约束信息，
 * 避免逐表查询数据库元数据。
 * </p>
 * 
 * <pre>
 *      存在的问题：<br/>
 *       内存消耗与数据库表的数量成正比，由于存放了所有表的完整信息，所以消耗的内存较大。<br/>
 * 
 *      特殊说明
 *       为了系统的一致性：将表名和字段名在载入时均统一转换成了小写字母
 * </pre>
 */
public class FastDatabaseMetadata extends DatabaseMetadata {

    /**
     * 日志打印
     */
    private static final Log logger = LogFactory.getLog(FastDatabaseMetadata.class);

    /**
     *  连接字符串 
     */
    protected static final String SCHEMA_CATALOG_KEY_SEP = ".";

    /**
     * 用于统计已经加载过的的catalog，schema 连接字符串的map
     */
    protected final Map<String, Boolean> loadedSchemaCatalogMap = new ConcurrentHashMap<String, Boolean>(1);

    /**
     * 保存所有的表、字段的MAP，该MAP的结构是第1层以catalog+schema为key，
     * 若catalog，schema均为空，则为"."。第2层以table名称为key，第3层以字段名称为key。
     */
    protected Map<String, Map<String, Map<String, ColumnMetadata>>> loadedSchemaCatalogTableColumnsMap = new HashMap<String, Map<String, Map<String, ColumnMetadata>>>(1);

    /**
     * 保存所有的表的外键信息的MAP，该MAP的结构是第1层以catalog+schema为key，
     * 若catalog，schema均为空，则为"."。第2层以table名称为key。 第3 层以外键名称为
     * key。避免重复加载不存在的fk
     */
    protected Map<String, Map<String, Map<String, ForeignKeyMetadata>>> loadedSchemaCatalogTableForeignKeysMap = new HashMap<String, Map<String, Map<String, ForeignKeyMetadata>>>(1);

    /**
     * 保存所有的表的索引信息的MAP，该MAP的结构是第1层以catalog+schema为key，
     * 若catalog，schema均为空，则为"."。第2层以table名称为key。 第3 层以索引名称为
     * key
     */
    protected Map<String, Map<String, Map<String, IndexMetadata>>> loadedSchemaCatalogTableIndexesMap = new HashMap<String, Map<String, Map<String, IndexMetadata>>>(1);

    /**
     * 保存表主键信息的MAP，该MAP的结构是第1层以catalog+schema为key，
     * 若catalog，schema均为空，则为"."。第2层以table名称为key。
     */
    protected Map<String, Map<String, PrimaryKeyMetadata>> loadedSchemaCatalogTablePrimaryKeysMap = new HashMap<String, Map<String, PrimaryKeyMetadata>>(1);

    /**
     * 保存所有表的MAP，该MAP的结构是第1层以catalog+schema为key，
     * 若catalog，schema均为空，则为"."。第2层以table名称为key。
     */
    protected Map<String, Map<String, TableMetadata>> loadedSchemaCatalogTableMap = new HashMap<String, Map<String, TableMetadata>>(1);

    /**
     * 各schema catalog 已经查询到的唯一键约束，元素为"小写表名.小写键名"；
     * 若是普通的非唯一键索引，则该map中不存在
     */
    protected Map<String, Set<String>> loadedSchemaCatalogUniqueConstraintKeyMap = new HashMap<String, Set<String>>();

    /**
     *  是否只加载当前catalog+schema下的表，为true时过滤掉其他catalog+schema的表
     */
    protected boolean isfilterTableSchema = false;

    /**
     * 保存数据库连接，用于查询唯一键约束
     */
    protected Connection connection;

    /**
     * 声明初始化唯一键查询sql
     */
    private String getUniqueKeyConstraintSql = null;

    /**
     * Delegates with extras on, no schema or catalog, unquoted identifiers and schema filtering
     * off, so every cache entry goes under the "." key.
     */
    public FastDatabaseMetadata(Connection connection, Dialect dialect) throws SQLException {
        this(connection, dialect, true, null, null, false);
    }

    /**
     * Same as the six-argument form with extras on and schema filtering left at its default false.
     */
    public FastDatabaseMetadata(Connection connection, Dialect dialect, String schema, String catalog, boolean isQuoted) throws SQLException {
        this(connection, dialect, true, schema, catalog, isQuoted);
    }

    public FastDatabaseMetadata(Connection connection, Dialect dialect, boolean extras, String schema, String catalog, boolean isQuoted) throws SQLException {
        super(connection, dialect, extras, schema, catalog, isQuoted);
        // Set after super returns, so it holds from the end of construction onward; the filter
        // flag stays false in this constructor.
        supportBatchFastModel = true;
        if ((null != dialect && isFilterTableSchema() && logger.isDebugEnabled())) {
            logger.debug(new StringBuilder("isFilterTableSchema database Dialect is").append(dialect.getClass().getName()).toString());
        }
        // Kept only so loadAllUniqueConstraintKeys can prepare its own SQL; the DatabaseMetaData
        // object used by the other loaders comes from the superclass.
        this.connection = connection;
    }

    /**
     * 
     *@param connection
     *@param dialect
     *@param extras
     *@param schema
     *@param catalog
     *@param isQuoted
     *@param isfilterTableSchema  是否只加载当前catalog+schema下的表
     *@throws SQLException
     */
    public FastDatabaseMetadata(Connection connection, Dialect dialect, boolean extras, String schema, String catalog, boolean isQuoted, boolean isfilterTableSchema) throws SQLException {
        super(connection, dialect, extras, schema, catalog, isQuoted);
        // Assigned after super returns, so any work the super constructor does still sees the
        // default false for this flag.
        this.isfilterTableSchema = isfilterTableSchema;
        supportBatchFastModel = true;
        if ((null != dialect && isfilterTableSchema)) {
            logger.info(new StringBuilder("isFilterTableSchema database Dialect is").append(dialect.getClass().getName()).toString());
        }
        // Same connection as handed to super; used later for the unique-key query.
        this.connection = connection;
    }

    /**
     *      重写获取表信息的过程，通过table cache集合，该集合以schema+catalog为key，第2级别中以表名为key，因为schema catalog可能为空
     * @param name
     * @param schema
     * @param catalog
     * @param isQuoted
     */
    @Override
    public TableMetadata getTableMetadata(String name, String schema, String catalog, boolean isQuoted) throws HibernateException {
        //检查并加载数据
        loadSchemaCatalogMetadataIfNeed(schema, catalog, isQuoted);
        // Computed with the same rules as during loading, so the lookup lands on the map the load
        // just filled; a call whose schema and catalog differ from the constructor's gets its own
        // key and its own bulk load.
        String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
        // The table maps are plain HashMaps filled under this same monitor, so reading them
        // outside it could see a half-built map.
        synchronized (this) {
            Map<String, TableMetadata> tableMap = loadedSchemaCatalogTableMap.get(schemaCatalogKey);
            if (tableMap != null && name != null) {
                // Names are stored lower case, so "SYS_ORG_PERSON" and "sys_org_person" find the
                // same entry; a null name, an unknown table or a key with no table map all give
                // null.
                return tableMap.get(name.toLowerCase());
            }
        }
        return null;
    }

    /**
     *    重写方法，初始化时批量加载当前schema catalog的数据
     */
    @Override
    protected void initTables() throws SQLException {
        // Uses the schema, catalog and quoting held by the superclass, so the default key is
        // filled when tables are initialized rather than on the first lookup.
        loadSchemaCatalogMetadataIfNeed(schema, catalog, isQuoted);
    }

    @Override
    public String toString() {
        // Lists only the identifiers in the superclass tables map and its sequences, not the
        // per-key caches of this class.
        return new StringBuilder("FastDatabaseMetadata").append(this.tables.keySet().toString()).append(this.sequences.toString()).toString();
    }

    /**
     * Read by both bulk loaders on every row, so its value when a key is first loaded decides what
     * gets cached.
     */
    protected boolean isFilterTableSchema() {
        return this.isfilterTableSchema;
    }

    /**
     * 加载schema catalog中的数据。此处应该有考虑并发的问题。
     * 为避免在DatabaseMetadataFactory中同步操作， 且均在该类中进行操作的地方进行同步操作
     * @param schema
     * @param catalog
     * @param isQuoted void
     */
    private void loadSchemaCatalogMetadataIfNeed(String schema, String catalog, boolean isQuoted) {
        String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
        // The first check is a lock-free read of the ConcurrentHashMap; the second, inside the
        // lock, stops a second waiting thread from loading the same key again.
        if (!loadedSchemaCatalogMap.containsKey(schemaCatalogKey)) {
            synchronized (this) {
                if (!loadedSchemaCatalogMap.containsKey(schemaCatalogKey)) {
                    // Order matters: columns must exist first because loadAllTables gives each new
                    // table its column map, and the key and index steps link to those column
                    // objects; unique-constraint names must be loaded before getTableIndexes asks
                    // isUniqueKeyConstraint. During the column phase progress reads 0 of 1.
                    DatabaseMetadataFactory.checkAllCount = 1;
                    DatabaseMetadataFactory.checkCurrentCount = 0;
                    //需要加载该schema catalog下的数据
                    loadAllTableColumns(schema, catalog, isQuoted);
                    //执行数据加载。
                    loadAllUniqueConstraintKeys(schema, catalog, isQuoted);
                    // The column phase counts as the one finished step before the total switches
                    // to the table count.
                    DatabaseMetadataFactory.checkCurrentCount = 1;
                    int tableSize = 0;
                    Map<String, Map<String, ColumnMetadata>> schemaCatalogMap = loadedSchemaCatalogTableColumnsMap.get(schemaCatalogKey);
                    if (schemaCatalogMap != null) {
                        tableSize = schemaCatalogMap.size();
                    }
                    // The total becomes the number of tables that have columns; with 250 such
                    // tables it reads 250, and loadAllTables then advances the current count from
                    // 1 to 250 as it enriches each table.
                    DatabaseMetadataFactory.checkAllCount = tableSize;
                    //加载所有的表信息
                    loadAllTables(schema, catalog, isQuoted);
                    DatabaseMetadataFactory.checkCurrentCount = tableSize;
                    // Marked only after every phase; if loadAllTableColumns throws, the key stays
                    // unmarked and the next call retries, reusing whatever maps were already
                    // created.
                    loadedSchemaCatalogMap.put(schemaCatalogKey, Boolean.TRUE);
                }
            }
        }
    }

    /**
     * 获取该catalog , schema下所有的表的明细，并设置表的主键、外键和索引
     * @param schema
     * @param catalog
     * @param isQuoted void
     */
    protected void loadAllTables(String schema, String catalog, boolean isQuoted) {
        long start = System.currentTimeMillis();
        String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
        ResultSet rs = null;
        int tableSize = 0;
        int filteredTableSize = 0;
        int itemSize = 0;
        // An existing map is reused, so tables found by an earlier load of the same key remain and
        // only new names are added.
        Map<String, TableMetadata> tableMap = loadedSchemaCatalogTableMap.get(schemaCatalogKey);
        if (tableMap == null) {
            tableMap = new HashMap<String, TableMetadata>();
            this.loadedSchemaCatalogTableMap.put(schemaCatalogKey, tableMap);
        }
        List<String> filteredCatalogSchemaList = null;
        String filterCatalogSchemaName = null;
        // The filter value is lower-case catalog followed directly by lower-case schema, with no
        // separator, matched against the same string built from each row.
        if (isFilterTableSchema()) {
            filteredCatalogSchemaList = new ArrayList<String>();
            filterCatalogSchemaName = new StringBuilder(StringUtil.getString(catalog).toLowerCase()).append(StringUtil.getString(schema).toLowerCase()).toString();
        }
        try {
            // The catalog and schema are case-folded the same way the database stores identifiers;
            // for example, with unquoted names on a database that stores upper case, "kmss" is
            // passed as "KMSS". The null table pattern asks for every table of the types in TYPES.
            if (isQuoted && meta.storesMixedCaseQuotedIdentifiers()) {
                rs = meta.getTables(catalog, schema, null, TYPES);
            } else if ((isQuoted && meta.storesUpperCaseQuotedIdentifiers()) || (!isQuoted && meta.storesUpperCaseIdentifiers())) {
                rs = meta.getTables(StringHelper.toUpperCase(catalog), StringHelper.toUpperCase(schema), null, TYPES);
            } else if ((isQuoted && meta.storesLowerCaseQuotedIdentifiers()) || (!isQuoted && meta.storesLowerCaseIdentifiers())) {
                rs = meta.getTables(StringHelper.toLowerCase(catalog), StringHelper.toLowerCase(schema), null, TYPES);
            } else {
                rs = meta.getTables(catalog, schema, null, TYPES);
            }
            // When the superclass returns a set, only tables in it are cached; names are compared
            // in lower case, so set entries must be lower case to match.
            Set<String> tablesOfChecked = getTablesOfChecked();
            while (rs.next()) {
                //将表名称，schema,catalog均转换为小写，快速扫描会指定小写的表名。
                String tableName = rs.getString("TABLE_NAME");
                String tableSchema = rs.getString("TABLE_SCHEM");
                String tableCatalog = rs.getString("TABLE_CAT");
                if (isFilterTableSchema()) {
                    //如果设置了只检查特定catalog schema，则只获取该catalog schema的表信息。
                    if ((tableSchema != null || tableCatalog != null)) {//有一个不为空则才进行过滤
                        // Rows where both TABLE_CAT and TABLE_SCHEM are null skip this check and
                        // are always kept; for example, catalog "Db1" and schema "DBO" give
                        // "db1dbo", and only rows with that value pass.
                        String tableCatalogSchemaName = new StringBuilder(StringUtil.getString(tableCatalog).toLowerCase()).append(StringUtil.getString(tableSchema).toLowerCase()).toString();
                        if (!tableCatalogSchemaName.equals(filterCatalogSchemaName)) {
                            // Each skipped catalog+schema value is recorded once, for the debug
                            // summary only.
                            filteredTableSize++;
                            if (!filteredCatalogSchemaList.contains(tableCatalogSchemaName)) {
                                filteredCatalogSchemaList.add(tableCatalogSchemaName);
                            }
                            continue;//过滤掉该表
                        }
                    }
                }
                if (tableName != null) {
                    tableName = tableName.toLowerCase();
                    // itemSize counts rows that passed the schema filter, including those the
                    // module set below then skips.
                    itemSize++;
                    /*
                     * 按模块连库检测时只检测模块部分表，不在检测范围内的表跳过
                     */
                    if (null != tablesOfChecked && !tablesOfChecked.contains(tableName)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(new StringBuilder("loadAllTables时， 表").append(tableName).append("不在选择范围当中，跳过").toString());
                        }
                        continue;
                    }
                    // An already cached table is not rebuilt, so a second load for the key leaves
                    // earlier TableMetadata objects untouched.
                    TableMetadata table = tableMap.get(tableName);
                    if (table == null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(new StringBuilder("found table schema=").append(schema).append("catalog=").append(catalog).append(" detail =").append(rs.getString("TABLE_CAT")).append(",").append(rs.getString("TABLE_SCHEM")).append(",")
                                    .append(rs.getString("TABLE_NAME")).append(",").append(rs.getString("TABLE_TYPE")).append(",").append(rs.getString("REMARKS")).toString());
                        }
                        //将该表的列信息设置到表中
                        TableMetadata metadata = new TableMetadata(rs, getLoadedTableColumns(schemaCatalogKey, tableName));
                        // The column map may be null when loadAllTableColumns cached nothing for
                        // this table, for example when it was filtered out there.
                        tableMap.put(tableName, metadata);
                        Object identifier = identifier(catalog, schema, tableName);
                        // Registers the table in the superclass map as well, under an identifier
                        // built from the requested catalog and schema rather than the row's own
                        // values.
                        tables.put(identifier, metadata);
                        tableSize++;
                    }
                }
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            // Error code 1424 is only logged as the warning shown, so tables read before the
            // failure stay cached and loading continues with keys and indexes; any other
            // SQLException is converted and thrown, leaving the key unmarked.
            if (e.getErrorCode() == 1424) {
                logger.warn("表不存在: 可能回收站已满", e);
            } else {
                throw JDBCExceptionHelper.convert(sqlExceptionConverter, e, "could not get all table metadata: ");
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        // Reused so the later count and debug summary report how many tables were enriched rather
        // than how many were newly created.
        tableSize = 0;
        if (!tableMap.isEmpty()) {
            // Covers every table in the map, including those from earlier loads; the per-table
            // caches return stored results for tables already processed, but a table with no
            // primary key is queried again.
            Iterator<TableMetadata> itr = tableMap.values().iterator();
            while (itr.hasNext()) {
                TableMetadata table = itr.next();
                if (table != null) {
                    //设置主键
                    table.setPrimaryKey(getTablePrimaryKey(schema, catalog, isQuoted, table));
                    //设置外键
                    table.addForeignKeys(getTableForeignKeys(schema, catalog, isQuoted, table));
                    //设置索引
                    table.addIndexes(getTableIndexes(schema, catalog, isQuoted, table));
                    // Progress is written after each table, so a polling caller sees the count
                    // climb toward the total set in loadSchemaCatalogMetadataIfNeed.
                    tableSize++;
                    //更新检查进度
                    DatabaseMetadataFactory.checkCurrentCount = tableSize;
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("加载指定schema catalog中所有表信息。耗时：").append((System.currentTimeMillis() - start)).append("毫秒 schema catalog = ").append(schema).append(", ").append(catalog).append(", 表数目:").append(tableSize).append(" 忽略表数目=").append(filteredTableSize)
                    .append(", 详细数目：").append(itemSize).append("  已过滤catalog schema 列表：").append(isFilterTableSchema() ? StringUtils.collectionToDelimitedString(filteredCatalogSchemaList, ",") : "").toString());
        }
    }

    /**
     * 获取指定catalog , schema中所有表的全部相关的列信息，避免了分批load问题，但可能加载过多无用的信息
     * @param schema
     * @param catalog
     * @param isQuoted void
     */
    protected void loadAllTableColumns(String schema, String catalog, boolean isQuoted) {
        long start = System.currentTimeMillis();
        String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
        ResultSet rs = null;
        int tableSize = 0;
        int itemSize = 0;
        int filteredColumnSize = 0;
        // Created on first use and reused afterwards, so columns from a repeated load are merged
        // into the same per-table maps.
        Map<String, Map<String, ColumnMetadata>> schemaCatalogMap = loadedSchemaCatalogTableColumnsMap.get(schemaCatalogKey);
        if (schemaCatalogMap == null) {
            schemaCatalogMap = new HashMap<String, Map<String, ColumnMetadata>>();
            loadedSchemaCatalogTableColumnsMap.put(schemaCatalogKey, schemaCatalogMap);
        }
        List<String> filteredCatalogSchemaList = null;
        String filterCatalogSchemaName = null;
        if (isFilterTableSchema()) {
            filteredCatalogSchemaList = new ArrayList<String>();
            filterCatalogSchemaName = new StringBuilder(StringUtil.getString(catalog).toLowerCase()).append(StringUtil.getString(schema).toLowerCase()).toString();
        }
        try {
            // As in loadAllTables, the catalog and schema are case-folded to match how the
            // database stores identifiers. Null name patterns return every column.
            if (isQuoted && meta.storesMixedCaseQuotedIdentifiers()) {
                rs = meta.getColumns(catalog, schema, null, null);
            } else if ((isQuoted && meta.storesUpperCaseQuotedIdentifiers()) || (!isQuoted && meta.storesUpperCaseIdentifiers())) {
                rs = meta.getColumns(StringHelper.toUpperCase(catalog), StringHelper.toUpperCase(schema), null, null);
            } else if ((isQuoted && meta.storesLowerCaseQuotedIdentifiers()) || (!isQuoted && meta.storesLowerCaseIdentifiers())) {
                rs = meta.getColumns(StringHelper.toLowerCase(catalog), StringHelper.toLowerCase(schema), null, null);
            } else {
                rs = meta.getColumns(catalog, schema, null, null);
            }
            Set<String> tablesOfChecked = getTablesOfChecked();
            while (rs.next()) {
                // Unlike in loadAllTables, every returned row is counted here, including rows the
                // schema filter drops.
                itemSize++;
                String tableName = rs.getString("TABLE_NAME");
                String tableSchema = rs.getString("TABLE_SCHEM");
                String tableCatalog = rs.getString("TABLE_CAT");
                if (isFilterTableSchema()) {
                    //如果设置了只检查特定catalog schema，则只获取该catalog schema的表信息。
                    if ((tableSchema != null || tableCatalog != null)) {//有一个不为空则才进行过滤
                        // Same filter rule as loadAllTables: rows with both catalog and schema
                        // null are kept, and the rest must match the lower-case catalog+schema
                        // string exactly.
                        String tableCatalogSchemaName = new StringBuilder(StringUtil.getString(tableCatalog).toLowerCase()).append(StringUtil.getString(tableSchema).toLowerCase()).toString();
                        if (!tableCatalogSchemaName.equals(filterCatalogSchemaName)) {
                            filteredColumnSize++;
                            if (!filteredCatalogSchemaList.contains(tableCatalogSchemaName)) {
                                filteredCatalogSchemaList.add(tableCatalogSchemaName);
                            }
                            continue;//过滤掉
                        }
                    }
                }
                if (tableName != null) {
                    tableName = tableName.toLowerCase();
                    /*
                     * 按模块连库检测时只检测模块部分表，不在检测范围内的表跳过
                     */
                    if (null != tablesOfChecked && !tablesOfChecked.contains(tableName)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(new StringBuilder("loadAllTableColumns时，表").append(tableName).append("不在选择模块范围内，跳过").toString());
                        }
                        continue;
                    }
                    Map<String, ColumnMetadata> tableMap = schemaCatalogMap.get(tableName);
                    if (tableMap == null) {
                        tableMap = new HashMap<String, ColumnMetadata>(8);
                        schemaCatalogMap.put(tableName, tableMap);
                        // tableSize counts distinct tables, only when the first column of a table
                        // creates its map.
                        tableSize++;
                    }
                    ColumnMetadata metadata = new ColumnMetadata(rs);
                    // Keys are lower case, so two columns whose names differ only by case collapse
                    // into one entry and the later row wins.
                    tableMap.put(metadata.getName().toLowerCase(), metadata);
                }
            }
        } catch (SQLException e) {
            // Errors are logged and thrown, so the schema catalog key is not marked as loaded.
            logger.error(e.getMessage(), e);
            throw JDBCExceptionHelper.convert(sqlExceptionConverter, e, "could not get all column metadata: ");
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("加载指定schema catalog中所有表相关的列信息。耗时：").append((System.currentTimeMillis() - start)).append("毫秒 schema catalog = ").append(schema).append(", ").append(catalog).append(", 表数目:").append(tableSize).append(", 详细数目：").append(itemSize)
                    .append(", 忽略详细数目：").append(filteredColumnSize).append("  已过滤catalog schema 列表：").append(isFilterTableSchema() ? StringUtils.collectionToDelimitedString(filteredCatalogSchemaList, ",") : "").toString());
        }
    }

    /**
     *      获取表的主键信息，结果按表名缓存
     * @param schema
     * @param catalog
     * @param isQuoted
     * @param table
     * @return PrimaryKeyMetadata
     */
    protected PrimaryKeyMetadata getTablePrimaryKey(String schema, String catalog, boolean isQuoted, TableMetadata table) {
        long start = System.currentTimeMillis();
        String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
        ResultSet rs = null;
        int itemSize = 0;
        Map<String, PrimaryKeyMetadata> primaryKeysMap = loadedSchemaCatalogTablePrimaryKeysMap.get(schemaCatalogKey);
        if (primaryKeysMap == null) {
            primaryKeysMap = new HashMap<String, PrimaryKeyMetadata>();
            loadedSchemaCatalogTablePrimaryKeysMap.put(schemaCatalogKey, primaryKeysMap);
        }
        String lowerCaseTableName = table.getName().toLowerCase();
        // A hit returns the cached key without a query; since nothing is stored for a table with
        // no primary key, such a table is queried again on each call.
        PrimaryKeyMetadata primaryKey = primaryKeysMap.get(lowerCaseTableName);
        if (primaryKey != null) {
            return primaryKey;
        }
        try {
            // Queries one table with the catalog and schema exactly as given, without the case
            // folding used by the bulk loaders.
            rs = meta.getPrimaryKeys(catalog, schema, table.getName());
            while (rs.next()) {
                String pkName = rs.getString("PK_NAME");
                String tempTableName = rs.getString("TABLE_NAME");
                // Rows missing either the key name or the table name are logged as errors and add
                // nothing, so a table whose every row lacks PK_NAME ends with a null key.
                if (pkName != null && tempTableName != null) {
                    itemSize++;
                    // The first usable row creates and caches the key; each later row of a
                    // composite key only adds its column to the same object.
                    if (primaryKey == null) {
                        primaryKey = new PrimaryKeyMetadata(rs);
                        primaryKeysMap.put(lowerCaseTableName, primaryKey);
                    }
                    // 构建主键
                    String pkColumnName = rs.getString("COLUMN_NAME");
                    if (pkColumnName != null) {
                        // Looks up the column object cached by loadAllTableColumns, so the key and
                        // the column point at each other.
                        ColumnMetadata pkColumn = getLoadedTableColumn(schemaCatalogKey, lowerCaseTableName, pkColumnName.toLowerCase());
                        if (pkColumn != null) {
                            // 将该列引用的主键信息放进去
                            pkColumn.setReferPrimaryKey(primaryKey);
                            if (logger.isDebugEnabled()) {
                                logger.debug(new StringBuilder("发现主键 schema catalog schema catalog = ").append(schema).append(", ").append(catalog).append(", ").append(table.getName()).append(", PKs=").append(pkName).append(", TableName=").append(tempTableName)
                                        .append(" primaryKey=").append(primaryKey.getName()).append(rs.getString("TABLE_CAT")).append(" , ").append(rs.getString("TABLE_SCHEM")).toString());
                            }
                        }
                        primaryKey.addColumn(pkColumn);
                    }
                } else {
                    logger.error(new StringBuilder("加载指定schema catalog中表相关的主键信息遇到空。耗时：").append((System.currentTimeMillis() - start)).append("毫秒 schema catalog = ").append(schema).append(", ").append(catalog).append(", ").append(table.getName()).append(", PKs=").append(pkName).append(", TableName=").append(tempTableName).toString());
                }
            }
        } catch (SQLException e) {
            // The failure is logged and not rethrown; the method returns whatever was built so
            // far, possibly null, and a partly built key stays cached.
            logger.error(e.getMessage(), e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("加载指定schema catalog中表相关的主键信息。耗时：").append((System.currentTimeMillis() - start)).append("毫秒 schema catalog = ").append(schema).append(", ").append(catalog).append(", ").append(table.getName()).append(", 详细数目：").append(itemSize).toString());
        }
        return primaryKey;
    }

    /**
     *    获取表的外键信息，结果按表名缓存，key为小写外键名
     * @param schema
     * @param catalog
     * @param isQuoted
     * @param table
     * @return Map<String,ForeignKeyMetadata>
     */
    protected Map<String, ForeignKeyMetadata> getTableForeignKeys(String schema, String catalog, boolean isQuoted, TableMetadata table) {
        long start = System.currentTimeMillis();
        String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
        ResultSet rs = null;
        int itemSize = 0;
        Map<String, Map<String, ForeignKeyMetadata>> schemaCatalogMap = loadedSchemaCatalogTableForeignKeysMap.get(schemaCatalogKey);
        if (schemaCatalogMap == null) {
            schemaCatalogMap = new HashMap<String, Map<String, ForeignKeyMetadata>>();
            loadedSchemaCatalogTableForeignKeysMap.put(schemaCatalogKey, schemaCatalogMap);
        }
        String lowerCaseTableName = table.getName().toLowerCase();
        // A cached map, even an empty one, is returned at once, so a table is only queried once
        // per key after the map is stored.
        Map<String, ForeignKeyMetadata> tableMap = schemaCatalogMap.get(lowerCaseTableName);
        if (tableMap != null) {
            return tableMap;
        }
        try {
            // The map is cached only after getImportedKeys returns; if that call throws, tableMap
            // stays null, null is returned and the next call queries again.
            rs = meta.getImportedKeys(catalog, schema, table.getName());
            tableMap = new HashMap<String, ForeignKeyMetadata>();
            schemaCatalogMap.put(lowerCaseTableName, tableMap);
            while (rs.next()) {
                String fkName = rs.getString("FK_NAME");
                if (fkName != null) {
                    // 复合外键会按键名出现多行，同名外键合并到同一个对象中
                    fkName = fkName.toLowerCase();
                    itemSize++;
                    // A composite foreign key returns one row per column under the same name, so
                    // the lower-case name merges them into one object; for a two-column key, the
                    // first row creates it and both rows add their columns.
                    ForeignKeyMetadata metadata = tableMap.get(fkName);
                    if (metadata == null) {
                        metadata = new ForeignKeyMetadata(rs);
                        tableMap.put(fkName, metadata);
                    }
                    // 将该外键对应的列的信息在列中标注出来
                    String fkColumnName = rs.getString("FKCOLUMN_NAME");
                    String pkColumnName = rs.getString("PKCOLUMN_NAME");
                    if (fkColumnName != null && pkColumnName != null) {
                        // The foreign-key column is looked up in the table named by the first row
                        // of this key, in the current key's cache.
                        ColumnMetadata fkColumn = getLoadedTableColumn(schemaCatalogKey, metadata.getTableName().toLowerCase(), fkColumnName.toLowerCase());
                        if (fkColumn != null) {
                            fkColumn.addReferForeignKeys(metadata);
                            metadata.addColumn(fkColumn);
                        }
                        // The referenced table is also looked up under the current catalog+schema
                        // key; if it belongs to another schema or was filtered out during column
                        // loading, no column is found and the link is skipped.
                        ColumnMetadata pkColumn = getLoadedTableColumn(schemaCatalogKey, metadata.getPkTableName().toLowerCase(), pkColumnName.toLowerCase());
                        if (pkColumn != null) {
                            // 添加该列是该外键的主键引用的列
                            pkColumn.addReferPrimaryKeyForeignKeys(metadata);
                            metadata.addPkColumn(pkColumn);
                        }
                    } else {
                        // Rows without both column names keep the ForeignKeyMetadata object but
                        // add no column links.
                        logger.error(new StringBuilder("加载指定schema catalog中表相关的外键信息遇到空。耗时：").append((System.currentTimeMillis() - start)).append("毫秒 schema catalog = ").append(schema).append(", ").append(catalog).append(", ").append(table.getName()).append(", fkColumnName=")
                                .append(fkColumnName).append(", pkColumnName=").append(pkColumnName).append(", fkName=").append(fkName).toString());
                    }
                }
            }
        } catch (SQLException e) {
            // The failure is logged only; the map already cached keeps the keys read so far and is
            // never reloaded.
            logger.error(e.getMessage(), e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("获取指定schema catalog中表相关的外键信息。耗时：").append((System.currentTimeMillis() - start)).append("毫秒 schema catalog = ").append(schema).append(", ").append(catalog).append(", ").append(table.getName()).append(", 详细数目：").append(itemSize).toString());
        }
        return tableMap;
    }

    /**
     *          获取表的索引信息（不含统计信息行），结果按表名缓存，key为小写索引名
     * @param schema
     * @param catalog
     * @param isQuoted
     * @param table
     * @return Map<String,IndexMetadata>
     */
    protected Map<String, IndexMetadata> getTableIndexes(String schema, String catalog, boolean isQuoted, TableMetadata table) {
        long start = System.currentTimeMillis();
        String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
        ResultSet rs = null;
        int itemSize = 0;
        Map<String, Map<String, IndexMetadata>> schemaCatalogMap = loadedSchemaCatalogTableIndexesMap.get(schemaCatalogKey);
        if (schemaCatalogMap == null) {
            schemaCatalogMap = new HashMap<String, Map<String, IndexMetadata>>();
            loadedSchemaCatalogTableIndexesMap.put(schemaCatalogKey, schemaCatalogMap);
        }
        String lowerCaseTableName = table.getName().toLowerCase();
        Map<String, IndexMetadata> tableMap = schemaCatalogMap.get(lowerCaseTableName);
        if (tableMap != null) {
            return tableMap;
        }
        // Cached before the query, so a failed query leaves an empty or partial map that later
        // calls return without retrying.
        tableMap = new HashMap<String, IndexMetadata>();
        schemaCatalogMap.put(lowerCaseTableName, tableMap);
        try {
            // unique=false asks for all indexes, not only unique ones; approximate=true lets the
            // driver return values that may not be exact.
            rs = meta.getIndexInfo(catalog, schema, table.getName(), false, true);
            while (rs.next()) {
                // Rows of type tableIndexStatistic describe table statistics rather than an index,
                // so they are skipped before reading names.
                if (rs.getShort("TYPE") == DatabaseMetaData.tableIndexStatistic) {
                    continue;
                }
                String indexName = rs.getString("INDEX_NAME");
                String tableName = rs.getString("TABLE_NAME");
                if (indexName != null && tableName != null) {
                    // 复合索引会按索引名出现多行，同名索引合并到同一个对象中
                    indexName = indexName.toLowerCase();
                    itemSize++;
                    IndexMetadata metadata = tableMap.get(indexName);
                    if (metadata == null) {
                        // Whether the index is a unique-key constraint is decided once, from the
                        // first row, using the set filled by loadAllUniqueConstraintKeys.
                        metadata = new IndexMetadata(rs, isUniqueKeyConstraint(schemaCatalogKey, tableName, indexName));
                        tableMap.put(indexName, metadata);
                    }
                    // 将该索引对应的列的信息在列中标注出来
                    String indexColumnName = rs.getString("COLUMN_NAME");
                    if (indexColumnName != null) {
                        // The column is looked up under the table being processed, not under the
                        // row's TABLE_NAME.
                        ColumnMetadata indexColumn = getLoadedTableColumn(schemaCatalogKey, lowerCaseTableName, indexColumnName.toLowerCase());
                        if (indexColumn != null) {
                            indexColumn.addReferIndexes(metadata);
                        }
                        metadata.addColumn(indexColumn);
                        if (logger.isDebugEnabled()) {
                            logger.debug(new StringBuilder("获取指定schema catalog中表相关的索引信息。schema catalog = ").append(schema).append(", ").append(catalog).append(", ").append(table.getName()).append(", ").append(metadata.getName()).toString());
                        }
                    }
                }
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("获取指定schema catalog中表相关的索引信息。耗时：").append((System.currentTimeMillis() - start)).append("毫秒 schema catalog = ").append(schema).append(", ").append(catalog).append(", ").append(table.getName()).append(", 详细数目：").append(itemSize).toString());
        }
        return tableMap;
    }

    /**
     * 获取表的列的MAP，该MAP是key为列小写名称，value为列Metadata
     * @param schemaCatalogKey
     * @param tableName
     * @return Map<String,ColumnMetadata>
     */
    protected Map<String, ColumnMetadata> getLoadedTableColumns(String schemaCatalogKey, String tableName) {
        // Any null argument, or a key or table that was never loaded, gives null; tableName must
        // already be lower case because the map keys are.
        if (schemaCatalogKey == null || tableName == null) {
            return null;
        }
        Map<String, Map<String, ColumnMetadata>> schemaCatalogMap = this.loadedSchemaCatalogTableColumnsMap.get(schemaCatalogKey);
        if (schemaCatalogMap != null) {
            return schemaCatalogMap.get(tableName);
        }
        return null;
    }

    /**
     *        获取缓存的列信息
     * @param schemaCatalogKey
     * @param tableName 表名。
     * @param columnName 字段名
     * @return ColumnMetadata
     */
    protected ColumnMetadata getLoadedTableColumn(String schemaCatalogKey, String tableName, String columnName) {
        // Same lookup one level deeper; every name must be lower case, and any miss or null
        // argument gives null.
        if (schemaCatalogKey == null || tableName == null || columnName == null) {
            return null;
        }
        Map<String, Map<String, ColumnMetadata>> schemaCatalogMap = this.loadedSchemaCatalogTableColumnsMap.get(schemaCatalogKey);
        if (schemaCatalogMap != null) {
            Map<String, ColumnMetadata> tableMap = schemaCatalogMap.get(tableName);
            if (tableMap != null) {
                return tableMap.get(columnName);
            }
        }
        return null;
    }

    /**
     * Together with the next two fields, a one-entry cache of the last key built, so repeated
     * calls for the same pair reuse one String.
     */
    private String currentSchema = null;

    private String currentCatalog = null;

    // 当前连库处于的catalog，Schema字符串缓存，减少无用创建对象。
    private String currentSchemaCatalogKey = null;

    /**
     * Guards the three cache fields so a reader never sees a schema from one call paired with a
     * key from another.
     */
    private final Object schemaCatalogKeyLock = new Object();

    /**
     * 根据单个 catalog，schema构建key,拼接连接字符串。
     * @param schema
     * @param catalog
     * @return String
     */
    protected String getSchemaCatalogKey(String schema, String catalog) {
        //复用上一次计算的结果
        String tempKey;
        // The three fields are copied under the lock so the comparison below works on one
        // consistent snapshot.
        String tempSchema;
        String tempCatalog;
        synchronized (schemaCatalogKeyLock) {
            tempKey = currentSchemaCatalogKey;
            tempSchema = currentSchema;
            tempCatalog = currentCatalog;
        }
        // A cache hit needs both the schema and the catalog to be non-null and equal to the stored
        // pair; calls with a null part always fall through.
        if (tempSchema != null && tempSchema.equals(schema)) {
            if (tempCatalog != null && tempCatalog.equals(catalog)) {//都相等则返回原有
                return tempKey;
            }
        }
        //非常规验证
        if (schema == null && catalog == null) {
            // Both null gives "."; schema "dbo" with null catalog gives "dbo"; null schema with
            // catalog "kmss" gives "kmss". These results are not cached.
            return SCHEMA_CATALOG_KEY_SEP;
        }
        if (schema == null) {
            return catalog;
        }
        if (catalog == null) {
            return schema;
        }
        // With both present the schema comes first: schema "dbo" and catalog "kmss" give
        // "dbo.kmss".
        StringBuilder builder = new StringBuilder(schema);
        builder.append(SCHEMA_CATALOG_KEY_SEP);
        builder.append(catalog);
        tempKey = builder.toString();
        // Only this path updates the cache, so the stored pair is never null.
        synchronized (schemaCatalogKeyLock) {
            this.currentSchema = schema;
            this.currentCatalog = catalog;
            this.currentSchemaCatalogKey = tempKey;
        }
        return tempKey;
    }

    /**
     * 统计所有的唯一键约束的信息，以便后续的快速进行比对
     * @param schema
     * @param catalog
     * @param isQuoted void
     */
    protected void loadAllUniqueConstraintKeys(String schema, String catalog, boolean isQuoted) {
        long start = System.currentTimeMillis();
        String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
        Set<String> allKeys = loadedSchemaCatalogUniqueConstraintKeyMap.get(schemaCatalogKey);
        // The set is stored before the SQL check, so any later call for this key returns at once,
        // even if the query failed or the SQL was set afterwards.
        if (allKeys == null) {
            allKeys = new HashSet<String>();
            loadedSchemaCatalogUniqueConstraintKeyMap.put(schemaCatalogKey, allKeys);
            // With no SQL configured the key keeps an empty set, and isUniqueKeyConstraint then
            // returns false for every index under it.
            if (getUniqueKeyConstraintSql == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("加载指定schema catalog中所有表信息。loadAllUniqueConstraintKeySQL is null ignored：schema catalog = ").append(schema).append(", ").append(catalog).toString());
                }
                return;//未配置唯一键查询sql，则返回。
            }
            PreparedStatement ps = null;
            ResultSet rs = null;
            int itemSize = 0;
            try {
                // The statement takes no parameters, so the rows it returns are stored under
                // whichever catalog+schema key is being loaded; the result must have KEY_NAME and
                // TABLE_NAME columns.
                ps = connection.prepareStatement(getUniqueKeyConstraintSql);
                rs = ps.executeQuery();
                while (rs.next()) {
                    String keyName = rs.getString("KEY_NAME");
                    String tableName = rs.getString("TABLE_NAME");
                    if (keyName != null && tableName != null) {
                        // Stored as lower-case table name, ".", lower-case key name; for example
                        // TABLE_NAME "SYS_ORG" with KEY_NAME "UK_ORG_NO" becomes
                        // "sys_org.uk_org_no".
                        String keyStr = new StringBuilder(tableName.toLowerCase()).append(SCHEMA_CATALOG_KEY_SEP).append(keyName.toLowerCase()).toString();
                        itemSize++;
                        allKeys.add(keyStr);
                    }
                }
            } catch (SQLException e) {
                // Logged only; the set keeps the rows read before the failure, and the load of
                // tables and columns goes on.
                logger.error(e.getMessage(), e);
            } finally {
                // Closes the result set and then the statement, whether the query succeeded or
                // not.
                JdbcUtils.closeResultSet(rs);
                JdbcUtils.closeStatement(ps);
            }
            //显示debug信息
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("加载指定schema catalog中所有唯一键约束信息。耗时：").append((System.currentTimeMillis() - start)).append("毫秒 schema catalog = ").append(schema).append(", ").append(catalog).append(", 约束数目:").append(itemSize).toString());
            }
        }
    }

    /**
     * 判断该索引是否是唯一键约束
     * @param schemaCatalogKey
     * @param tableName 大写，小写均可
     * @param indexName
     * @return boolean
     */
    protected boolean isUniqueKeyConstraint(String schemaCatalogKey, String tableName, String indexName) {
        // Any null argument means the index cannot be matched, so it counts as an ordinary index.
        if (schemaCatalogKey == null || tableName == null || indexName == null) {
            return false;
        }
        // Built exactly like the entries in loadAllUniqueConstraintKeys, so table "SYS_ORG" and
        // index "UK_ORG_NO" in any case match "sys_org.uk_org_no".
        String keyStr = new StringBuilder(tableName.toLowerCase()).append(SCHEMA_CATALOG_KEY_SEP).append(indexName.toLowerCase()).toString();
        Set<String> allKeys = loadedSchemaCatalogUniqueConstraintKeyMap.get(schemaCatalogKey);
        // A missing or empty set, for example when no SQL was configured, returns false without
        // building a lookup.
        if (null != allKeys && !allKeys.isEmpty()) {
            boolean ret = allKeys.contains(keyStr);
            if (ret) {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("isUniqueKeyConstraint： schema catalog = ").append(schema).append(", ").append(catalog).append(", indexName:").append(indexName).toString());
                }
            }
            return ret;
        }
        return false;
    }

    /**
     * 根据keySeq序号，从 primarykey中获取主键对应的列，keySeq大于列数时返回空，小于1时返回第一列
     * @param primaryKey
     * @param keySeq 最小值1
     * @return ColumnMetadata
     */
    protected final static ColumnMetadata getPrimaryKeyColumnByKeySeq(PrimaryKeyMetadata primaryKey, int keySeq) {
        ColumnMetadata[] columns = primaryKey.getColumns();
        // With a two-column key, keySeq 3 returns null and keySeq 2 returns columns[1].
        if (columns.length < keySeq) {
            return null;
        }
        // keySeq 1 returns columns[0]; zero or a negative keySeq is raised to index 0, so keySeq
        // -5 also returns columns[0].
        int index = keySeq - 1;
        if (index < 0) {
            index = 0;
        }
        return columns[index];
    }

    /**
     * Returns the SQL that loadAllUniqueConstraintKeys runs, or null when none is configured.
     */
    protected String getGetUniqueKeyConstraintSql() {
        return getUniqueKeyConstraintSql;
    }

    /**
     * The value is read only when a catalog+schema key is first loaded, so it must be set before
     * that first load to have any effect for that key.
     */
    protected void setGetUniqueKeyConstraintSql(String getUniqueKeyConstraintSql) {
        this.getUniqueKeyConstraintSql = getUniqueKeyConstraintSql;
    }
}
