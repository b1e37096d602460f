/*
 * Loads index metadata for ShenTong in bulk and caches it, on top of FastDatabaseMetadata. The
 * first getTableIndexes call for a schema/catalog key runs two queries. The first reads every
 * index column in position order and matches it to column metadata the parent has already loaded.
 * The second reads every index, builds IndexMetadata per table and links the collected columns to
 * it. Results for all tables go into the inherited per-key cache, and loadedIndexesMap then marks
 * the key as complete, so later calls answer from memory and return null for tables without
 * indexes.
 */
package com.selnotix.kmss.db.oscar.checker.metadata;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.FastDatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.IndexMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.PrimaryKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.TableMetadata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.dialect.Dialect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 快速获取数据库的元数据对象
 */
public class FastShenTongDatabaseMetadata extends FastDatabaseMetadata {

	private static final Logger logger = LoggerFactory
			.getLogger(FastShenTongDatabaseMetadata.class);

	/**
	 * 已经加载索引的表
	 */
	protected final Map<String, Boolean> loadedIndexesMap = new ConcurrentHashMap<>(
			1);
	// b. 获取表的索引信息，包括所有的索引，根据索引列分组获取
	private static final String GET_TABLE_INDEXES_SQL = "SELECT TABLE_NAME, INDEX_NAME, CASE UNIQUENESS "
			+ " WHEN 'UNIQUE' THEN "
			+ " 0 "
			+ " ELSE 1 END AS NON_UNIQUE FROM USER_INDEXES";
	/**
	 * Ordering by index and position makes each index's column list below follow column order, for
	 * example position 1 before 2 in a two-column index.
	 */
	private static final String GET_TABLE_INDEXES_COLS_SQL = "SELECT TABLE_NAME, INDEX_NAME, COLUMN_NAME, COLUMN_POSITION FROM "
			+ "USER_IND_COLUMNS ORDER BY INDEX_NAME, COLUMN_POSITION";

	/**
	 * 已经加载主键的表
	 */
	protected final Map<String, Boolean> loadedPrimaryKeysMap = new ConcurrentHashMap<>(
			1);
	/**
	 * 已经加载主键信息的表。以表名+列名为key，值为主键名称
	 */
	protected final Map<String, Map<String, PrimaryKeyMetadata>> loadedPrimaryKeysPkNameMap = new HashMap<>(
			1);

	/**
	 * 已经加载外键的表
	 */
	protected final Map<String, Boolean> loadedForeignKeysMap = new ConcurrentHashMap<>(
			1);

	public FastShenTongDatabaseMetadata(Connection connection, Dialect dialect)
			throws SQLException {
		// Defaults to extras on, no schema or catalog, and unquoted names.
		this(connection, dialect, true, null, null, false);
	}

	public FastShenTongDatabaseMetadata(Connection connection, Dialect dialect,
										String schema, String catalog, boolean isQuoted)
			throws SQLException {
		this(connection, dialect, true, schema, catalog, isQuoted);
	}

	public FastShenTongDatabaseMetadata(Connection connection, Dialect dialect,
										boolean extras, String schema, String catalog, boolean isQuoted)
			throws SQLException {
		super(connection, dialect, extras, schema, catalog, isQuoted, false);
	}

	/**
	 * 在指定 Table 中获取 Indexes 元数据
	 * 
	 */
	@Override
	protected Map<String, IndexMetadata> getTableIndexes(String schema,
														 String catalog, boolean isQuoted, TableMetadata table) {
		long start = System.currentTimeMillis();

		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);

		int itemSize = 0;

		// This is the cache slot for this schema/catalog, created on first use. The queries take
		// no parameters, so schema and catalog only choose this slot.
		Map<String, Map<String, IndexMetadata>> schemaCatalogMap = (Map) loadedSchemaCatalogTableIndexesMap
				.get(schemaCatalogKey);

		if (schemaCatalogMap == null) {
			schemaCatalogMap = new HashMap<String, Map<String, IndexMetadata>>();
			loadedSchemaCatalogTableIndexesMap.put(schemaCatalogKey,
					schemaCatalogMap);
		}

		// Table and index names are lowercased in every cache key, so lookups do not depend on the
		// case the database reports.
		String lowerCaseTableName = table.getName().toLowerCase();

		Map<String, IndexMetadata> tableMap = schemaCatalogMap
				.get(lowerCaseTableName);

		if (tableMap != null) {
			return tableMap;
		}

		// 如果已经加载即直接返回 null
		if (this.loadedIndexesMap.containsKey(schemaCatalogKey)) {
			// The key was fully loaded and this table had no index row, so null is returned
			// without querying again.
			return null;
		}

		PreparedStatement ps = null;
		ResultSet rs = null;

		int tableSize = 0;

		// 表名+索引名作为key、值为索引列列表的Map

		Map<String, List<ColumnMetadata>> tableIndexColumnsMap = new HashMap<String, List<ColumnMetadata>>();

		try {

			// a. 获取所有索引对应的列

			ps = connection
					.prepareStatement(GET_TABLE_INDEXES_COLS_SQL);
			rs = ps.executeQuery();

			while (rs.next()) {
				// 表名

				String tableName = rs.getString("TABLE_NAME");

				// 索引名称

				String indexName = rs.getString("INDEX_NAME");

				// 列名

				String indexColumnName = rs.getString("COLUMN_NAME");

				if (tableName != null && indexName != null
						&& indexColumnName != null) {

					String tempLowerCaseTableName = tableName.toLowerCase();

					String tempLowerCaseIndexName = indexName.toLowerCase();

					// 获取要索引的列，查找不到的表不进行索引查找

					ColumnMetadata indexColumn = getLoadedTableColumn(
							schemaCatalogKey, tempLowerCaseTableName,
							indexColumnName.toLowerCase());

					// Columns the parent has not loaded are skipped, so indexes on such tables get
					// no columns attached.
					if (indexColumn != null) {

						// The key joins table and index; for example, users and idx_users_name
						// give users.idx_users_name, the same form the second query builds.
						String keyStr = tempLowerCaseTableName + "."
								+ tempLowerCaseIndexName;

						List<ColumnMetadata> indexColumnList = tableIndexColumnsMap
								.get(keyStr);

						if (indexColumnList == null) {

							indexColumnList = new ArrayList<ColumnMetadata>();

							tableIndexColumnsMap.put(keyStr, indexColumnList);

						}

						indexColumnList.add(indexColumn);
					}
				}
			}

		} catch (SQLException e) {
			// A failure here leaves the key unloaded, so a later call queries again.
			logger.error(e.getMessage(), e);
			return null;
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
		}

		// Cleared so that if the next prepareStatement throws, the finally below does not close
		// the first query's objects again.
		ps = null;
		rs = null;

		try {
			// b. 获取表的索引信息，并关联上一步得到的索引列

			ps = connection.prepareStatement(GET_TABLE_INDEXES_SQL);

			rs = ps.executeQuery();

			// Every index row fills the cache, not just the rows for the requested table.
			// tableSize counts newly cached tables, and itemSize counts every row.
			while (rs.next()) {

				String indexName = rs.getString("INDEX_NAME");

				// 表名

				String tableName = rs.getString("TABLE_NAME");

				if (indexName != null && tableName != null) {

					String tempLowerCaseTableName = tableName.toLowerCase();

					// 本地缓存不存在，再添加

					tableMap = schemaCatalogMap.get(tempLowerCaseTableName);

					if (tableMap == null) {

						tableMap = new HashMap<String, IndexMetadata>();

						schemaCatalogMap
								.put(tempLowerCaseTableName, tableMap);

						tableSize++;

					}

					indexName = indexName.toLowerCase();

					itemSize++;

					IndexMetadata metadata = tableMap.get(indexName);

					// A repeated index name within one table reuses the first IndexMetadata, which
					// was built from the current result-set row.
					if (metadata == null) {

						metadata = new IndexMetadata(rs);
						tableMap.put(indexName, metadata);
					}

					String keyStr = tempLowerCaseTableName + "." + indexName;

					List<ColumnMetadata> indexColumnList = tableIndexColumnsMap
							.get(keyStr);

					if (indexColumnList != null && !indexColumnList.isEmpty()) {

						for (int i = 0; i < indexColumnList.size(); i++) {

							// 设置索引列引用索引

							ColumnMetadata indexColumn = indexColumnList.get(i);

							// Links both ways: the column records the index, and the index gains
							// the column in the position order of the first query.
							indexColumn.addReferIndexes(metadata);

							metadata.addColumn(indexColumn);

						}
					}

				}

			}

			if (logger.isInfoEnabled()) {

				logger.info("获取指定schema catalog中表相关的索引信息。耗时："
						+ (System.currentTimeMillis() - start)
						+ "毫秒 schema catalog = " + schema + ", " + catalog
						+ ", 表数目： " + tableSize + ", 索引详细数目：" + itemSize);

			}

		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			return null;
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("获取指定schema catalog中表相关的索引信息。耗时："
					+ (System.currentTimeMillis() - start) + "毫秒 schema catalog = "
					+ schema + ", " + catalog + ", " + table.getName()
					+ ", 详细数目：" + itemSize);
		}

		// Set only when both queries above succeeded, so later calls for this schema/catalog never
		// query again.
		this.loadedIndexesMap.put(schemaCatalogKey, Boolean.TRUE);

		// Null here means the requested table appeared in no index row.
		tableMap = schemaCatalogMap.get(lowerCaseTableName);
		return tableMap;
	}
}
