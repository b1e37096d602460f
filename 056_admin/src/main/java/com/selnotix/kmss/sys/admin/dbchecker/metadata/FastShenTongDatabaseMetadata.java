/*
 * Loads index metadata for ShenTong in two bulk queries per schema/catalog key instead of one
 * query per table. The first query groups index columns by table and index name. The second
 * creates IndexMetadata per table and links each to its columns in both directions. Results are
 * cached in the inherited per-key map, and a separate flag map records that a key has been loaded.
 * Lookups match only columns already loaded into the parent's column cache, so the tables must be
 * loaded before their indexes are asked for.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Dialect;
import org.springframework.jdbc.support.JdbcUtils;

public class FastShenTongDatabaseMetadata extends FastDatabaseMetadata {
    private static final Log logger = LogFactory.getLog(FastShenTongDatabaseMetadata.class);

    /**
     * One flag per schema/catalog key that has been fully loaded.
     */
    protected final Map<String, Boolean> loadedIndexesMap = new ConcurrentHashMap<>(1);

    public FastShenTongDatabaseMetadata(Connection connection, Dialect dialect) throws SQLException {
        this(connection, dialect, true, null, null, false);
    }

    public FastShenTongDatabaseMetadata(Connection connection, Dialect dialect, String schema, String catalog, boolean isQuoted) throws SQLException {
        this(connection, dialect, true, schema, catalog, isQuoted);
    }

    public FastShenTongDatabaseMetadata(Connection connection, Dialect dialect, boolean extras, String schema, String catalog, boolean isQuoted) throws SQLException {
        super(connection, dialect, extras, schema, catalog, isQuoted, false);
    }


    // 当表没有索引的情况下，返回会是null
    @Override
    protected Map<String, IndexMetadata> getTableIndexes(String schema, String catalog, boolean isQuoted, TableMetadata table) {
        long start = System.currentTimeMillis();
        String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
        int itemSize = 0;
        // Creates the per-key cache on first use, so the second query can fill it.
        Map<String, Map<String, IndexMetadata>> schemaCatalogMap = loadedSchemaCatalogTableIndexesMap.get(schemaCatalogKey);
        if (schemaCatalogMap == null) {
            schemaCatalogMap = new HashMap<>();
            loadedSchemaCatalogTableIndexesMap.put(schemaCatalogKey, schemaCatalogMap);
        }

        // Table and index names are lower-cased for every cache key, so lookups ignore case.
        String lowerCaseTableName = table.getName().toLowerCase();
        Map<String, IndexMetadata> tableMap = schemaCatalogMap.get(lowerCaseTableName);
        if (tableMap != null) {
            return tableMap;
        }

        // 判断该schemaCatalog是否已加载过元数据信息
        if (loadedIndexesMap.containsKey(schemaCatalogKey)) {
            return null;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        int tableSize = 0;


        // 构建表索引字段
        Map<String, List<ColumnMetadata>> tableIndexColumnsMap = new HashMap<>();
        try {
            // Neither query takes parameters, so both read the connected user's views no matter
            // which schema or catalog was passed; all results are filed under the current key.
            ps = connection.prepareStatement(GET_TABLE_INDEXES_COLS_SQL);

            rs = ps.executeQuery();
            while (rs.next()) {
                String tableName = rs.getString("TABLE_NAME");
                String indexName = rs.getString("INDEX_NAME");
                String indexColumnName = rs.getString("COLUMN_NAME");

                // Rows with any null name are skipped.
                if (tableName != null && indexName != null && indexColumnName != null) {
                    String tempLowerCaseTableName = tableName.toLowerCase();
                    String tempLowerCaseIndexName = indexName.toLowerCase();
                    // An index column is kept only if the parent has already loaded it, so columns
                    // of tables that were never loaded are dropped.
                    ColumnMetadata indexColumn = getLoadedTableColumn(schemaCatalogKey, tempLowerCaseTableName, indexColumnName.toLowerCase());
                    if (indexColumn != null) {
                        String keyStr = tempLowerCaseTableName + "." + tempLowerCaseIndexName;
                        List<ColumnMetadata> indexColumnList = tableIndexColumnsMap.get(keyStr);
                        if (indexColumnList == null) {
                            indexColumnList = new ArrayList<>();
                            tableIndexColumnsMap.put(keyStr, indexColumnList);
                        }
                        // The query orders rows by index name and column position, so each list
                        // follows the column order of its index.
                        indexColumnList.add(indexColumn);
                    }
                }
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            // The key is not marked loaded here, so a later call runs the queries again.
            return null;
        } finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(ps);
        }

        ps = null;
        rs = null;
        try {
            ps = connection.prepareStatement(GET_TABLE_INDEXES_SQL);

            rs = ps.executeQuery();
            while (rs.next()) {
                String indexName = rs.getString("INDEX_NAME");
                String tableName = rs.getString("TABLE_NAME");
                if (indexName != null && tableName != null) {
                    String tempLowerCaseTableName = tableName.toLowerCase();
                    // tableSize counts a table only the first time it appears, while itemSize
                    // counts every index row.
                    tableMap = schemaCatalogMap.get(tempLowerCaseTableName);
                    if (tableMap == null) {
                        tableMap = new HashMap<>();
                        schemaCatalogMap.put(tempLowerCaseTableName, tableMap);
                        ++tableSize;
                    }
                    indexName = indexName.toLowerCase();
                    ++itemSize;
                    IndexMetadata metadata = tableMap.get(indexName);
                    // A repeated table and index pair reuses the first IndexMetadata, which is
                    // built from the current row.
                    if (metadata == null) {
                        metadata = new IndexMetadata(rs);
                        tableMap.put(indexName, metadata);
                    }
                    String keyStr = tempLowerCaseTableName + "." + indexName;
                    List<ColumnMetadata> indexColumnList = tableIndexColumnsMap.get(keyStr);
                    // An index whose columns were all dropped above stays in the cache with no
                    // columns.
                    if (indexColumnList != null && !indexColumnList.isEmpty()) {
                        for (int i = 0; i < indexColumnList.size(); i++) {
                            ColumnMetadata indexColumn = indexColumnList.get(i);
                            // Each link runs both ways: the column records the index that uses it,
                            // and the index records the column.
                            indexColumn.addReferIndexes(metadata);
                            metadata.addColumn(indexColumn);
                        }
                    }
                }
            }

            if (logger.isInfoEnabled()) {
                logger.info(new StringBuilder("获取指定schema catalog中表相关的索引信息。耗时：").append(System.currentTimeMillis() - start)
                        .append("毫秒 schema catalog = ").append(schema).append(", ").append(catalog).append(", 表数目： ")
                        .append(tableSize).append(", 索引详细数目：").append(itemSize).toString());
            }

        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            return null;
        } finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(ps);
        }

        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("获取指定schema catalog中表相关的索引信息。耗时：").append(System.currentTimeMillis() - start)
                    .append("毫秒 schema catalog = ").append(schema).append(", ").append(catalog).append(", ")
                    .append(table.getName()).append(", 详细数目：").append(itemSize).toString());
        }

        // The key is marked loaded only when both queries succeeded. Later calls for this key then
        // return the cached map or null, and never query again.
        loadedIndexesMap.put(schemaCatalogKey, Boolean.TRUE);
        // Null here means that the requested table has no index rows.
        tableMap = schemaCatalogMap.get(lowerCaseTableName);
        return tableMap;
    }


    /**
     * Ordered so that the first query builds each index's column list in position order.
     */
    private static final String GET_TABLE_INDEXES_COLS_SQL = "SELECT TABLE_NAME, INDEX_NAME, COLUMN_NAME, COLUMN_POSITION FROM USER_IND_COLUMNS ORDER BY INDEX_NAME, COLUMN_POSITION";

    /**
     * Maps UNIQUENESS to NON_UNIQUE, with 0 for unique indexes and 1 for all others.
     */
    private static final String GET_TABLE_INDEXES_SQL = "SELECT TABLE_NAME, INDEX_NAME, CASE UNIQUENESS  WHEN 'UNIQUE' THEN  0  ELSE 1 END AS NON_UNIQUE FROM USER_INDEXES";

    protected final Map<String, Boolean> loadedPrimaryKeysMap = new ConcurrentHashMap<>(1);
    protected final Map<String, Map<String, PrimaryKeyMetadata>> loadedPrimaryKeysPkNameMap = new HashMap<>(1);

    protected final Map<String, Boolean> loadedForeignKeysMap = new ConcurrentHashMap<>(1);

}
