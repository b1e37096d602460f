/*
 * Loads Oracle schema metadata for the connected user in bulk. It runs one query each for columns,
 * tables, indexes, primary keys and foreign keys instead of one lookup per table. Results go into
 * the inherited cache maps, keyed first by the schema/catalog key and then by lowercase table,
 * index or constraint name. loadAllTables creates the table entries and then asks each table for
 * its primary key, foreign keys and indexes. The first such call for a key runs the whole-schema
 * query and marks the key in a loaded-flag map, so later tables are answered from the cache.
 * Foreign keys need primary keys loaded first, because each foreign key row is matched to its
 * referenced key by constraint name.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Dialect;
import com.selnotix.kmss.common.exception.JDBCExceptionHelper;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * None of the queries takes a parameter, and all of them read the USER_* dictionary views. Schema
 * and catalog therefore only shape the cache key and the log text; the rows returned are those
 * owned by the connected user whatever schema is passed.
 */
public class FastOracleDatabaseMetadata extends FastDatabaseMetadata{

	private static final Log logger = LogFactory.getLog(FastOracleDatabaseMetadata.class);
	
	/**
	 * Holds the schema/catalog keys whose index query has completed. A key present here, with no
	 * cached entry for a table, means that table has no indexes, and getTableIndexes returns null
	 * without querying again.
	 */
	protected final Map<String, Boolean> loadedIndexesMap = new ConcurrentHashMap<String,Boolean>(1);
	
	/**
	 * Holds the schema/catalog keys whose primary key query has run. The flag is set even when the
	 * query failed, so a failed load is not repeated for that key.
	 */
	protected final Map<String, Boolean> loadedPrimaryKeysMap = new ConcurrentHashMap<String,Boolean>(1);
	/**
	 * For each schema/catalog key, maps primary keys by lowercase constraint name.
	 * getTableForeignKeys uses it to resolve the referenced constraint named in each foreign key
	 * row.
	 */
	protected final Map<String, Map<String,PrimaryKeyMetadata>> loadedPrimaryKeysPkNameMap = new HashMap<String,Map<String,PrimaryKeyMetadata>>(1);

	/**
	 * Holds the schema/catalog keys whose foreign key query has run, with the same meaning for a
	 * missing table entry as the index flags.
	 */
	protected final Map<String, Boolean> loadedForeignKeysMap = new ConcurrentHashMap<String,Boolean>(1);
	
	/**
	 * NON_UNIQUE is 0 for unique indexes and 1 otherwise. Rows are ordered by table, index and
	 * column position, so each index's columns are appended in position order.
	 */
	private static final String GET_TABLE_INDEXES_SQL = "SELECT A.TABLE_NAME, A.INDEX_NAME, CASE A.UNIQUENESS  WHEN 'UNIQUE' THEN  0  ELSE 1 END AS NON_UNIQUE, B.COLUMN_NAME, B.COLUMN_POSITION FROM USER_INDEXES A, USER_IND_COLUMNS B WHERE A.INDEX_NAME=B.INDEX_NAME ORDER BY A.TABLE_NAME, A.INDEX_NAME, B.COLUMN_POSITION";
	

	/**
	 * COLUMN_SIZE uses DATA_PRECISION when it is set. Otherwise it uses CHAR_LENGTH for the
	 * character types and DATA_LENGTH for the rest, so NUMBER(10,2) gives 10 and VARCHAR2(50 CHAR)
	 * gives 50. DATA_TYPE is mapped to a numeric code, with 1111 for any type not listed.
	 */
	private static final String GET_TABLE_COLUMNS_SQL = "SELECT T.TABLE_NAME, T.COLUMN_NAME, NULL AS COLUMN_DEF, "+ 
	"DECODE (T.DATA_PRECISION, NULL, DECODE (T.DATA_TYPE, 'CHAR', T.CHAR_LENGTH,  " +
	"'VARCHAR', T.CHAR_LENGTH, 'VARCHAR2', T.CHAR_LENGTH, 'NVARCHAR2', T.CHAR_LENGTH, 'NCHAR', T.CHAR_LENGTH, T.DATA_LENGTH), T.DATA_PRECISION)   "+ 
	" AS COLUMN_SIZE, T.DATA_SCALE AS DECIMAL_DIGITS, DECODE (T.NULLABLE, 'N', 'NO', 'YES') AS IS_NULLABLE, "+ 
    "DECODE (T.DATA_TYPE, 'CHAR', 1, 'VARCHAR2', 12, 'NUMBER', 3, 'LONG', -1, 'DATE', 93, 'RAW', -3, "+ 
         "'LONG RAW', -4, 'BLOB', 2004, 'CLOB', 2005, 'BFILE', -13, 'FLOAT', 6, 'TIMESTAMP(6)', 93, "+ 
         "'TIMESTAMP(6) WITH TIME ZONE', -101,  'TIMESTAMP(6) WITH LOCAL TIME ZONE', -102, " +
         "'INTERVAL YEAR(2) TO MONTH', -103, 'INTERVAL DAY(2) TO SECOND(6)', -104, 'BINARY_FLOAT', 100, 'BINARY_DOUBLE', 101, 'XMLTYPE', 2007, 1111) AS DATA_TYPE, T.DATA_TYPE AS TYPE_NAME  "+ 
	"FROM USER_TAB_COLUMNS T";


	/**
	 * Only TABLE_NAME and TABLE_SCHEM carry data; the catalog, type and remarks columns are
	 * constant NULLs.
	 */
	private static final String GET_TABLES_SQL = "SELECT NULL AS TABLE_CAT,"+
	" USER AS TABLE_SCHEM, TABLE_NAME AS TABLE_NAME, NULL AS TABLE_TYPE, NULL AS REMARKS"+
	" FROM USER_TABLES";

	/**
	 * Rows for a multi-column key come ordered by POSITION within each table, so the first row
	 * seen for a table is its position-1 column.
	 */
	private static final String GET_TABLE_PRIMARY_KEYS_SQL = "SELECT NULL AS TABLE_CAT, USER AS TABLE_SCHEM, C.TABLE_NAME, C.COLUMN_NAME, C.POSITION AS KEY_SEQ, K.CONSTRAINT_NAME AS PK_NAME"+
	"\tFROM USER_CONS_COLUMNS C,  USER_CONSTRAINTS K" +
	" WHERE K.CONSTRAINT_TYPE = 'P'" +
	" AND K.TABLE_NAME = C.TABLE_NAME" +
	" AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME" +
	" ORDER BY C.TABLE_NAME, C.POSITION"; 

			
	/**
	 * PK_NAME here is the referenced constraint name, R_CONSTRAINT_NAME. Ordering by table,
	 * constraint and KEY_SEQ keeps each foreign key's rows together and in column order.
	 */
	private static final String GET_TABLE_FOREIGN_KEYS_SQL = "SELECT NULL AS FKTABLE_CAT, "+ 
	" USER AS FKTABLE_SCHEM, COL.TABLE_NAME AS FKTABLE_NAME,"+ 
	" COL.COLUMN_NAME AS FKCOLUMN_NAME, COL.CONSTRAINT_NAME AS FK_NAME, COL.POSITION AS KEY_SEQ, C.R_CONSTRAINT_NAME AS PK_NAME" +
	" FROM USER_CONS_COLUMNS COL JOIN USER_CONSTRAINTS C ON COL.CONSTRAINT_NAME = C.CONSTRAINT_NAME" +
	" WHERE C.CONSTRAINT_TYPE = 'R'" +
	" ORDER BY FKTABLE_NAME, FK_NAME, KEY_SEQ" ;
	
	private static final String GET_UNIQUE_KEY_CONSTRAINT_SQL = "SELECT CONSTRAINT_NAME KEY_NAME, TABLE_NAME from USER_CONSTRAINTS WHERE CONSTRAINT_TYPE = 'U'";
	
	public FastOracleDatabaseMetadata(Connection conn, Dialect dialect )
			throws SQLException {
		// Defaults to extras on, no schema or catalog, and unquoted names.
		this(conn, dialect, true, null, null, false);
	}

	public FastOracleDatabaseMetadata(Connection conn, Dialect dialect,String schema, String catalog, boolean isQuoted )
			throws SQLException {
		this(conn, dialect, true, schema, catalog,isQuoted);
	}

	public FastOracleDatabaseMetadata(Connection conn, Dialect dialect, boolean extras, String schema, String catalog, boolean isQuoted)
			throws SQLException {
		super(conn, dialect, extras, schema, catalog,isQuoted, true);
		// Hands the unique constraint query to the superclass, which runs it; its rows are key
		// name and table name.
		this.setGetUniqueKeyConstraintSql(GET_UNIQUE_KEY_CONSTRAINT_SQL);
	}

	@Override
	protected void loadAllTableColumns(String schema, String catalog,
			boolean isQuoted) {
		long start = System.currentTimeMillis();
		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
		// Reuses the map already cached for this key if there is one, so a repeated call adds to
		// it and overwrites matching columns instead of starting over.
		Map<String, Map<String, ColumnMetadata>> schemaCatalogMap = loadedSchemaCatalogTableColumnsMap.get(schemaCatalogKey);
		if( schemaCatalogMap == null ){
			schemaCatalogMap = new HashMap<String, Map<String,ColumnMetadata>>();
			loadedSchemaCatalogTableColumnsMap.put(schemaCatalogKey, schemaCatalogMap);
		}
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		int tableSize =0;
		int itemSize = 0 ;
		try{
			ps = connection.prepareStatement(GET_TABLE_COLUMNS_SQL);
			rs = ps.executeQuery();
			
			while( rs.next() ){
				// The count is taken before the null check, so rows without a table name are still
				// included in the logged detail count.
				itemSize++;
				String tableName = rs.getString("TABLE_NAME");
				if( tableName == null )
					continue;
				tableName = tableName.toLowerCase();
				Map<String, ColumnMetadata> tableMap = schemaCatalogMap.get(tableName);
				if( tableMap == null ){
					tableMap = new HashMap<String,ColumnMetadata>(8);
					schemaCatalogMap.put(tableName, tableMap);
					tableSize++;
				}
				ColumnMetadata metadata = new ColumnMetadata(rs);
				// Keys are lowercase, matching the lowercase table and column names that the
				// index, key and table loaders look up. Two columns differing only in case
				// collapse into one entry.
				tableMap.put(metadata.getName().toLowerCase(), metadata );
			}
		}catch(SQLException e){
			// SQL errors are logged and thrown, so the schema catalog key is not marked as loaded.
			logger.error(e.getMessage(), e);
			throw JDBCExceptionHelper.convert(sqlExceptionConverter, e,
					"could not get all column metadata: ");
		}finally{
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
		}
		logger.info(new StringBuilder("加载指定schema catalog中所有表相关的列信息。耗时：")
				.append(System.currentTimeMillis() - start)
				.append("毫秒 schema catalog = ").append(schema).append(", ").append(catalog)
				.append(", 表数目:").append(tableSize)
				.append(", 详细数目：").append(itemSize)
				.append(", 忽略详细数目：0")
				.append("  已过滤catalog schema 列表：").toString());
		
	}

	@Override
	protected void loadAllTables(String schema, String catalog, boolean isQuoted) {
		long start = System.currentTimeMillis();
		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
		Map<String,TableMetadata> tableMap = loadedSchemaCatalogTableMap.get(schemaCatalogKey);
		if (tableMap == null) {
			tableMap = new HashMap<String, TableMetadata>();
			loadedSchemaCatalogTableMap.put(schemaCatalogKey, tableMap);
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		int tableSize =0,itemSize = 0;
		try {
			ps = connection.prepareStatement(GET_TABLES_SQL);
			rs = ps.executeQuery();
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				if (tableName == null)
					continue;
				tableName = tableName.toLowerCase();
				itemSize++;
				TableMetadata table = tableMap.get(tableName);
				// Only tables not yet cached for this key are created and registered in the
				// inherited tables map. An existing entry, or a second name differing only in
				// case, is left untouched.
				if (table == null) {
					if( logger.isDebugEnabled() ){
						logger.debug(new StringBuilder("found table schema=").append(schema).append("catalog=").append(catalog)
							.append(" detail =").append(rs.getString("TABLE_CAT")).append(",").append(rs.getString("TABLE_SCHEM")).append(",")
							.append(rs.getString("TABLE_NAME")).append(",").append(rs.getString("TABLE_TYPE"))
							.append(",").append(rs.getString("REMARKS")).toString());
					}
					
					// The table's columns come from getLoadedTableColumns for the same key and
					// lowercase name.
					TableMetadata metadata = new TableMetadata(rs, getLoadedTableColumns(schemaCatalogKey, tableName));
					tableMap.put(tableName, metadata);
					Object identifier = identifier(catalog, schema, tableName);
					tables.put(identifier, metadata);
					tableSize++;
				}
			}
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			// A SQLException with vendor error code 1424 is logged as a warning and swallowed. The
			// tables read so far stay cached, and the key phase below still runs; any other error
			// is converted and thrown.
			if ( e.getErrorCode()!=1424 ) {
				throw JDBCExceptionHelper.convert(sqlExceptionConverter, e,
						"could not get all table metadata: ");
			}else{
				logger.warn("表不存在: 可能回收站已满", e);
			}
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
		}
		
		// The counter is reused to count tables processed in the second phase, so the log reports
		// that number rather than the number of newly created tables.
		tableSize = 0;
		if (!tableMap.isEmpty()) {
			Iterator<TableMetadata> itr = tableMap.values().iterator();
			while (itr.hasNext()) {
				TableMetadata table = itr.next();
				if( table == null )
					continue;

				// For the first table, each getter runs its whole-schema query and fills the
				// cache. Every later table is answered from the cache or gets null.
				table.setPrimaryKey(getTablePrimaryKey(schema, catalog, isQuoted, table));
				table.addForeignKeys(getTableForeignKeys(schema, catalog, isQuoted, table));
				table.addIndexes(getTableIndexes(schema, catalog, isQuoted, table));
				tableSize++;
				// Publishes progress after each table through a static counter shared with
				// DatabaseMetadataFactory.
				DatabaseMetadataFactory.checkCurrentCount=tableSize;
			}
		}
		if( logger.isInfoEnabled() ){
			logger.info(new StringBuilder("加载指定schema catalog中所有表信息。耗时：")
					.append(System.currentTimeMillis() - start)
					.append("毫秒 schema catalog = ").append(schema).append(", ")
					.append(catalog).append(", 表数目:").append(tableSize).append(" 忽略表数目=0, 详细数目：")
					.append(itemSize)
					.append("  已过滤catalog schema 列表：").toString());
		}
	}

	@Override
	protected Map<String, IndexMetadata> getTableIndexes(String schema,
			String catalog, boolean isQuoted, TableMetadata table) {
		long start = System.currentTimeMillis();
		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
		int itemSize = 0;
		
		Map<String, Map<String, IndexMetadata>> schemaCatalogMap = loadedSchemaCatalogTableIndexesMap.get(schemaCatalogKey);
		
		if( schemaCatalogMap == null ){
			schemaCatalogMap = new HashMap<String, Map<String,IndexMetadata>>();
			loadedSchemaCatalogTableIndexesMap.put(schemaCatalogKey, schemaCatalogMap);
		}
		
		String lowerCaseTableName = table.getName().toLowerCase();
		Map<String, IndexMetadata> tableMap = schemaCatalogMap.get(lowerCaseTableName);
		// A cached map means the index query already ran for this key and this table has at least
		// one index.
		if (tableMap != null) {
			return tableMap;
		}
		// The query ran for this key but produced no entry for this table, so the table has no
		// indexes.
		if( loadedIndexesMap.containsKey(schemaCatalogKey) ) {
			return null;
		}
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		int tableSize =0;
		try{
			ps = connection.prepareStatement(GET_TABLE_INDEXES_SQL);
			rs = ps.executeQuery();
			
			while( rs.next() ){
				String indexName = rs.getString("INDEX_NAME");
				String tableName = rs.getString("TABLE_NAME");
 				// Rows missing an index or table name are skipped and are not counted in itemSize.
 				if( indexName == null || tableName == null)
					continue;
				
				String tempLowerCaseTableName = tableName.toLowerCase();
				tableMap = schemaCatalogMap.get(tempLowerCaseTableName);
				if( tableMap == null ){
					tableMap = new HashMap<String, IndexMetadata>();
					schemaCatalogMap.put(tempLowerCaseTableName, tableMap);
					tableSize++;
				}
				
				// An index spans one row per column. The first row creates the IndexMetadata from
				// the result set, and later rows for the same lowercase name only add columns. For
				// example, an index on (X, Y) yields two rows: the first creates it, the second
				// appends Y.
				indexName = indexName.toLowerCase();
				itemSize++;
				IndexMetadata metadata = tableMap.get(indexName);
				if( metadata == null ){
					 metadata = new IndexMetadata(rs);
					 tableMap.put( indexName, metadata);
				}
				String indexColumnName = rs.getString("COLUMN_NAME");
				if( indexColumnName != null ){
					// The column object comes from the column cache, so the index and the column
					// point to each other.
					ColumnMetadata indexColumn = getLoadedTableColumn(schemaCatalogKey,
							tempLowerCaseTableName,
							indexColumnName.toLowerCase());
					if( indexColumn != null )
						indexColumn.addReferIndexes(metadata);
					metadata.addColumn(indexColumn);
				}
			}//end while
			
			if( logger.isInfoEnabled() ){
				logger.info(new StringBuilder("获取指定schema catalog中表相关的索引信息。耗时：")
						.append(System.currentTimeMillis() - start)
						.append("毫秒 schema catalog = ").append(schema).append(", ").append(catalog)
						.append(", 表数目： ").append(tableSize)
						.append(", 详细数目：").append(itemSize).toString());
			}
			
		}catch(SQLException e){
			logger.error(e.getMessage(), e);
			// On a SQL error the loaded flag is not set, so the next call for this key runs the
			// query again.
			return null;
		}finally{
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
		}
		
		if( logger.isDebugEnabled() ){
			logger.debug(new StringBuilder("获取指定schema catalog中表相关的索引信息。耗时：")
					.append(System.currentTimeMillis() - start)
					.append("毫秒 schema catalog = ").append(schema).append(", ").append(catalog)
					.append(", ").append(table.getName())
					.append(", 详细数目：").append(itemSize).toString());
		}
		// The flag is set only when the query succeeded, so a failed load is retried for this
		// schema/catalog key.
		loadedIndexesMap.put(schemaCatalogKey, Boolean.TRUE);
		
		// Read again after the whole-schema load; stays null if the query returned no index for
		// this table.
		tableMap = schemaCatalogMap.get(lowerCaseTableName);
		
		return tableMap;
	}

	@Override
	protected PrimaryKeyMetadata getTablePrimaryKey(String schema,
			String catalog, boolean isQuoted, TableMetadata table) {
		long start = System.currentTimeMillis();
		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
		int itemSize = 0;
		
		Map<String, PrimaryKeyMetadata> schemaCatalogMap = loadedSchemaCatalogTablePrimaryKeysMap.get(schemaCatalogKey);
		Map<String, PrimaryKeyMetadata> schemaCatalogPkNameMap = loadedPrimaryKeysPkNameMap.get(schemaCatalogKey);
		
		// The name map is created only together with the per-table map. If the per-table map
		// already existed, the name map for the key may still be absent.
		if( schemaCatalogMap == null ){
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
		// The query already ran for this key, so a missing entry means the table has no primary
		// key.
		if( loadedPrimaryKeysMap.containsKey(schemaCatalogKey) ) {
			return null;
		}
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = connection.prepareStatement(GET_TABLE_PRIMARY_KEYS_SQL);
			rs = ps.executeQuery();
		
			while( rs.next() ){
				String pkName = rs.getString("PK_NAME");
				String tempTableName = rs.getString("TABLE_NAME");
				
				// Such rows are logged as errors and skipped, and are not counted in itemSize.
				if( pkName == null || tempTableName == null ){
					logger.error(new StringBuilder("加载指定schema catalog中表相关的主键信息遇到空。耗时：")
							.append(System.currentTimeMillis() - start)
							.append("毫秒 schema catalog = ").append(schema).append(", ").append(catalog).append(", ").append(table.getName())
							.append(", PKs=").append(pkName)
							.append(", TableName=").append(tempTableName).toString());
					continue;
				}
				
				String tempLowerCaseTableName = tempTableName.toLowerCase();
				
				primaryKey = schemaCatalogMap.get(tempLowerCaseTableName);
				// Each primary key is created once, from its first row, and registered under both
				// the lowercase table name and the lowercase constraint name. itemSize therefore
				// counts keys, not columns.
				if( primaryKey == null ){
					primaryKey = new PrimaryKeyMetadata(rs);
					schemaCatalogMap.put(tempLowerCaseTableName,primaryKey);
					schemaCatalogPkNameMap.put(pkName.toLowerCase(), primaryKey);
					itemSize++;
				}
				//add column to Primary Key
				String pkColumnName = rs.getString("COLUMN_NAME");
				if( pkColumnName != null ){
					// Each key column is linked both ways with the cached column: the column
					// records its primary key, and the key adds the column.
					ColumnMetadata pkColumn = getLoadedTableColumn(schemaCatalogKey, tempLowerCaseTableName, 
							pkColumnName.toLowerCase());
					if( pkColumn != null ){
						pkColumn.setReferPrimaryKey(primaryKey);
						if( logger.isDebugEnabled() ){
							logger.debug(new StringBuilder("发现主键 schema catalog ")
								.append(schema).append(", ")
								.append(catalog).append(", ")
								.append(table.getName()).append(", PKs=").append(pkName).append(", TableName=").append(tempTableName)
								.append(" primaryKey=").append(primaryKey.getName())
								.append(rs.getString("TABLE_CAT")).append(" , ")
								.append(rs.getString("TABLE_SCHEM")).toString());
						}
					}
					primaryKey.addColumn(pkColumn);
				}
			}//end while
		}catch(SQLException e){
			// A SQL error is only logged. The loaded flag below is still set, so the rows read
			// before the failure are all this key gets.
			logger.error(e.getMessage(), e);
		}finally{
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
		}
		
		if( logger.isDebugEnabled() ){	
			logger.debug(new StringBuilder("获取指定schema catalog中表相关的主键信息。耗时：")
					.append(System.currentTimeMillis() - start)
					.append("毫秒 schema catalog = ").append(schema).append(", ")
					.append(catalog).append(", ").append(table.getName())
					.append(", 详细数目：").append(itemSize).toString());
		}
		
		loadedPrimaryKeysMap.put(schemaCatalogKey, Boolean.TRUE);
		
		primaryKey = schemaCatalogMap.get(lowerCaseTableName);
		
		return primaryKey;
	}//end getTablePrimaryKey

	@Override
	protected Map<String,ForeignKeyMetadata> getTableForeignKeys(String schema, String catalog,
			boolean isQuoted, TableMetadata table) {
		long start = System.currentTimeMillis();
		String schemaCatalogKey = getSchemaCatalogKey(schema, catalog);
		int itemSize = 0;
		
		Map<String, Map<String, ForeignKeyMetadata>> schemaCatalogMap = loadedSchemaCatalogTableForeignKeysMap.get(schemaCatalogKey);
		if( schemaCatalogMap == null ){
			schemaCatalogMap =  new HashMap<String, Map<String, ForeignKeyMetadata>>();
			loadedSchemaCatalogTableForeignKeysMap.put(schemaCatalogKey, schemaCatalogMap);
		}
		
		String lowerCaseTableName = table.getName().toLowerCase();
		Map<String,ForeignKeyMetadata> tableMap = schemaCatalogMap.get(lowerCaseTableName);
		if (tableMap != null) {
			return tableMap;
		}
		
		if( loadedForeignKeysMap.containsKey(schemaCatalogKey) ) {
			return null;
		}
		
		// Foreign key rows are resolved through the primary-key name map, so the primary key query
		// must run first. The table passed here only drives that load.
		if( !loadedPrimaryKeysMap.containsKey(schemaCatalogKey) ){
			getTablePrimaryKey(schema, catalog, isQuoted, table);
		}
		Map<String, PrimaryKeyMetadata> allPrimaryKeysNameMap = loadedPrimaryKeysPkNameMap.get(schemaCatalogKey);
		// With no name map, an empty one stands in, and every foreign key row is then skipped as
		// having no matching primary key.
		if(allPrimaryKeysNameMap== null) {
			allPrimaryKeysNameMap = new HashMap<String, PrimaryKeyMetadata>();
		}
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		int tableSize =0;
		try{
			ps = connection.prepareStatement(GET_TABLE_FOREIGN_KEYS_SQL);
			rs = ps.executeQuery();
			while( rs.next() ){
				String tempTableName = rs.getString("FKTABLE_NAME");
				String fkName = rs.getString("FK_NAME");
				String pkName = rs.getString("PK_NAME");
				
				String fkColumnName = rs.getString("FKCOLUMN_NAME");
				
				// Rows missing the foreign key name, the referenced constraint name or the table
				// name are logged and skipped.
				if( fkName == null || pkName == null || tempTableName == null ){
					logger.error(new StringBuilder("加载指定schema catalog中表相关的外键信息遇到空。耗时：")
							.append(System.currentTimeMillis() - start).append("毫秒")
							.append(" schema catalog = ").append(schema).append(", ").append(catalog).append(", ").append(table.getName())
							.append(", PKs=").append(pkName)
							.append(", TableName=").append(tempTableName).toString());
					continue;
				}
				String tempLowerCaseTableName = tempTableName.toLowerCase();
				String lowerCaseFkName = fkName.toLowerCase();
				String lowerCasePkName = pkName.toLowerCase();
					
				tableMap = schemaCatalogMap.get(tempLowerCaseTableName);
				
				// The name map holds only constraints of type P. A row whose referenced constraint
				// is not among them is logged and skipped before anything is cached for it.
				PrimaryKeyMetadata primaryKey = allPrimaryKeysNameMap.get(lowerCasePkName);
				if( primaryKey == null ){
					logger.error(new StringBuilder("发现外键 schema catalog = ").append(schema).append(", ")
							.append(catalog).append(", ").append(table.getName())
							.append(", FKs=").append(fkName).append(", TableName=").append(tempTableName)
							.append(" primaryKey=").append(pkName).append(" 找不到！").toString());
					continue;
				}
				int keySeq = rs.getInt("KEY_SEQ");
				
				// KEY_SEQ n of the foreign key is paired with the primary key column looked up for
				// position n. If none is found, the row is still recorded, only without a
				// referenced column.
				ColumnMetadata pkColumn = getPrimaryKeyColumnByKeySeq(primaryKey,keySeq);
				if( pkColumn == null ){
					logger.error(new StringBuilder("发现外键 schema catalog = ").append(schema).append(", ")
							.append(catalog).append(", ").append(table.getName())
							.append(", FKs=").append(fkName).append(", TableName=").append(tempTableName)
							.append(" fkColumnName=").append(fkColumnName)
							.append("KEY_SEQ=").append(keySeq).append(" 对应的主键列找不到！").toString());
				}
				// The table's map is created only once a row has resolved its primary key. A table
				// whose foreign key rows were all skipped gets no entry and later returns null.
				if (tableMap == null) {
					tableMap = new HashMap<String, ForeignKeyMetadata>();
					schemaCatalogMap.put(tempLowerCaseTableName, tableMap);
					tableSize++;
				}
				itemSize++;
				// The first row of a constraint creates the ForeignKeyMetadata, and later rows
				// append columns. For example, FK_C on CHILD with KEY_SEQ 1 and 2 gives one entry
				// under fk_c with two columns, itemSize 2 and tableSize 1.
				ForeignKeyMetadata metadata = tableMap.get(lowerCaseFkName);
				if( metadata == null ){
					metadata = new ForeignKeyMetadata(fkName, tempTableName, primaryKey.getTableName());
					tableMap.put(lowerCaseFkName, metadata);
				}
				// The foreign key column is added only when it is found in the column cache, and
				// it is linked both ways.
				if( fkColumnName != null ){
					ColumnMetadata fkColumn = getLoadedTableColumn(schemaCatalogKey, 
							metadata.getTableName().toLowerCase(), 
							fkColumnName.toLowerCase());
					if( fkColumn != null ){
						fkColumn.addReferForeignKeys(metadata);
						metadata.addColumn(fkColumn);
					}
				}
				
				// The referenced primary key column records this foreign key, which lets a key
				// column list the foreign keys that point at it.
				if( pkColumn != null ){
					pkColumn.addReferPrimaryKeyForeignKeys(metadata);
					metadata.addPkColumn(pkColumn);
				}
			}//end while
			if( logger.isInfoEnabled() ){
				logger.info(new StringBuilder("获取指定schema catalog中表相关的外键信息。耗时：")
						.append(System.currentTimeMillis() - start)
						.append("毫秒 schema catalog = ").append(schema).append(", ")
						.append(catalog).append(", 表数目： ").append(tableSize)
						.append(", 详细数目：").append(itemSize).toString());
			}
			
		}catch(SQLException e){
			logger.error(e.getMessage(), e);
		}finally{
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(ps);
		}
		
		// Set after success or failure alike, so a failed foreign key load is not repeated for
		// this key.
		loadedForeignKeysMap.put(schemaCatalogKey, Boolean.TRUE);
		
		// Looked up again after the whole-schema load; null when the table has no resolved foreign
		// keys.
		tableMap =  schemaCatalogMap.get(lowerCaseTableName);
		
		if( logger.isDebugEnabled() ) {
		logger.debug(new StringBuilder("获取指定schema catalog中表相关的主键信息。耗时：")
				.append(System.currentTimeMillis() - start).append("毫秒 schema catalog = ")
				.append(schema).append(", ").append(catalog).append(", ").append(table.getName())
				.append(", 表数目：").append(tableSize)
				.append(", 详细数目：").append(itemSize).toString());
		}
		
		return tableMap;
	}//end getTableForeignKeys
}
