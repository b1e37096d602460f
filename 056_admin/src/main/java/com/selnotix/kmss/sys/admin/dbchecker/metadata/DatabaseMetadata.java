/*
 * Reads table structure through JDBC DatabaseMetaData on demand and caches it under a qualified
 * table name. The constructor keeps the connection's metadata and loads the sequence names once,
 * lower-cased. getTableMetadata returns a cached table, or else calls getTables with the name
 * cased the way the database stores identifiers. loadTable then reads columns and the primary key,
 * plus foreign keys and indexes when extras is set. The metadata keeps using the connection, so
 * the connection must stay open while tables are read. Subclasses can batch-load in initTables and
 * can narrow the work with getTablesOfChecked.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import com.selnotix.kmss.common.exception.JDBCExceptionHelper;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckModuleScope;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.ModuleTableMapping;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.dialect.Dialect;
import org.hibernate.exception.spi.SQLExceptionConverter;
import org.hibernate.mapping.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库元数据：按需逐表读取表的字段、主键、外键和索引并缓存。
 * 子类（Fast*DatabaseMetadata）在initTables中按catalog、schema批量加载。
 */
public class DatabaseMetadata {

	private static final Logger logger = LoggerFactory.getLogger(DatabaseMetadata.class);

	/**
	 * 读取的表类型
	 */
	protected static final String[] TYPES = { "TABLE", "VIEW" };

	/**
	 * 已读取的表：Table.qualify(catalog, schema, name) -> TableMetadata
	 */
	protected final Map tables = new HashMap();

	/**
	 * 数据库中的序列名（小写）
	 */
	protected final Set sequences = new HashSet();

	protected final Dialect dialect;

	/**
	 * When false, loadTable skips foreign keys and indexes; both shorter constructors pass true.
	 */
	protected final boolean extras;

	protected String schema;

	protected final String catalog;

	protected final boolean isQuoted;

	protected DatabaseMetaData meta;

	/**
	 * Null when no dialect is given; it is handed to JDBCExceptionHelper.convert when a table read
	 * fails.
	 */
	protected SQLExceptionConverter sqlExceptionConverter;

	/**
	 * 是否支持批量加载（Fast实现为true）
	 */
	protected boolean supportBatchFastModel = false;

	private ICheckerContext checkerContext;

	public DatabaseMetadata(Connection connection, Dialect dialect) throws SQLException {
		// Reads everything (extras true), with no schema or catalog and no quoting.
		this(connection, dialect, true, null, null, false);
	}

	public DatabaseMetadata(Connection connection, Dialect dialect, String schema, String catalog,
			boolean isQuoted) throws SQLException {
		this(connection, dialect, true, schema, catalog, isQuoted);
	}

	public DatabaseMetadata(Connection connection, Dialect dialect, boolean extras, String schema,
			String catalog, boolean isQuoted) throws SQLException {
		this.dialect = dialect;
		this.extras = extras;
		this.schema = schema;
		this.catalog = catalog;
		this.isQuoted = isQuoted;
		// A null dialect is allowed: no converter is built and initSequences returns at once.
		this.sqlExceptionConverter = dialect == null ? null : dialect.buildSQLExceptionConverter();
		this.meta = connection.getMetaData();
		// Sequences are read only here, so isSequence does not see a sequence created after
		// construction.
		initSequences(connection);
	}

	/**
	 * 读取序列名（方言支持序列且可查询时）
	 */
	private void initSequences(Connection connection) throws SQLException {
		if (dialect == null || !dialect.supportsSequences()) {
			return;
		}
		// A dialect may support sequences yet have no query to list them; then the set stays
		// empty.
		String sql = dialect.getQuerySequencesString();
		if (sql == null) {
			return;
		}
		java.sql.Statement statement = connection.createStatement();
		ResultSet rs = null;
		try {
			// A failing query is only logged. Construction continues with whatever names were read
			// before the failure.
			rs = statement.executeQuery(sql);
			while (rs.next()) {
				String name = rs.getString(1);
				if (name != null) {
					// Stored lower-cased and trimmed, which matches the lower-cased lookup in
					// isSequence.
					sequences.add(name.toLowerCase().trim());
				}
			}
		} catch (SQLException e) {
			logger.warn("读取序列信息失败：" + e.getMessage());
		} finally {
			if (rs != null) {
				rs.close();
			}
			statement.close();
		}
	}

	/**
	 * 预先加载表信息；此实现按需读取，不预先加载
	 */
	protected void initTables() throws SQLException {
	}

	public boolean isSupportBatchFastModel() {
		return supportBatchFastModel;
	}

	public ICheckerContext getCheckerContext() {
		return checkerContext;
	}

	public void setCheckerContext(ICheckerContext checkerContext) {
		this.checkerContext = checkerContext;
	}

	/**
	 * 要检查的表名（小写）；检查全部模块时为null（不限制）
	 */
	protected Set<String> getTablesOfChecked() {
		// Null means no restriction. It is returned when there is no context, or when the scope is
		// missing, covers all modules or lists no modules.
		if (checkerContext == null) {
			return null;
		}
		CheckModuleScope scope = checkerContext.getCheckModuleScope();
		if (scope == null || scope.isAll() || scope.getFdModules() == null) {
			return null;
		}
		// A new mapping is built from the configuration on every call.
		ModuleTableMapping mapping = new ModuleTableMapping(checkerContext.getConfiguration());
		Set<String> tableNames = new HashSet<String>();
		for (String module : scope.getFdModules()) {
			Set<String> moduleTables = mapping.getTablesByModuleName(module);
			if (moduleTables != null) {
				for (String table : moduleTables) {
					// The table names of all selected modules are merged and lower-cased. A module
					// that maps to no tables adds nothing.
					tableNames.add(table.toLowerCase());
				}
			}
		}
		return tableNames;
	}

	protected Object identifier(String catalog, String schema, String name) {
		// Hibernate's Table.qualify joins the parts as given, so the cache key depends on the
		// spelling passed in.
		return Table.qualify(catalog, schema, name);
	}

	/**
	 * 已读取的所有表
	 */
	public Iterator<TableMetadata> getTableMetadata() {
		return tables.values().iterator();
	}

	/**
	 * 表的元数据，不存在时为null
	 */
	public TableMetadata getTableMetadata(String name, String schema, String catalog,
			boolean isQuoted) throws HibernateException {
		// The key is built from the arguments as passed, before any case change below.
		Object identifier = identifier(catalog, schema, name);
		TableMetadata table = (TableMetadata) tables.get(identifier);
		if (table != null) {
			return table;
		}
		try {
			ResultSet rs = null;
			try {
				// The search arguments are cased the way the driver reports identifiers are
				// stored. Quoted mixed-case names are passed unchanged, upper-case storage
				// upper-cases them, lower-case storage lower-cases them, and anything else is
				// passed unchanged. For example, an unquoted km_doc_main on a database that stores
				// upper case is searched as KM_DOC_MAIN.
				if ((isQuoted && meta.storesMixedCaseQuotedIdentifiers())) {
					rs = meta.getTables(catalog, schema, name, TYPES);
				} else if ((isQuoted && meta.storesUpperCaseQuotedIdentifiers())
						|| (!isQuoted && meta.storesUpperCaseIdentifiers())) {
					rs = meta.getTables(upper(catalog), upper(schema), upper(name), TYPES);
				} else if ((isQuoted && meta.storesLowerCaseQuotedIdentifiers())
						|| (!isQuoted && meta.storesLowerCaseIdentifiers())) {
					rs = meta.getTables(lower(catalog), lower(schema), lower(name), TYPES);
				} else {
					rs = meta.getTables(catalog, schema, name, TYPES);
				}
				while (rs.next()) {
					String tableName = rs.getString("TABLE_NAME");
					// getTables treats the name as a pattern, so _ or % can match other tables.
					// The first row whose name equals the request, ignoring case, is the one
					// loaded.
					if (name.equalsIgnoreCase(tableName)) {
						table = loadTable(rs);
						tables.put(identifier, table);
						return table;
					}
				}
				// A missing table is not cached, so a later call for it queries the database
				// again.
				return null;
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		} catch (SQLException e) {
			// SQL failures become a Hibernate exception through the dialect's converter.
			throw JDBCExceptionHelper.convert(sqlExceptionConverter, e,
					"could not get table metadata: " + name);
		}
	}

	/**
	 * 读取一张表（getTables结果的当前行）的字段、主键、外键和索引
	 */
	private TableMetadata loadTable(ResultSet tableRow) throws SQLException {
		// Catalog, schema and name are taken from the returned row, so the following calls use the
		// database's own spelling.
		String tableCatalog = tableRow.getString("TABLE_CAT");
		String tableSchema = tableRow.getString("TABLE_SCHEM");
		String tableName = tableRow.getString("TABLE_NAME");
		Map<String, ColumnMetadata> columns = new HashMap<String, ColumnMetadata>();
		ResultSet rs = meta.getColumns(tableCatalog, tableSchema, tableName, "%");
		try {
			while (rs.next()) {
				ColumnMetadata column = new ColumnMetadata(rs);
				// Columns are keyed by their lower-cased name.
				columns.put(column.getName().toLowerCase(), column);
			}
		} finally {
			rs.close();
		}
		TableMetadata table = new TableMetadata(tableRow, columns);

		rs = meta.getPrimaryKeys(tableCatalog, tableSchema, tableName);
		try {
			PrimaryKeyMetadata primaryKey = null;
			while (rs.next()) {
				// The first row creates the key; each row then adds its column, so a composite key
				// collects all of its columns. When there are no rows, null is set as the table's
				// primary key.
				if (primaryKey == null) {
					primaryKey = new PrimaryKeyMetadata(rs);
				}
				ColumnMetadata column = table.getColumnMetadata(rs.getString("COLUMN_NAME"));
				// A key column that is missing from the column map is skipped.
				if (column != null) {
					column.setReferPrimaryKey(primaryKey);
					primaryKey.addColumn(column);
				}
			}
			table.setPrimaryKey(primaryKey);
		} finally {
			rs.close();
		}

		if (extras) {
			Map<String, ForeignKeyMetadata> foreignKeys = new HashMap<String, ForeignKeyMetadata>();
			rs = meta.getImportedKeys(tableCatalog, tableSchema, tableName);
			try {
				while (rs.next()) {
					String fkName = rs.getString("FK_NAME");
					if (fkName == null) {
						continue;
					}
					// Rows of a multi-column foreign key share FK_NAME, so they are grouped under
					// its lower-cased form. Rows without a name are dropped.
					ForeignKeyMetadata foreignKey = foreignKeys.get(fkName.toLowerCase());
					if (foreignKey == null) {
						foreignKey = new ForeignKeyMetadata(rs);
						foreignKeys.put(fkName.toLowerCase(), foreignKey);
					}
					ColumnMetadata column = table.getColumnMetadata(rs.getString("FKCOLUMN_NAME"));
					if (column != null) {
						column.addReferForeignKeys(foreignKey);
						foreignKey.addColumn(column);
					}
				}
			} finally {
				rs.close();
			}
			table.addForeignKeys(foreignKeys);

			Map<String, IndexMetadata> indexes = new HashMap<String, IndexMetadata>();
			// unique=false asks for all indexes, and approximate=true lets the driver use cached
			// statistics. Rows of type tableIndexStatistic, and rows without an index name, are
			// skipped.
			rs = meta.getIndexInfo(tableCatalog, tableSchema, tableName, false, true);
			try {
				while (rs.next()) {
					String indexName = rs.getString("INDEX_NAME");
					if (rs.getShort("TYPE") == DatabaseMetaData.tableIndexStatistic || indexName == null) {
						continue;
					}
					// Rows of a multi-column index are grouped by the lower-cased index name, in
					// the same way as the foreign keys.
					IndexMetadata index = indexes.get(indexName.toLowerCase());
					if (index == null) {
						index = new IndexMetadata(rs, false);
						indexes.put(indexName.toLowerCase(), index);
					}
					ColumnMetadata column = table.getColumnMetadata(rs.getString("COLUMN_NAME"));
					if (column != null) {
						column.addReferIndexes(index);
						index.addColumn(column);
					}
				}
			} finally {
				rs.close();
			}
			table.addIndexes(indexes);
		}
		return table;
	}

	private static String upper(String s) {
		return s == null ? null : s.toUpperCase();
	}

	private static String lower(String s) {
		return s == null ? null : s.toLowerCase();
	}

	/**
	 * 是否为已有的序列
	 */
	public boolean isSequence(Object key) {
		if (key instanceof String) {
			// Only the part after the last dot is compared, lower-cased. For example,
			// "PUBLIC.SEQ_DOC" matches a sequence stored as seq_doc. Keys that are not strings are
			// never sequences.
			String[] parts = ((String) key).split("\\.");
			return sequences.contains(parts[parts.length - 1].toLowerCase());
		}
		return false;
	}

	/**
	 * 是否为已读取的表
	 */
	public boolean isTable(Object key) {
		// Looks only in the cache with a key made by identifier, so a table that has not been read
		// yet gives false.
		return tables.containsKey(key);
	}

	@Override
	public String toString() {
		return "DatabaseMetadata" + tables.keySet().toString() + sequences.toString();
	}
}
