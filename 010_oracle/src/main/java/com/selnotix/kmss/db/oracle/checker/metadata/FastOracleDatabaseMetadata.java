/*
 * Reads Oracle schema metadata (tables, columns, primary keys, foreign keys and indexes) for the
 * connected user through a handful of whole-schema dictionary queries instead of one query per
 * table. Each kind of metadata is cached in superclass maps under a schema/catalog key and then
 * per lower-cased table name, so later lookups for other tables are answered from memory.
 * loadAllTables drives the process: it builds each TableMetadata from the column cache, then asks
 * for the primary key, foreign keys and indexes of every table. The first such request per key
 * runs the full query, and a "loaded" flag map stops it from running again. Foreign key loading
 * depends on the primary key caches, because each foreign key is resolved through the name of the
 * constraint it references.
 */
package com.selnotix.kmss.db.oracle.checker.metadata;

import com.selnotix.kmss.common.exception.JDBCExceptionHelper;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadataFactory;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.FastDatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ForeignKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.IndexMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.PrimaryKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.TableMetadata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.dialect.Dialect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class FastOracleDatabaseMetadata extends FastDatabaseMetadata {
	private static final Logger logger = LoggerFactory.getLogger(FastOracleDatabaseMetadata.class);

	/**
	 * Holds a schema/catalog key once its full index query has finished; after that, a table
	 * without an index entry gets null instead of a new query.
	 */
	protected final Map<String, Boolean> loadedIndexesMap = new ConcurrentHashMap<String, Boolean>(1);
	/**
	 * Same completion flag for the primary key query. It is also read by getTableForeignKeys to
	 * decide whether primary keys must be loaded first.
	 */
	protected final Map<String, Boolean> loadedPrimaryKeysMap = new ConcurrentHashMap<String, Boolean>(1);
	/**
	 * Maps each schema/catalog key to its primary keys indexed by lower-cased constraint name,
	 * filled together with the per-table primary key map so foreign keys can find their referenced
	 * key by name.
	 */
	protected final Map<String, Map<String, PrimaryKeyMetadata>> loadedPrimaryKeysPkNameMap = new HashMap<String, Map<String, PrimaryKeyMetadata>>(1);
	/**
	 * Completion flag for the foreign key query of each schema/catalog key.
	 */
	protected final Map<String, Boolean> loadedForeignKeysMap = new ConcurrentHashMap<String, Boolean>(1);

	public FastOracleDatabaseMetadata(Connection connection, Dialect dialect) throws SQLException {
		// Defaults: extras enabled, no schema or catalog, names not quoted.
		this(connection, dialect, true, null, null, false);
	}

	public FastOracleDatabaseMetadata(Connection connection, Dialect dialect, String schema, String catalog, boolean isQuoted) throws SQLException {
		this(connection, dialect, true, schema, catalog, isQuoted);
	}

	public FastOracleDatabaseMetadata(Connection connection, Dialect dialect, boolean extras, String schema, String catalog, boolean isQuoted)
			throws SQLException {
		super(connection, dialect, extras, schema, catalog, isQuoted, true);
		// Swaps in the Oracle query over unique constraints for the superclass to run.
		setGetUniqueKeyConstraintSql(GET_UNIQUE_KEY_CONSTRAINT_SQL);
	}

	/**
	 * Fills the column cache for every table in one query. loadAllTables reads this cache when it
	 * builds each TableMetadata, so it must run first for the same key. A SQLException is logged
	 * and thrown, so the key is not marked loaded.
	 */
	protected void loadAllTableColumns(String schema, String catalog, boolean isQuoted) {
		long start = System.currentTimeMillis();
		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
		// An existing map for the key is reused, so a repeated call adds to or overwrites the same
		// cache rather than replacing it.
		Map<String, Map<String, ColumnMetadata>> schemaCatalogMap = (Map) loadedSchemaCatalogTableColumnsMap.get(schemaCatalogKey);
		if (schemaCatalogMap == null) {
			schemaCatalogMap = new HashMap<String, Map<String, ColumnMetadata>>();
			loadedSchemaCatalogTableColumnsMap.put(schemaCatalogKey, schemaCatalogMap);
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		// tableSize counts only tables first seen in this run, while itemSize counts every row,
		// both used only for the log line.
		int tableSize = 0;
		int itemSize = 0;
		// The flag is never set to true in this method, so the caller's connection stays open
		// after the finally block.
		boolean isGetNewConnection = false;
		try {
			ps = connection.prepareStatement(GET_TABLE_COLUMNS_SQL);
			rs = ps.executeQuery();
			while (rs.next()) {
				itemSize++;
				String tableName = rs.getString("TABLE_NAME"); // 表名称
				if (tableName != null) {
					// Table and column keys are lower-cased so later lookups ignore the case
					// Oracle returns, which is normally upper case.
					tableName = tableName.toLowerCase();
					Map<String, ColumnMetadata> tableMap = schemaCatalogMap.get(tableName);
					if (tableMap == null) {
						tableMap = new HashMap<String, ColumnMetadata>(8);
						schemaCatalogMap.put(tableName, tableMap);
						tableSize++;
					}

					ColumnMetadata metadata = new ColumnMetadata(rs);
					// A second row with the same lower-cased column name replaces the earlier
					// ColumnMetadata.
					tableMap.put(metadata.getName().toLowerCase(), metadata);
				}
			}
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			throw JDBCExceptionHelper.convert(sqlExceptionConverter, e, "could not get all column metadata: ");
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
			if (isGetNewConnection) {
				JdbcUtils.closeConnection(connection);
			}
		}
		logger.info("加载指定schema catalog中所有表相关的列信息。耗时：" + (System.currentTimeMillis() - start) + "毫秒 schema catalog = " + schema + ", "
				+ catalog + ", 表数目:" + tableSize + ", 详细数目：" + itemSize + ", 忽略详细数目：0  已过滤catalog schema 列表：");
	}

	/**
	 * Builds TableMetadata for every table of the current user and registers it both in the
	 * per-key table cache and in the superclass tables map. It reads the column cache, so
	 * loadAllTableColumns must have run for the same key first. It then attaches keys and indexes
	 * to each cached table.
	 */
	protected void loadAllTables(String schema, String catalog, boolean isQuoted) {
		long start = System.currentTimeMillis();
		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
		Map<String, TableMetadata> tableMap = (Map) loadedSchemaCatalogTableMap.get(schemaCatalogKey);
		if (tableMap == null) {
			tableMap = new HashMap<String, TableMetadata>();
			loadedSchemaCatalogTableMap.put(schemaCatalogKey, tableMap);
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		int tableSize = 0;
		int itemSize = 0;
		boolean isGetNewConnection = false;
		try {
			ps = connection.prepareStatement(GET_TABLES_SQL);
			rs = ps.executeQuery();
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				if (tableName != null) {
					tableName = tableName.toLowerCase();
					itemSize++;
					// Tables already cached for this key are skipped, so calling again does not
					// rebuild or re-register them.
					TableMetadata table = tableMap.get(tableName);
					if (table == null) {
						if (logger.isDebugEnabled()) {
							logger.debug("found table schema=" + schema + "catalog=" + catalog + " detail =" + rs.getString("TABLE_CAT") + ","
									+ rs.getString("TABLE_SCHEM") + "," + rs.getString("TABLE_NAME") + "," + rs.getString("TABLE_TYPE") + ","
									+ rs.getString("REMARKS"));
						}
						TableMetadata metadata = new TableMetadata(rs, getLoadedTableColumns(schemaCatalogKey, tableName));

						tableMap.put(tableName, metadata);
						// The identifier is also registered in the inherited tables map so lookups
						// by catalog, schema and name find the same object.
						Object identifier = identifier(catalog, schema, tableName);
						tables.put(identifier, metadata);
						tableSize++;
					}
				}
			}
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			// Error code 1424 is only logged as a warning, so tables read before the failure still
			// go on to get keys and indexes. Any other code is converted and thrown, skipping that
			// step.
			if (e.getErrorCode() != 1424) {
				throw JDBCExceptionHelper.convert(sqlExceptionConverter, e, "could not get all table metadata: ");
			} else {
				logger.warn("表不存在: 可能回收站已满", e);
			}

		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
			if (isGetNewConnection) {
				JdbcUtils.closeConnection(connection);
			}
		}
		// The counter is reused to count tables enriched with keys and indexes, including ones
		// cached by earlier calls.
		tableSize = 0;
		if (!tableMap.isEmpty()) {
			Iterator<TableMetadata> itr = tableMap.values().iterator();
			while (itr.hasNext()) {

				TableMetadata table = itr.next();
				if (table != null) {
					// Only the first table triggers the single full query for primary keys,
					// foreign keys and indexes. Every later table is answered from the caches
					// those queries filled.
					table.setPrimaryKey(getTablePrimaryKey(schema, catalog, isQuoted, table));
					table.addForeignKeys(getTableForeignKeys(schema, catalog, isQuoted, table));
					table.addIndexes(getTableIndexes(schema, catalog, isQuoted, table));
					tableSize++;
					// The running count goes to a static field after each table, so other code can
					// read progress while loading is in progress.
					DatabaseMetadataFactory.checkCurrentCount = tableSize;
				}
			}
		}
		if (logger.isInfoEnabled()) {
			logger.info("加载指定schema catalog中所有表信息。耗时：" + (System.currentTimeMillis() - start) + "毫秒 schema catalog = " + schema + ", " + catalog
					+ ", 表数目:" + tableSize + " 忽略表数目=0, 详细数目：" + itemSize + "  已过滤catalog schema 列表：");
		}
	}

	// 获取所有索引
	protected Map<String, IndexMetadata> getTableIndexes(String schema, String catalog, boolean isQuoted, TableMetadata table) {
		// Returns this table's indexes keyed by lower-cased index name. The first call for a key
		// loads indexes for all tables; later calls read the cache. Null means the table has no
		// indexes or the query failed.
		long start = System.currentTimeMillis();
		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
		int itemSize = 0;
		Map<String, Map<String, IndexMetadata>> schemaCatalogMap = (Map) loadedSchemaCatalogTableIndexesMap.get(schemaCatalogKey);
		if (schemaCatalogMap == null) {
			schemaCatalogMap = new HashMap<String, Map<String, IndexMetadata>>();
			loadedSchemaCatalogTableIndexesMap.put(schemaCatalogKey, schemaCatalogMap);
		}

		String lowerCaseTableName = table.getName().toLowerCase();
		Map<String, IndexMetadata> tableMap = schemaCatalogMap.get(lowerCaseTableName);
		if (tableMap != null) {
			return tableMap;
		}

		// Once the full query has run, a missing entry means the table has no indexes, so no
		// second query is made.
		if (loadedIndexesMap.containsKey(schemaCatalogKey)) {
			return null;
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		int tableSize = 0;
		boolean isGetNewConnection = false;

		try {
			ps = connection.prepareStatement(GET_TABLE_INDEXES_SQL);

			rs = ps.executeQuery();
			while (rs.next()) {
				String indexName = rs.getString("INDEX_NAME");
				String tableName = rs.getString("TABLE_NAME");
				// Rows without an index or table name are ignored and do not count toward
				// itemSize.
				if (indexName == null || tableName == null) {
					// 不对其进行操作
				} else {
					String tempLowerCaseTableName = tableName.toLowerCase();
					tableMap = schemaCatalogMap.get(tempLowerCaseTableName);
					if (tableMap == null) {
						tableMap = new HashMap<String, IndexMetadata>();
						schemaCatalogMap.put(tempLowerCaseTableName, tableMap);
						tableSize++;
					}

					indexName = indexName.toLowerCase();
					itemSize++;
					// Rows are ordered by table, index and column position. The first row of an
					// index creates its metadata and later rows only add columns: an index on (a,
					// b) gives two rows, one IndexMetadata with columns a then b.
					IndexMetadata metadata = tableMap.get(indexName);
					if (metadata == null) {
						metadata = new IndexMetadata(rs);
						tableMap.put(indexName, metadata);
					}
					String indexColumnName = rs.getString("COLUMN_NAME");
					if (indexColumnName == null) {
						// 暂时不对其进行操作
					} else {
						// The column comes from the column cache, so it is null when
						// loadAllTableColumns has not loaded that column.
						ColumnMetadata indexColumn = getLoadedTableColumn(schemaCatalogKey, tempLowerCaseTableName, indexColumnName.toLowerCase());
						if (indexColumn != null) {
							indexColumn.addReferIndexes(metadata);
						}
						// addColumn is called even when the lookup returned null.
						metadata.addColumn(indexColumn);
					}
				}
			}
			if (logger.isInfoEnabled()) {
				logger.info("获取指定schema catalog中表相关的索引信息。耗时：" + (System.currentTimeMillis() - start) + "毫秒 schema catalog = " + schema + ", "
						+ catalog + ", 表数目： " + tableSize + ", 详细数目：" + itemSize);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			// The loaded flag is not set on this path, so the next call runs the query again, and
			// entries added before the failure stay in the cache.
			return null;
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
			if (isGetNewConnection) {
				JdbcUtils.closeConnection(connection);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("获取指定schema catalog中表相关的索引信息。耗时：" + (System.currentTimeMillis() - start) + "毫秒 schema catalog = " + schema + ", "
					+ catalog + ", " + table.getName() + ", 详细数目：" + itemSize);
		}
		loadedIndexesMap.put(schemaCatalogKey, Boolean.TRUE);
		// Looked up again after the query because the early lookup found nothing for this table.
		tableMap = schemaCatalogMap.get(lowerCaseTableName);
		return tableMap;
	}

	/**
	 * Returns the primary key of the given table. The first call for a key loads all primary keys,
	 * indexing them by table name and by constraint name. Returns null when the table has none.
	 */
	protected PrimaryKeyMetadata getTablePrimaryKey(String schema, String catalog, boolean isQuoted, TableMetadata table) {
		long start = System.currentTimeMillis();
		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
		int itemSize = 0;
		Map<String, PrimaryKeyMetadata> schemaCatalogMap = (Map) loadedSchemaCatalogTablePrimaryKeysMap.get(schemaCatalogKey);
		Map<String, PrimaryKeyMetadata> schemaCatalogPkNameMap = loadedPrimaryKeysPkNameMap.get(schemaCatalogKey);
		// Both maps are created only when the per-table map is missing, so the name map is assumed
		// to exist whenever the per-table map does.
		if (schemaCatalogMap == null) {
			schemaCatalogMap = new HashMap<String, PrimaryKeyMetadata>();
			loadedSchemaCatalogTablePrimaryKeysMap.put(schemaCatalogKey, schemaCatalogMap);
			schemaCatalogPkNameMap = new HashMap<String, PrimaryKeyMetadata>();
			loadedPrimaryKeysPkNameMap.put(schemaCatalogKey, schemaCatalogPkNameMap);
		}

		String lowerCaseTableName = table.getName().toLowerCase();
		PrimaryKeyMetadata primaryKey = schemaCatalogMap.get(lowerCaseTableName);
		if (primaryKey != null) {
			return primaryKey;
		}

		if (loadedPrimaryKeysMap.containsKey(schemaCatalogKey)) {
			return null;
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isGetNewConnection = false;
		try {
			ps = connection.prepareStatement(GET_TABLE_PRIMARY_KEYS_SQL);
			rs = ps.executeQuery();
			while (rs.next()) {
				String pkName = rs.getString("PK_NAME");
				String tempTableName = rs.getString("TABLE_NAME");
				// Rows missing a key or table name are logged and skipped.
				if (pkName == null || tempTableName == null) {
					logger.error("加载指定schema catalog中表相关的主键信息遇到空。耗时：" + (System.currentTimeMillis() - start) + "毫秒 schema catalog = " + schema + ", "
							+ catalog + ", " + table.getName() + ", PKs=" + pkName + ", TableName=" + tempTableName);
				} else {
					String tempLowerCaseTableName = tempTableName.toLowerCase();
					primaryKey = schemaCatalogMap.get(tempLowerCaseTableName);
					// Rows come ordered by table and position, so the first row per table creates
					// the key and later rows add its columns in position order.
					if (primaryKey == null) {
						primaryKey = new PrimaryKeyMetadata(rs);
						schemaCatalogMap.put(tempLowerCaseTableName, primaryKey);
						schemaCatalogPkNameMap.put(pkName.toLowerCase(), primaryKey);
						itemSize++;
					}
					String pkColumnName = rs.getString("COLUMN_NAME");
					if (pkColumnName == null) {
						// 暂时不对其进行操作
					} else {
						ColumnMetadata pkColumn = getLoadedTableColumn(schemaCatalogKey, tempLowerCaseTableName, pkColumnName.toLowerCase());
						if (pkColumn != null) {
							// The column records the key that uses it, and this link is only made
							// when the column is found in the cache.
							pkColumn.setReferPrimaryKey(primaryKey);
							if (logger.isDebugEnabled()) {
								logger.debug("发现主键 schema catalog " + schema + ", " + catalog + ", " + table.getName() + ", PKs=" + pkName + ", TableName="
										+ tempTableName + " primaryKey=" + primaryKey.getName() + rs.getString("TABLE_CAT") + " , " + rs.getString("TABLE_SCHEM"));
							}
						}
						primaryKey.addColumn(pkColumn);
					}
				}
			}
		} catch (SQLException e) {
			// Unlike index loading, the failure is swallowed and the loaded flag below is still
			// set, so later calls return null for tables without an entry.
			logger.error(e.getMessage(), e);
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
			if (isGetNewConnection) {
				JdbcUtils.closeConnection(connection);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("获取指定schema catalog中表相关的主键信息。耗时：" + (System.currentTimeMillis() - start) + "毫秒 schema catalog = " + schema + ", "
					+ catalog + ", " + table.getName() + ", 详细数目：" + itemSize);
		}
		loadedPrimaryKeysMap.put(schemaCatalogKey, Boolean.TRUE);
		primaryKey = schemaCatalogMap.get(lowerCaseTableName);
		return primaryKey;
	}

	/**
	 * Returns this table's foreign keys keyed by lower-cased constraint name, loading foreign keys
	 * for all tables on the first call for a key. Each key is resolved to the primary key it
	 * references through the name map filled by getTablePrimaryKey.
	 */
	protected Map<String, ForeignKeyMetadata> getTableForeignKeys(String schema, String catalog, boolean isQuoted, TableMetadata table) {
		long start = System.currentTimeMillis();
		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
		int itemSize = 0;
		Map<String, Map<String, ForeignKeyMetadata>> schemaCatalogMap = (Map) loadedSchemaCatalogTableForeignKeysMap.get(schemaCatalogKey);
		if (schemaCatalogMap == null) {
			schemaCatalogMap = new HashMap<String, Map<String, ForeignKeyMetadata>>();
			loadedSchemaCatalogTableForeignKeysMap.put(schemaCatalogKey, schemaCatalogMap);
		}

		String lowerCaseTableName = table.getName().toLowerCase();
		Map<String, ForeignKeyMetadata> tableMap = schemaCatalogMap.get(lowerCaseTableName);
		if (tableMap != null) {
			return tableMap;
		}

		if (loadedForeignKeysMap.containsKey(schemaCatalogKey)) {
			return null;
		}

		// Foreign keys are resolved through the primary key name map, so the primary key query has
		// to run first if it has not already.
		if (!loadedPrimaryKeysMap.containsKey(schemaCatalogKey)) {
			getTablePrimaryKey(schema, catalog, isQuoted, table);
		}

		Map<String, PrimaryKeyMetadata> allPrimaryKeysNameMap = loadedPrimaryKeysPkNameMap.get(schemaCatalogKey);
		// With no name map every foreign key row fails the lookup below and is skipped, but the
		// loaded flag is still set.
		if (allPrimaryKeysNameMap == null) {
			allPrimaryKeysNameMap = new HashMap<String, PrimaryKeyMetadata>();
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		int tableSize = 0;
		boolean isGetNewConnection = false;
		try {
			ps = connection.prepareStatement(GET_TABLE_FOREIGN_KEYS_SQL);
			rs = ps.executeQuery();

			while (rs.next()) {
				// 获取表名，如果为空就报错打印
				String tempTableName = rs.getString("FKTABLE_NAME");
				String fkName = rs.getString("FK_NAME");
				String pkName = rs.getString("PK_NAME");
				String fkColumnName = rs.getString("FKCOLUMN_NAME");
				if (fkName == null || pkName == null || tempTableName == null) {
					logger.error("加载指定schema catalog中表相关的外键信息遇到空。耗时：" + (System.currentTimeMillis() - start) + "毫秒 schema catalog = " + schema + ", "
							+ catalog + ", " + table.getName() + ", PKs=" + pkName + ", TableName=" + tempTableName);
				} else {
					String tempLowerCaseTableName = tempTableName.toLowerCase();
					String lowerCaseFkName = fkName.toLowerCase();
					String lowerCasePkName = pkName.toLowerCase();
					tableMap = schemaCatalogMap.get(tempLowerCaseTableName);
					// PK_NAME carries the referenced constraint name, matched case-insensitively
					// against the primary keys loaded earlier.
					PrimaryKeyMetadata primaryKey = allPrimaryKeysNameMap.get(lowerCasePkName);
					if (primaryKey == null) {
						logger.error("发现外键 schema catalog = " + schema + ", " + catalog + ", " + table.getName() + ", FKs=" + fkName + ", TableName="
								+ tempTableName + " primaryKey=" + pkName + " 找不到！");
						// A foreign key whose referenced primary key is unknown is dropped
						// entirely, with no entry in the cache.
						continue;
					}
					int keySeq = rs.getInt("KEY_SEQ");
					// KEY_SEQ is the column's position within the foreign key and is used to ask
					// for the referenced primary key column at the same position, for example
					// KEY_SEQ 2 for the second column of a two-column key.
					ColumnMetadata pkColumn = getPrimaryKeyColumnByKeySeq(primaryKey, keySeq);
					if (pkColumn == null) {
						// 主键列为空
						logger.error("发现外键 schema catalog = " + schema + ", " + catalog + ", " + table.getName() + ", FKs=" + fkName + ", TableName="
								+ tempTableName + " fkColumnName=" + fkColumnName + "KEY_SEQ=" + keySeq + " 对应的主键列找不到！");
					}

					// The table map is created only after the referenced key is resolved, so a
					// table whose foreign keys all fail to resolve gets no entry and later calls
					// return null for it.
					if (tableMap == null) {
						tableMap = new HashMap<String, ForeignKeyMetadata>();
						schemaCatalogMap.put(tempLowerCaseTableName, tableMap);
						tableSize++;
					}

					itemSize++;
					ForeignKeyMetadata metadata = tableMap.get(lowerCaseFkName);
					if (metadata == null) {
						// The referenced table name comes from the resolved primary key, not from
						// the result row.
						metadata = new ForeignKeyMetadata(fkName, tempTableName, primaryKey.getTableName());
						tableMap.put(lowerCaseFkName, metadata);
					}
					if (fkColumnName != null) {
						// The foreign key column is looked up under the table name stored in the
						// metadata; a missing column is not added to the key.
						ColumnMetadata fkColumn = getLoadedTableColumn(schemaCatalogKey, metadata.getTableName().toLowerCase(), fkColumnName.toLowerCase());
						if (fkColumn != null) {
							fkColumn.addReferForeignKeys(metadata);
							metadata.addColumn(fkColumn);
						}
					}
					if (pkColumn != null) {
						pkColumn.addReferPrimaryKeyForeignKeys(metadata);
						// Each resolved primary key column records the foreign keys pointing at
						// it, giving navigation from both sides.
						metadata.addPkColumn(pkColumn);
					}

				}

			}

			if (logger.isInfoEnabled()) {
				logger.info("获取指定schema catalog中表相关的外键信息。耗时：" + (System.currentTimeMillis() - start) + "毫秒 schema catalog = " + schema + ", "
						+ catalog + ", 表数目： " + tableSize + ", 详细数目：" + itemSize);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
			if (isGetNewConnection) {
				JdbcUtils.closeConnection(connection);
			}
		}
		// Set even after a SQLException, so the query is not retried for this key.
		loadedForeignKeysMap.put(schemaCatalogKey, Boolean.TRUE);
		tableMap = schemaCatalogMap.get(lowerCaseTableName);
		if (logger.isDebugEnabled()) {
			logger.debug("获取指定schema catalog中表相关的主键信息。耗时：" + (System.currentTimeMillis() - start) + "毫秒 schema catalog = " + schema + ", "
					+ catalog + ", " + table.getName() + ", 表数目：" + tableSize + ", 详细数目：" + itemSize);
		}
		return tableMap;
	}

	/**
	 * NON_UNIQUE is 0 for unique indexes and 1 otherwise. Index and column views are joined on
	 * index name, and rows are ordered so each index's columns arrive together in position order.
	 */
	private static final String GET_TABLE_INDEXES_SQL = "SELECT A.TABLE_NAME, A.INDEX_NAME, " + "CASE A.UNIQUENESS  WHEN 'UNIQUE' THEN  0  ELSE 1 END AS NON_UNIQUE, "
			+ "B.COLUMN_NAME, " + "B.COLUMN_POSITION FROM USER_INDEXES A, USER_IND_COLUMNS B "
			+ "WHERE A.INDEX_NAME=B.INDEX_NAME " + "ORDER BY A.TABLE_NAME, A.INDEX_NAME, B.COLUMN_POSITION";

	/**
	 * COLUMN_SIZE takes DATA_PRECISION when set, otherwise the character length for character
	 * types and the byte length for the rest, so VARCHAR2(50 CHAR) gives 50 and NUMBER(10,2) gives
	 * 10 with DECIMAL_DIGITS 2. COLUMN_DEF is always null. DATA_TYPE maps listed type names to
	 * numeric codes, with 1111 for any other name.
	 */
	private static final String GET_TABLE_COLUMNS_SQL = "SELECT T.TABLE_NAME, " + "T.COLUMN_NAME, " + "NULL AS COLUMN_DEF, "
			+ "DECODE (T.DATA_PRECISION, NULL, DECODE (T.DATA_TYPE, 'CHAR', T.CHAR_LENGTH,"
			+ "  'VARCHAR', T.CHAR_LENGTH, 'VARCHAR2', T.CHAR_LENGTH, 'NVARCHAR2', T.CHAR_LENGTH, 'NCHAR', T.CHAR_LENGTH, T.DATA_LENGTH), T.DATA_PRECISION) "
			+ "   AS COLUMN_SIZE, " + "T.DATA_SCALE AS DECIMAL_DIGITS, " + "DECODE (T.NULLABLE, 'N', 'NO', 'YES') AS IS_NULLABLE, "
			+ "DECODE (T.DATA_TYPE, 'CHAR', 1, 'VARCHAR2', 12, 'NUMBER', 3, 'LONG', -1, 'DATE', 93, 'RAW', -3, 'LONG RAW', -4, 'BLOB', 2004, 'CLOB', 2005, 'BFILE', -13, 'FLOAT', 6, 'TIMESTAMP(6)', 93, 'TIMESTAMP(6) WITH TIME ZONE', -101, "
			+ " 'TIMESTAMP(6) WITH LOCAL TIME ZONE', -102, 'INTERVAL YEAR(2) TO MONTH', -103, 'INTERVAL DAY(2) TO SECOND(6)', -104, 'BINARY_FLOAT', 100, 'BINARY_DOUBLE', 101, 'XMLTYPE', 2007, 1111) "
			+ "AS DATA_TYPE, " + "T.DATA_TYPE" + " AS TYPE_NAME " + " FROM USER_TAB_COLUMNS T";

	/**
	 * Only TABLE_NAME and the current user are real values; catalog, type and remarks are returned
	 * as null.
	 */
	private static final String GET_TABLES_SQL = "SELECT" + " NULL AS TABLE_CAT," + " USER AS TABLE_SCHEM, " + "TABLE_NAME AS TABLE_NAME,"
			+ " NULL AS TABLE_TYPE," + " NULL AS REMARKS" + " FROM USER_TABLES";

	// @TABLE_CAT @TABLE_SCHEM @TABLE_NAME @COLUMN_NAME
	// @KEY_SEQ @PK_NAME
	private static final String GET_TABLE_PRIMARY_KEYS_SQL = "SELECT NULL AS TABLE_CAT, USER AS TABLE_SCHEM, "
			+ "C.TABLE_NAME, C.COLUMN_NAME, C.POSITION AS KEY_SEQ, " + "K.CONSTRAINT_NAME AS PK_NAME" + "\tFROM USER_CONS_COLUMNS C,  "
			+ "USER_CONSTRAINTS K " + "WHERE K.CONSTRAINT_TYPE = 'P' AND K.TABLE_NAME = C.TABLE_NAME " + "AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME "
			+ "ORDER BY C.TABLE_NAME, C.POSITION";

	/**
	 * Each row is one column of a referential constraint, with the referenced constraint's name as
	 * PK_NAME. Rows are ordered by table, constraint and position.
	 */
	private static final String GET_TABLE_FOREIGN_KEYS_SQL = "SELECT NULL AS FKTABLE_CAT,  USER AS FKTABLE_SCHEM, "
			+ "COL.TABLE_NAME AS FKTABLE_NAME, COL.COLUMN_NAME AS FKCOLUMN_NAME, COL.CONSTRAINT_NAME AS"
			+ " FK_NAME, COL.POSITION AS KEY_SEQ, C.R_CONSTRAINT_NAME AS PK_NAME FROM USER_CONS_COLUMNS COL JOIN USER_CONSTRAINTS C ON COL.CONSTRAINT_NAME = "
			+ "C.CONSTRAINT_NAME WHERE C.CONSTRAINT_TYPE = 'R' ORDER BY FKTABLE_NAME, FK_NAME,"
			+ " KEY_SEQ";
	/**
	 * Lists unique constraints of the current user by name and table, set for the superclass in
	 * the constructor.
	 */
	private static final String GET_UNIQUE_KEY_CONSTRAINT_SQL = "SELECT CONSTRAINT_NAME KEY_NAME, TABLE_NAME from USER_CONSTRAINTS WHERE CONSTRAINT_TYPE = 'U'";
}
