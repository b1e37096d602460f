/*
 * Reads JDBC metadata for a whole schema/catalog pair in bulk and caches it in nested maps. The
 * maps are keyed first by a schema–catalog key, then by lowercase table name, then by lowercase
 * column, key or index name. The first request for a key, from getTableMetadata or initTables,
 * runs loadSchemaCatalogMetadataIfNeed under the object's monitor. It reads columns, then
 * unique-constraint names, then tables, and only then each table's primary key, foreign keys and
 * indexes, which are linked back onto the already loaded ColumnMetadata objects. An optional
 * filter drops rows whose catalog and schema differ from the requested pair, and
 * getTablesOfChecked can limit loading to a set of table names.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import com.selnotix.kmss.common.exception.JDBCExceptionHelper;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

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

import org.hibernate.HibernateException;
import org.hibernate.annotations.common.util.StringHelper;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.jdbc.connections.internal.DatasourceConnectionProviderImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DelegatingDataSource;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.util.StringUtils;

public class FastDatabaseMetadata extends DatabaseMetadata {

	/**
	 * Connection used by loadAllUniqueConstraintKeys to run its SQL; that method replaces it with
	 * a fresh one when it finds it closed.
	 */
	protected Connection connection;

	private static final Logger logger = LoggerFactory.getLogger(FastDatabaseMetadata.class);

	protected static final String SCHEMA_CATALOG_KEY_SEP = ".";

	/**
	 * Marks which schema–catalog keys are fully loaded. A key is put only after every loading
	 * stage has finished, so the lock-free containsKey check in loadSchemaCatalogMetadataIfNeed
	 * skips the monitor once loading is done. The other caches are plain HashMaps and are filled
	 * while that monitor is held.
	 */
	protected final Map<String, Boolean> loadedSchemaCatalogMap = new ConcurrentHashMap<String, Boolean>(1);

	// schemaName+catalogName,TableName, ColumnName, ColumnMetadata
	protected Map<String, Map<String, Map<String, ColumnMetadata>>> loadedSchemaCatalogTableColumnsMap = new HashMap<String, Map<String, Map<String, ColumnMetadata>>>(
			1);

	// schemaName+catalogName,TableName, ForeignKeysName,ForeignKeysMetadata
	protected Map<String, Map<String, Map<String, ForeignKeyMetadata>>> loadedSchemaCatalogTableForeignKeysMap = new HashMap<String, Map<String, Map<String, ForeignKeyMetadata>>>(
			1);

	// schemaName+catalogName, TableName, IndexName, IndexMetadata
	protected Map<String, Map<String, Map<String, IndexMetadata>>> loadedSchemaCatalogTableIndexesMap = new HashMap<String, Map<String, Map<String, IndexMetadata>>>(
			1);

	// schemaName+catalogName, TableName, PrimaryKeyMetadata
	protected Map<String, Map<String, PrimaryKeyMetadata>> loadedSchemaCatalogTablePrimaryKeysMap = new HashMap<String, Map<String, PrimaryKeyMetadata>>(
			1);

	// schemaName+catalogName, TableName, TableMetadata
	protected Map<String, Map<String, TableMetadata>> loadedSchemaCatalogTableMap = new HashMap<String, Map<String, TableMetadata>>(
			1);

	// schemaName+catalogName, Set<KeyName>
	protected Map<String, Set<String>> loadedSchemaCatalogUniqueConstraintKeyMap = new HashMap<String, Set<String>>();

	/**
	 * When true, rows from the driver whose catalog or schema is set must match the requested pair
	 * exactly, as lowercase catalog followed by lowercase schema, or they are skipped and counted
	 * as ignored.
	 */
	protected boolean isfilterTableSchema = false;

	/**
	 * Uses extras set to true, no schema or catalog, and unquoted identifiers.
	 */
	public FastDatabaseMetadata(Connection connection, Dialect dialect) throws SQLException {
		this(connection, dialect, true, null, null, false);
	}

	public FastDatabaseMetadata(Connection connection, Dialect dialect, String schema, String catalog, boolean isQuoted)
			throws SQLException {
		this(connection, dialect, true, schema, catalog, isQuoted);
	}

	public FastDatabaseMetadata(Connection connection, Dialect dialect, boolean extras, String schema, String catalog,
			boolean isQuoted) throws SQLException {
		super(connection, dialect, extras, schema, catalog, isQuoted);

		// Inherited flag, set to true by every constructor of this class.
		this.supportBatchFastModel = true;

		// The filter flag is still false at this point, so this debug line only appears when a
		// subclass overrides isFilterTableSchema to return true.
		if (dialect != null && isFilterTableSchema()) {
			if (logger.isDebugEnabled()) {
				logger.debug("isFilterTableSchema database Dialect is" + dialect.getClass().getName());
			}
		}
		this.connection = connection;
	}

	public FastDatabaseMetadata(Connection connection, Dialect dialect, boolean extras, String schema, String catalog,
			boolean isQuoted, boolean isfilterTableSchema) throws SQLException {
		super(connection, dialect, extras, schema, catalog, isQuoted);
		// The flag is stored before the log check, so here the field itself decides whether the
		// dialect is logged.
		this.isfilterTableSchema = isfilterTableSchema;
		this.supportBatchFastModel = true;
		if (dialect != null && isfilterTableSchema) {
			logger.info("isFilterTableSchema database Dialect is" + dialect.getClass().getName());
		}
		this.connection = connection;
	}

	@Override
	public TableMetadata getTableMetadata(String name, String schema, String catalog, boolean isQuoted)
			throws HibernateException {
		// Loading is triggered lazily here, so the first lookup for a new schema–catalog pair pays
		// for reading the whole pair.
		loadSchemaCatalogMetadataIfNeed(schema, catalog, isQuoted);

		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
		// Taken because the per-key table maps are HashMaps filled under this same monitor during
		// loading.
		synchronized (this) {
			Map<String, TableMetadata> tableMap = loadedSchemaCatalogTableMap.get(schemaCatalogKey);
			if (tableMap == null || name == null) {
				return null;
			}
			// Tables are stored under lowercase names, so the lookup is case-insensitive: "KM_DOC"
			// and "km_doc" find the same entry. It returns null when the pair has no table map or
			// the name is null.
			return tableMap.get(name.toLowerCase());
		}
	}

	/**
	 * 覆盖父类方法，批量加载当前schema catalog中的元数据
	 */
	@Override
	protected void initTables() throws SQLException {
		// Uses the schema, catalog and quoting the object was built with, so the inherited table
		// loading is replaced by one bulk load of that pair.
		loadSchemaCatalogMetadataIfNeed(schema, catalog, isQuoted);
	}

	@Override
	public String toString() {
		// Lists the identifiers placed into the inherited tables map, plus the inherited
		// sequences.
		return "FastDatabaseMetadata" + tables.keySet().toString() + sequences.toString();
	}

	/**
	 * 判断当前类中，对schema和catalog过滤字段是否过滤
	 * 
	 * @return true过滤 false没有过滤
	 */
	protected boolean isFilterTableSchema() {
		// Subclasses may override this. Every filter check in the loaders goes through this method
		// rather than the field.
		return isfilterTableSchema;
	}

	/**
	 * Double-checked loading: the first check avoids the monitor once a key is marked, and the
	 * second check stops a thread that waited on the monitor from loading the same key again. If
	 * any stage throws, the key is never marked, and the next call retries.
	 */
	private void loadSchemaCatalogMetadataIfNeed(String schema, String catalog, boolean isQuoted) {
		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);

		if (!loadedSchemaCatalogMap.containsKey(schemaCatalogKey)) {
			synchronized (this) {
				if (loadedSchemaCatalogMap.containsKey(schemaCatalogKey)) {
					return;
				}
				// The static counters are set in stages: all=1/current=0 before columns, current=1
				// after unique keys, then all=number of tables that had columns. loadAllTables
				// then moves current up once per table as it attaches keys and indexes.
				DatabaseMetadataFactory.checkAllCount = 1;
				DatabaseMetadataFactory.checkCurrentCount = 0;

				// 批量加载表字段
				loadAllTableColumns(schema, catalog, isQuoted);

				// 加载唯一键约束
				loadAllUniqueConstraintKeys(schema, catalog, isQuoted);

				DatabaseMetadataFactory.checkCurrentCount = 1;
				// 批量加载表信息
				int tableSize = 0;
				Map<String, Map<String, ColumnMetadata>> schemaCatalogMap = loadedSchemaCatalogTableColumnsMap
						.get(schemaCatalogKey);
				if (schemaCatalogMap != null) {
					// Only tables that survived the filter and the selected-table check in
					// loadAllTableColumns are counted here.
					tableSize = schemaCatalogMap.size();
				}
				DatabaseMetadataFactory.checkAllCount = tableSize;
				loadAllTables(schema, catalog, isQuoted);
				DatabaseMetadataFactory.checkCurrentCount = tableSize;

				loadedSchemaCatalogMap.put(schemaCatalogKey, Boolean.TRUE);
			}
		}

	}

	/**
	 * Reads every table of the pair in one getTables call and adds a TableMetadata for each new
	 * lowercase name. Each one is also put into the inherited tables map under identifier(catalog,
	 * schema, name). A second pass over all cached tables then loads the primary key, foreign keys
	 * and indexes of each table one table at a time.
	 */
	protected void loadAllTables(String schema, String catalog, boolean isQuoted) {

		logger.info("加载所有表相关的信息 start");

		long start = System.currentTimeMillis();
		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);

		ResultSet rs = null;

		int tableSize = 0;
		int filteredTableSize = 0;
		int itemSize = 0;

		// The table map is registered before the query, so it exists, possibly empty, even when
		// the query fails with the tolerated error code.
		Map<String, TableMetadata> tableMap = loadedSchemaCatalogTableMap.get(schemaCatalogKey);
		if (tableMap == null) {
			tableMap = new HashMap<String, TableMetadata>();
			loadedSchemaCatalogTableMap.put(schemaCatalogKey, tableMap);
		}

		List<String> filteredCatalogSchemaList = null;
		// 避免string翻转时，产生nullpoint异常，所以用""代替
		String filterCatalogSchemaName = null;
		// 在所有数据库中过滤，避免多个表冲突
		if (isFilterTableSchema()) {
			filteredCatalogSchemaList = new ArrayList<String>();
			// Built as lowercase catalog then lowercase schema, with no separator: catalog "KMS"
			// and schema "DBO" give "kmsdbo", which every row's own catalog and schema must
			// reproduce.
			filterCatalogSchemaName = StringUtil.getString(catalog).toLowerCase()
					+ StringUtil.getString(schema).toLowerCase();
		}

		try {
			// The schema and catalog are passed in the case the database stores identifiers in, so
			// the pattern matches on drivers that compare them exactly. The null table pattern
			// asks for every table of the inherited TYPES.
			if (isQuoted && meta.storesMixedCaseQuotedIdentifiers()) {
				rs = meta.getTables(catalog, schema, null, TYPES);
			} else if ((isQuoted && meta.storesUpperCaseQuotedIdentifiers())
					|| (!isQuoted && meta.storesUpperCaseIdentifiers())) {
				rs = meta.getTables(
						StringHelper.toUpperCase(catalog),
						StringHelper.toUpperCase(schema),
						null, TYPES);
			} else if ((isQuoted && meta.storesLowerCaseQuotedIdentifiers())
					|| (!isQuoted && meta.storesLowerCaseIdentifiers())) {
				rs = meta.getTables(
						StringHelper.toLowerCase(catalog),
						StringHelper.toLowerCase(schema),
						null, TYPES);
			} else {
				rs = meta.getTables(catalog, schema, null, TYPES);
			}

			// A null set means no restriction. Otherwise only tables whose lowercase name is in
			// the set are loaded.
			Set<String> tablesOfChecked = this.getTablesOfChecked();
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				String tableSchema = rs.getString("TABLE_SCHEM");
				String tableCatalog = rs.getString("TABLE_CAT");

				// 只针对汇总的表进行schema/catalog过滤
				if (isFilterTableSchema() && (tableSchema != null || tableCatalog != null)) {

					String tableCatalogSchemaName = StringUtil.getString(tableCatalog).toLowerCase()
							+ StringUtil.getString(tableSchema).toLowerCase();

					// 对schema 和 catalog是要同时匹配的
					if (!tableCatalogSchemaName.equals(filterCatalogSchemaName)) {
						filteredTableSize++;
						// Each distinct skipped catalog–schema name is recorded once, only for the
						// summary log.
						if (!filteredCatalogSchemaList.contains(tableCatalogSchemaName)) {
							filteredCatalogSchemaList.add(tableCatalogSchemaName);
						}
						continue;
					}
				}
				if (tableName != null) {
					tableName = tableName.toLowerCase();
					itemSize++;

					// 无论是校验批量表还是全库校验，都只针对选择模块的表信息.
					if (tablesOfChecked != null && !tablesOfChecked.contains(tableName)) {
						if (logger.isDebugEnabled()) {
							logger.debug("loadAllTables时， 表" + tableName + "不在选择范围当中，跳过");
						}
						continue;
					}

					// Names already present from an earlier call are left as they are, so only new
					// tables are counted and built.
					TableMetadata table = tableMap.get(tableName);
					if (table == null) {
						if (logger.isDebugEnabled()) {
							logger.debug("found table schema=" + schema + "catalog=" + catalog + " detail =" +
									rs.getString("TABLE_CAT") + "," +
									rs.getString("TABLE_SCHEM") + "," +
									rs.getString("TABLE_NAME") + "," +
									rs.getString("TABLE_TYPE") + "," +
									rs.getString("REMARKS"));
						}
						// The table receives the same column map that loadAllTableColumns built,
						// or null when that table had no loaded columns.
						TableMetadata metadata = new TableMetadata(rs,
								getLoadedTableColumns(schemaCatalogKey, tableName));
						tableMap.put(tableName, metadata);

						Object identifier = identifier(catalog, schema, tableName);

						tables.put(identifier, metadata);
						tableSize++;
					}
				}
			}
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			// For error code 1424 the exception is only logged as a warning, and loading carries
			// on with the tables read so far. Any other code is converted through the inherited
			// sqlExceptionConverter and thrown, which leaves the key unloaded.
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

		// 批量查询所有信息

		// primary key
		// foreign key
		// index
		tableSize = 0;
		if (!tableMap.isEmpty()) {
			// Iterates every cached table of the key, including ones built by earlier calls. Those
			// calls return cached results from the per-table caches instead of querying again.
			Iterator<TableMetadata> itr = tableMap.values().iterator();
			while (itr.hasNext()) {
				TableMetadata table = itr.next();
				if (table != null) {
					table.setPrimaryKey(getTablePrimaryKey(schema, catalog, isQuoted,
							table));

					Map<String, ForeignKeyMetadata> tempForeignKeyMetadatas = getTableForeignKeys(schema, catalog, isQuoted,
							table);

					table.addForeignKeys(tempForeignKeyMetadatas);

					Map<String, IndexMetadata> temIndexMetadatas = getTableIndexes(schema, catalog, isQuoted,
							table);
					table.addIndexes(temIndexMetadatas);

					tableSize++;
					// Advances the shared static counter once per table, up to the size of the
					// table map.
					DatabaseMetadataFactory.checkCurrentCount = tableSize;
				}
			}

		}

		logger.debug("加载指定schema catalog中所有表信息。耗时："
				+
				(System.currentTimeMillis() - start) +
				"毫秒"
				+
				" schema catalog = " +
				schema + ", " + catalog +
				", 表数目:" +
				tableSize +
				" 忽略表数目=" + filteredTableSize + ", 详细数目：" +
				itemSize +
				"  已过滤catalog schema 列表：" +
				(isFilterTableSchema() ? StringUtils.collectionToDelimitedString(filteredCatalogSchemaList, ",") : ""));

		logger.info("加载所有表相关的信息 end");
	}

	/**
	 * Reads every column of the pair in one getColumns call, with null table and column patterns.
	 * It groups them as table name, then column name, both in lowercase, inside the key's map,
	 * applying the same filter and selected-table rules as loadAllTables. A later row with the
	 * same lowercase column name for a table replaces the earlier one.
	 */
	protected void loadAllTableColumns(String schema, String catalog, boolean isQuoted) {
		long start = System.currentTimeMillis();
		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);

		ResultSet rs = null;

		int tableSize = 0;
		int itemSize = 0;

		int filteredColumnSize = 0;

		Map<String, Map<String, ColumnMetadata>> schemaCatalogMap = loadedSchemaCatalogTableColumnsMap
				.get(schemaCatalogKey);
		if (schemaCatalogMap == null) {
			schemaCatalogMap = new HashMap<String, Map<String, ColumnMetadata>>();
			loadedSchemaCatalogTableColumnsMap.put(schemaCatalogKey, schemaCatalogMap);
		}

		// 过滤列表
		List<String> filteredCatalogSchemaList = null;
		// 避免string翻转时，产生nullpoint异常，所以用""代替
		String filterCatalogSchemaName = null;

		// 在所有数据库中过滤，避免多个表冲突
		if (isFilterTableSchema()) {
			filteredCatalogSchemaList = new ArrayList<String>();

			filterCatalogSchemaName = StringUtil.getString(catalog).toLowerCase()
					+ StringUtil.getString(schema).toLowerCase();
		}

		try {
			// 全部获取所有; as in loadAllTables, the schema and catalog are passed in the case the
			// database stores identifiers in.
			if (isQuoted && meta.storesMixedCaseQuotedIdentifiers()) {
				rs = meta.getColumns(catalog, schema, null, null);
			} else if ((isQuoted && meta.storesUpperCaseQuotedIdentifiers())
					|| (!isQuoted && meta.storesUpperCaseIdentifiers())) {
				rs = meta.getColumns(StringHelper.toUpperCase(catalog), StringHelper.toUpperCase(schema), null, null);
			} else if ((isQuoted && meta.storesLowerCaseQuotedIdentifiers())
					|| (!isQuoted && meta.storesLowerCaseIdentifiers())) {
				rs = meta.getColumns(StringHelper.toLowerCase(catalog), StringHelper.toLowerCase(schema), null, null);
			} else {
				rs = meta.getColumns(catalog, schema, null, null);
			}
			
			// On any SQLException the error is thrown, so the key is not marked as loaded.
			Set<String> tablesOfChecked = this.getTablesOfChecked();
			while (rs.next()) {
				// Counts every row returned, including ones later skipped by the filter or the
				// selected-table check.
				++itemSize;
				String tableName = rs.getString("TABLE_NAME");
				String tableSchema = rs.getString("TABLE_SCHEM");
				String tableCatalog = rs.getString("TABLE_CAT");

				// 只针对汇总的表进行schema catalog过滤
				if (isFilterTableSchema() && (tableSchema != null || tableCatalog != null)) {

					String tableCatalogSchemaName = StringUtil.getString(tableCatalog).toLowerCase()
							+ StringUtil.getString(tableSchema).toLowerCase();

					// 对schema 和 catalog是要同时匹配的
					if (!tableCatalogSchemaName.equals(filterCatalogSchemaName)) {
						++filteredColumnSize;
						if (!filteredCatalogSchemaList.contains(tableCatalogSchemaName)) {
							filteredCatalogSchemaList.add(tableCatalogSchemaName);
						}
						continue;
					}
				}

				if (tableName != null) {
					tableName = tableName.toLowerCase();

					// 无论是校验批量表还是全库校验，都只针对选择模块的表信息.
					if (tablesOfChecked != null && !tablesOfChecked.contains(tableName)) {
						if (logger.isDebugEnabled()) {
							logger.debug("loadAllTableColumns时，" + "表" + tableName + "不在选择模块范围内，跳过");
						}
						continue;
					}
					Map<String, ColumnMetadata> tableMap = schemaCatalogMap.get(tableName);
					if (tableMap == null) {
						// A table's column map is created on its first surviving row, so tableSize
						// counts tables that have at least one kept column.
						tableMap = new HashMap<String, ColumnMetadata>(8);
						schemaCatalogMap.put(tableName, tableMap);
						++tableSize;
					}
					ColumnMetadata metadata = new ColumnMetadata(rs);
					tableMap.put(metadata.getName().toLowerCase(), metadata);
				}
			}
		} catch (SQLException e) {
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
			logger.debug("加载指定schema catalog中所有表相关的列信息。耗时："
					+ (System.currentTimeMillis() - start)
					+ "毫秒"
					+ " schema catalog = "
					+ schema
					+ ", "
					+ catalog
					+ ""
					+ ", 表数目:"
					+ tableSize
					+ ", 详细数目："
					+ itemSize
					+ ", 忽略详细数目："
					+ filteredColumnSize
					+ "  已过滤catalog schema 列表："
					+ (isFilterTableSchema() ? StringUtils.collectionToDelimitedString(filteredCatalogSchemaList, ",") : ""));
		}
	}

	/**
	 * Returns the cached primary key for the table or queries getPrimaryKeys, with catalog and
	 * schema as given and the table name as the driver reported it. One PrimaryKeyMetadata is
	 * built from the first row with both PK_NAME and TABLE_NAME set, and each such row adds its
	 * column. A SQLException is only logged, and whatever was built is returned. When no row
	 * qualifies, null is returned and nothing is cached, so a later call queries again.
	 */
	protected PrimaryKeyMetadata getTablePrimaryKey(String schema, String catalog, boolean isQuoted,
			TableMetadata table) {

		long start = System.currentTimeMillis();
		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);

		ResultSet rs = null;

		int itemSize = 0;

		Map<String, PrimaryKeyMetadata> primaryKeysMap = loadedSchemaCatalogTablePrimaryKeysMap.get(schemaCatalogKey);
		if (primaryKeysMap == null) {
			primaryKeysMap = new HashMap<String, PrimaryKeyMetadata>();
			loadedSchemaCatalogTablePrimaryKeysMap.put(schemaCatalogKey, primaryKeysMap);
		}

		// Caches are keyed by lowercase name, while the driver query keeps the original name.
		String lowerCaseTableName = table.getName().toLowerCase();
		PrimaryKeyMetadata primaryKey = primaryKeysMap.get(lowerCaseTableName);
		if (primaryKey != null) {
			return primaryKey;
		}

		try {
			rs = meta.getPrimaryKeys(
					catalog,
					schema,
					table.getName());

			while (rs.next()) {
				String pkName = rs.getString("PK_NAME"); // the name of the
															// primary key
				String tempTableName = rs.getString("TABLE_NAME");

				if (pkName != null && tempTableName != null) {
					++itemSize;
					if (primaryKey == null) {
						primaryKey = new PrimaryKeyMetadata(rs);
						// Cached as soon as it is created, so rows read later in this loop still
						// extend the cached instance.
						primaryKeysMap.put(lowerCaseTableName, primaryKey);
					}

					String pkColumnName = rs.getString("COLUMN_NAME");
					if (pkColumnName != null) {
						// The column is looked up among the loaded columns of this same table.
						// Linking it lets the column know it belongs to the key.
						ColumnMetadata pkColumn = getLoadedTableColumn(schemaCatalogKey,
								lowerCaseTableName,
								pkColumnName.toLowerCase());
						if (pkColumn != null) {
							pkColumn.setReferPrimaryKey(primaryKey);

							if (logger.isDebugEnabled()) {
								logger.debug("发现主键 schema catalog schema catalog = " +
										schema + ", " + catalog + ", " + table.getName() +
										", PKs=" + pkName + ", TableName=" + tempTableName +
										" primaryKey=" + primaryKey.getName() + rs.getString("TABLE_CAT") + " , " + rs.getString("TABLE_SCHEM"));
							}
						}
						primaryKey.addColumn(pkColumn);
					}
				} else {
					logger.error("加载指定schema catalog中表相关的主键信息遇到空。"
							+
							"耗时："
							+
							(System.currentTimeMillis() - start)
							+
							"毫秒" +
							" schema catalog = " +
							schema + ", " + catalog +
							", " + table.getName() +
							", PKs=" + pkName + ", TableName=" + tempTableName);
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
			logger.debug("加载指定schema catalog中表相关的主键信息。"
					+
					"耗时："
					+
					(System.currentTimeMillis() - start)
					+
					"毫秒" +
					" schema catalog = " +
					schema + ", " + catalog +
					", " + table.getName() +
					", 详细数目：" +
					itemSize);
		}

		return primaryKey;
	}

	/**
	 * Returns the cached foreign keys of the table, keyed by lowercase FK_NAME, or reads them with
	 * getImportedKeys. Rows sharing a name build one multi-column ForeignKeyMetadata, and each
	 * side's column is linked both ways with its key. The map is cached right after the query
	 * opens, so a later error leaves a partial map in the cache. If the query itself throws, null
	 * is returned and nothing is cached.
	 */
	protected Map<String, ForeignKeyMetadata> getTableForeignKeys(String schema, String catalog, boolean isQuoted,
			TableMetadata table) {

		long start = System.currentTimeMillis();
		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);

		ResultSet rs = null;

		int itemSize = 0;

		Map<String, Map<String, ForeignKeyMetadata>> schemaCatalogMap = loadedSchemaCatalogTableForeignKeysMap
				.get(schemaCatalogKey);
		if (schemaCatalogMap == null) {
			schemaCatalogMap = new HashMap<String, Map<String, ForeignKeyMetadata>>();
			loadedSchemaCatalogTableForeignKeysMap.put(schemaCatalogKey, schemaCatalogMap);
		}

		String lowerCaseTableName = table.getName().toLowerCase();
		Map<String, ForeignKeyMetadata> tableMap = schemaCatalogMap.get(lowerCaseTableName);
		if (tableMap != null) {
			return tableMap;
		}

		try {
			// no catalog set: the program's own (the driver would search the information schema of every table)
			rs = meta.getImportedKeys(
					catalog == null ? meta.getConnection().getCatalog() : catalog,
					schema,
					table.getName());

			tableMap = new HashMap<String, ForeignKeyMetadata>();
			schemaCatalogMap.put(lowerCaseTableName, tableMap);

			while (rs.next()) {
				String fkName = rs.getString("FK_NAME");
				if (fkName != null) {
					fkName = fkName.toLowerCase();
					++itemSize;
					// A composite foreign key returns one row per column under the same name, so
					// the first row creates the metadata and later rows only add columns.
					ForeignKeyMetadata metadata = tableMap.get(fkName);
					if (metadata == null) {
						metadata = new ForeignKeyMetadata(rs);
						tableMap.put(fkName, metadata);
					}

					String fkColumnName = rs.getString("FKCOLUMN_NAME");
					String pkColumnName = rs.getString("PKCOLUMN_NAME");

					if (fkColumnName != null && pkColumnName != null) {
						// The foreign-key side uses the table name stored in the metadata, and the
						// referenced side uses the primary-key table's name. Either column is
						// linked only when that table's columns were loaded under the same
						// schema–catalog key.
						ColumnMetadata fkColumn = getLoadedTableColumn(
								schemaCatalogKey,
								metadata.getTableName().toLowerCase(),
								fkColumnName.toLowerCase());
						if (fkColumn != null) {
							fkColumn.addReferForeignKeys(metadata);
							metadata.addColumn(fkColumn);
						}

						ColumnMetadata pkColumn = getLoadedTableColumn(
								schemaCatalogKey,
								metadata.getPkTableName().toLowerCase(),
								pkColumnName.toLowerCase());
						if (pkColumn != null) {
							pkColumn.addReferPrimaryKeyForeignKeys(metadata);
							metadata.addPkColumn(pkColumn);
						}
					} else {
						logger.error("加载指定schema catalog中表相关的外键信息遇到空。"
								+
								"耗时："
								+
								(System.currentTimeMillis() - start)
								+
								"毫秒" +
								" schema catalog = " +
								schema + ", " + catalog +
								", " + table.getName() +
								", fkColumnName=" + fkColumnName + ", pkColumnName=" + pkColumnName + ", fkName=" + fkName);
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
			logger.debug("获取指定schema catalog中表相关的外键信息。"
					+
					"耗时："
					+
					(System.currentTimeMillis() - start)
					+
					"毫秒" +
					" schema catalog = " +
					schema + ", " + catalog +
					", " + table.getName() +
					", 详细数目：" +
					itemSize);
		}

		return tableMap;
	}

	/**
	 * Returns the cached indexes of the table, keyed by lowercase INDEX_NAME, or reads them with
	 * getIndexInfo. The empty map is cached before the query, so a failing query still leaves an
	 * empty entry and is not retried. Each index is flagged unique when its table and name appear
	 * among the loaded unique-constraint keys.
	 */
	protected Map<String, IndexMetadata> getTableIndexes(String schema, String catalog, boolean isQuoted,
			TableMetadata table) {
		long start = System.currentTimeMillis();

		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);

		ResultSet rs = null;

		int itemSize = 0;

		Map<String, Map<String, IndexMetadata>> schemaCatalogMap = loadedSchemaCatalogTableIndexesMap
				.get(schemaCatalogKey);
		if (schemaCatalogMap == null) {
			schemaCatalogMap = new HashMap<String, Map<String, IndexMetadata>>();
			loadedSchemaCatalogTableIndexesMap.put(schemaCatalogKey, schemaCatalogMap);
		}

		String lowerCaseTableName = table.getName().toLowerCase();
		Map<String, IndexMetadata> tableMap = schemaCatalogMap.get(lowerCaseTableName);
		if (tableMap != null) {
			return tableMap;
		}
		tableMap = new HashMap<String, IndexMetadata>();
		schemaCatalogMap.put(lowerCaseTableName, tableMap);

		try {
			// unique=false asks for all indexes, not just unique ones, and approximate=true lets
			// the driver return cached or estimated values.
			rs = meta.getIndexInfo(
					catalog,
					schema,
					table.getName(),
					false, // boolean unique,
					true // boolean approximate
					);
			while (rs.next()) {

				// Statistic rows describe the table, not an index, so they are skipped before any
				// name is read.
				if (rs.getShort("TYPE") == DatabaseMetaData.tableIndexStatistic) {
					continue;
				}

				String indexName = rs.getString("INDEX_NAME"); // the name of the
																// index
				String tableName = rs.getString("TABLE_NAME");

				if (indexName != null && tableName != null) {
					// 统一小写
					indexName = indexName.toLowerCase();
					++itemSize;

					IndexMetadata metadata = tableMap.get(indexName);
					if (metadata == null) {
						// The uniqueness flag is decided only when the index is first seen, from
						// the constraint set for this key. For example, table "KM_DOC" with index
						// "uk_doc_no" is looked up as "km_doc.uk_doc_no".
						metadata = new IndexMetadata(rs, isUniqueKeyConstraint(schemaCatalogKey, tableName, indexName));
						tableMap.put(indexName, metadata);
					}
					String indexColumnName = rs.getString("COLUMN_NAME");
					if (indexColumnName != null) {

						// The column is looked up among this table's loaded columns, and the index
						// is added to the column's list of indexes when it is found.
						ColumnMetadata indexColumn = getLoadedTableColumn(
								schemaCatalogKey,
								lowerCaseTableName,
								indexColumnName.toLowerCase());

						if (indexColumn != null) {
							indexColumn.addReferIndexes(metadata);
						}
						metadata.addColumn(indexColumn);

						if (logger.isDebugEnabled()) {
							logger.debug("获取指定schema catalog中表相关的索引信息。schema catalog = "
									+ schema + ", " + catalog + ", " + table.getName()
									+ ", " + metadata.getName());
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
			logger.debug("获取指定schema catalog中表相关的索引信息。"
					+
					"耗时："
					+
					(System.currentTimeMillis() - start)
					+
					"毫秒" +
					" schema catalog = " + schema + ", " + catalog +
					", " + table.getName() +
					", 详细数目：" +
					itemSize);
		}
		return tableMap;
	}

	/**
	 * Callers pass a lowercase table name because the column maps are keyed that way. It returns
	 * null for null arguments or an unknown key or table.
	 */
	protected Map<String, ColumnMetadata> getLoadedTableColumns(String schemaCatalogKey, String tableName) {
		if (schemaCatalogKey != null && tableName != null) {
			Map<String, Map<String, ColumnMetadata>> schemaCatalogMap = loadedSchemaCatalogTableColumnsMap
					.get(schemaCatalogKey);
			if (schemaCatalogMap != null) {
				return schemaCatalogMap.get(tableName);
			}
		}
		return null;
	}

	/**
	 * Same lookup as getLoadedTableColumns, one level deeper. The column name must already be
	 * lowercase, and null is returned whenever any level is missing.
	 */
	protected ColumnMetadata getLoadedTableColumn(String schemaCatalogKey, String tableName, String columnName) {

		if (schemaCatalogKey != null && tableName != null && columnName != null) {
			Map<String, Map<String, ColumnMetadata>> schemaCatalogMap = loadedSchemaCatalogTableColumnsMap
					.get(schemaCatalogKey);

			if (schemaCatalogMap != null) {
				Map<String, ColumnMetadata> tableMap = schemaCatalogMap.get(tableName);
				if (tableMap != null) {
					return tableMap.get(columnName);
				}
			}
		}
		return null;

	}

	/**
	 * Single-entry cache of the last schema–catalog pair and its key, read and written together
	 * under schemaCatalogKeyLock so a reader never sees a key paired with another call's schema.
	 */
	private String currentSchema = null;
	private String currentCatalog = null;
	private String currentSchemaCatalogKey = null;
	private final Object schemaCatalogKeyLock = new Object();

	/**
	 * Builds the key "schema.catalog": schema "dbo" and catalog "kms" give "dbo.kms". When both
	 * are null the key is ".", and when only one is null the other is used alone. Only pairs with
	 * both parts set reach the cache, so the null cases are rebuilt on every call.
	 */
	protected String getSchemaCatalogKey(String schema, String catalog) {
		String tempKey;
		String tempSchema;
		String tempCatalog;
		synchronized (schemaCatalogKeyLock) {
			tempKey = currentSchemaCatalogKey;
			tempSchema = currentSchema;
			tempCatalog = currentCatalog;
		}
		// Compared with equals on both parts, so a cached key is returned only for exactly the
		// same schema and catalog text.
		if (tempSchema != null &&
				tempSchema.equals(schema) &&
				tempCatalog != null &&
				tempCatalog.equals(catalog)) {
			return tempKey;
		}

		if (schema == null && catalog == null) {
			return SCHEMA_CATALOG_KEY_SEP;
		} else if (schema == null) {
			return catalog;
		} else if (catalog == null) {
			return schema;
		}

		StringBuilder builder = new StringBuilder(schema);
		builder.append(SCHEMA_CATALOG_KEY_SEP);
		builder.append(catalog);
		tempKey = builder.toString();
		synchronized (schemaCatalogKeyLock) {
			currentSchema = schema;
			currentCatalog = catalog;
			currentSchemaCatalogKey = tempKey;
		}
		return tempKey;
	}

	/**
	 * Runs the SQL set through setGetUniqueKeyConstraintSql and stores each row as lowercase
	 * "table.key". The set is registered before anything else, so this runs at most once per
	 * schema–catalog key, even when no SQL is set or the query fails. SQL errors are only logged.
	 */
	protected void loadAllUniqueConstraintKeys(String schema, String catalog, boolean isQuoted) {
		long start = System.currentTimeMillis();
		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);

		Set<String> allKeys = loadedSchemaCatalogUniqueConstraintKeyMap.get(schemaCatalogKey);
		if (allKeys != null) {
			return;
		}

		allKeys = new HashSet<String>();
		loadedSchemaCatalogUniqueConstraintKeyMap.put(schemaCatalogKey, allKeys);

		// 约束查询语句由FastDatabaseMetadata实现类设置
		if (getUniqueKeyConstraintSql == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("加载指定schema catalog中所有表信息。loadAllUniqueConstraintKeySQL is null ignored：schema catalog = " +
						schema + ", " + catalog);
			}
			return;
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		int itemSize = 0;
		boolean isGetNewConnection = false;
		try {
			// The "dataSource" bean is cast to DelegatingDataSource and used only when the held
			// connection is closed.
			DelegatingDataSource dataSource = (DelegatingDataSource) SpringBeanUtil.getBean("dataSource");
			if (connection.isClosed()) {

				// A connection provider is configured with an empty settings map and supplies a
				// replacement connection. That connection is stored in the connection field and is
				// closed in the finally block.
				DatasourceConnectionProviderImpl connectionProvider = null;
				connectionProvider = new DatasourceConnectionProviderImpl();
				connectionProvider.setDataSource(dataSource);

				connectionProvider.configure(new HashMap());
				connection = connectionProvider.getConnection();
				isGetNewConnection = true;
			}
			ps = connection.prepareStatement(getUniqueKeyConstraintSql);
			rs = ps.executeQuery();
			while (rs.next()) {
				// The query must return columns named KEY_NAME and TABLE_NAME. Rows missing either
				// value are skipped.
				String keyName = rs.getString("KEY_NAME");
				String tableName = rs.getString("TABLE_NAME");

				if (keyName != null && tableName != null) {

					// For example, TABLE_NAME "KM_DOC" and KEY_NAME "UK_DOC_NO" give
					// "km_doc.uk_doc_no", the same form isUniqueKeyConstraint builds for indexes.
					String keyStr = tableName.toLowerCase() + "." + keyName.toLowerCase();
					itemSize++;
					allKeys.add(keyStr);
				}
			}
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
			// Only a connection opened here is closed. The field keeps pointing to it afterwards,
			// so a later call finds it closed and opens another.
			if (isGetNewConnection) {
				JdbcUtils.closeConnection(connection);

			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("加载指定schema catalog中所有唯一键约束信息。"
					+
					"耗时："
					+
					(System.currentTimeMillis() - start)
					+
					"毫秒" +
					" schema catalog = " +
					schema + ", " + catalog +
					", 约束数目:" +
					itemSize);
		}
	}

	/**
	 * 查找唯一键约束
	 */
	protected boolean isUniqueKeyConstraint(String schemaCatalogKey, String tableName, String indexName) {

		// Both names are lowercased and joined with "." to match the stored entries. The result is
		// false when any argument is null or when no constraints were loaded for the key.
		if (schemaCatalogKey != null && tableName != null && indexName != null) {
			String keyStr = tableName.toLowerCase() + "." + indexName.toLowerCase();

			Set<String> allKeys = loadedSchemaCatalogUniqueConstraintKeyMap.get(schemaCatalogKey);
			if (allKeys != null && !allKeys.isEmpty()) {
				boolean ret = allKeys.contains(keyStr);
				if (ret && logger.isDebugEnabled()) {
					logger.debug("isUniqueKeyConstraint：" +
							" schema catalog = " +
							schema + ", " + catalog +
							", indexName:" +
							indexName);
				}
				return ret;
			}
		}

		return false;
	}

	/**
	 * 根据主键seq获取列的实例
	 */
	protected final static ColumnMetadata getPrimaryKeyColumnByKeySeq(PrimaryKeyMetadata primaryKey, int keySeq) {
		// keySeq is 1-based: with two columns, keySeq 1 returns the first and keySeq 3 returns
		// null. A keySeq of zero or less falls back to the first column.
		ColumnMetadata[] columns = primaryKey.getColumns();
		if (columns.length < keySeq) {
			return null;
		}
		int index = keySeq - 1;
		if (index < 0) {
			index = 0;
		}
		return columns[index];
	}

	/**
	 * Exposes the constraint SQL to subclasses. A null value makes loadAllUniqueConstraintKeys
	 * skip the query, so no index is flagged unique.
	 */
	protected String getGetUniqueKeyConstraintSql() {
		return getUniqueKeyConstraintSql;
	}

	protected void setGetUniqueKeyConstraintSql(
			String getUniqueKeyConstraintSql) {
		this.getUniqueKeyConstraintSql = getUniqueKeyConstraintSql;
	}

	/**
	 * Set through setGetUniqueKeyConstraintSql. It must be set before the first load of a
	 * schema–catalog key, because that load marks the key's constraints as done.
	 */
	private String getUniqueKeyConstraintSql = null;
}
