/*
 * Holds one table read from a row of a JDBC tables result, together with the columns, foreign
 * keys, indexes and primary key that the caller gathers separately and hands in. Columns, foreign
 * keys and indexes sit in maps keyed by the lowercased name, and every lookup lowercases its
 * argument the same way. So "FD_ID" and "fd_id" find the same entry, and an entry whose lowercased
 * name matches an earlier one replaces it.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 表元数据信息表示：字段、主键、外键和索引（名称均以小写为键）.
 */
public class TableMetadata {

	private final String catalog;

	private final String schema;

	private final String name;

	/**
	 * A HashMap, so getColumns and the iterators return the columns in no fixed order.
	 */
	private final Map<String, ColumnMetadata> columns = new HashMap<String, ColumnMetadata>();

	private final Map<String, ForeignKeyMetadata> foreignKeys = new HashMap<String, ForeignKeyMetadata>();

	private final Map<String, IndexMetadata> indexes = new HashMap<String, IndexMetadata>();

	/**
	 * Stays null until setPrimaryKey is called; the constructor does not read it.
	 */
	private PrimaryKeyMetadata primaryKey;

	/**
	 * Reads TABLE_CAT, TABLE_SCHEM and TABLE_NAME from the current row of a getTables result; the
	 * columns are those already loaded for the table, keyed by lowercased name.
	 */
	public TableMetadata(ResultSet rs, Map<String, ColumnMetadata> columns) throws SQLException {
		catalog = rs.getString("TABLE_CAT");
		schema = rs.getString("TABLE_SCHEM");
		name = rs.getString("TABLE_NAME");
		if (columns != null) {
			for (ColumnMetadata column : columns.values()) {
				// Re-keys each column by its own name, lowercased, and ignores the keys of the map
				// passed in; every column therefore needs a non-null name.
				this.columns.put(column.getName().toLowerCase(), column);
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	/**
	 * 字段，名称不区分大小写
	 */
	public ColumnMetadata getColumnMetadata(String columnName) {
		return columnName == null ? null : columns.get(columnName.toLowerCase());
	}

	public Collection<ColumnMetadata> getColumns() {
		return columns.values();
	}

	public Iterator<ColumnMetadata> getColumnMetadata() {
		return columns.values().iterator();
	}

	public PrimaryKeyMetadata getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(PrimaryKeyMetadata primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * 外键，名称不区分大小写
	 */
	public ForeignKeyMetadata getForeignKeyMetadata(String keyName) {
		return keyName == null ? null : foreignKeys.get(keyName.toLowerCase());
	}

	public Collection<ForeignKeyMetadata> getForeignKeys() {
		// A live view of the map, so keys added later by addForeignKeys also appear in a
		// collection obtained earlier.
		return foreignKeys.values();
	}

	public Iterator<ForeignKeyMetadata> getForeignKeyMetadata() {
		return foreignKeys.values().iterator();
	}

	public void addForeignKeys(Map<String, ForeignKeyMetadata> foreignKeyMetadatas) {
		if (foreignKeyMetadatas != null) {
			for (ForeignKeyMetadata fk : foreignKeyMetadatas.values()) {
				// Adds to the keys already held instead of replacing them; a key with the same
				// lowercased name overwrites the earlier one.
				foreignKeys.put(fk.getName().toLowerCase(), fk);
			}
		}
	}

	/**
	 * 索引，名称不区分大小写
	 */
	public IndexMetadata getIndexMetadata(String indexName) {
		return indexName == null ? null : indexes.get(indexName.toLowerCase());
	}

	public Collection<IndexMetadata> getIndexes() {
		return indexes.values();
	}

	public Iterator<IndexMetadata> getIndexMetadata() {
		return indexes.values().iterator();
	}

	public void addIndexes(Map<String, IndexMetadata> indexMetadatas) {
		if (indexMetadatas != null) {
			for (IndexMetadata index : indexMetadatas.values()) {
				indexes.put(index.getName().toLowerCase(), index);
			}
		}
	}

	@Override
	public String toString() {
		return "TableMetadata(" + name + ')';
	}
}
