/*
 * Holds one foreign key: its name, the table it sits in, the table it refers to, and the lists of
 * local and referenced columns. It is built either from names or from the current row of a
 * getImportedKeys result. Its columns are then added through addColumn and addPkColumn, which
 * ignore null columns, nameless columns, and names that CheckMeatdatakUtil.containsColumnName
 * already finds in the list. The getters return the lists as new arrays.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import com.selnotix.kmss.sys.admin.dbchecker.util.CheckMeatdatakUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 外键元数据信息表示：本表的外键字段及其引用的表、字段.
 */
public class ForeignKeyMetadata {

	/**
	 * 外键名
	 */
	private final String name;

	/**
	 * 外键所在的表
	 */
	private final String tableName;

	/**
	 * 引用的表
	 */
	private final String pkTableName;

	/**
	 * Kept in the order the columns were added; a name already present is not added again.
	 */
	private final List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();

	private final List<ColumnMetadata> pkColumns = new ArrayList<ColumnMetadata>();

	/**
	 * 按名称、所在表和引用的表建立（由各数据库的查询结果组装时使用）
	 */
	public ForeignKeyMetadata(String name, String tableName, String pkTableName) {
		this.name = name;
		this.tableName = tableName;
		this.pkTableName = pkTableName;
	}

	/**
	 * Reads FK_NAME, FKTABLE_NAME and PKTABLE_NAME from the current row of a getImportedKeys
	 * result.
	 */
	public ForeignKeyMetadata(ResultSet rs) throws SQLException {
		// Only the names are read; the row's column details are added later through addColumn.
		name = rs.getString("FK_NAME");
		tableName = rs.getString("FKTABLE_NAME");
		pkTableName = rs.getString("PKTABLE_NAME");
	}

	public String getName() {
		return name;
	}

	public String getTableName() {
		return tableName;
	}

	public String getPkTableName() {
		return pkTableName;
	}

	/**
	 * 添加外键字段
	 */
	public void addColumn(ColumnMetadata column) {
		if (column != null && column.getName() != null
				&& !CheckMeatdatakUtil.containsColumnName(column.getName(), columns)) {
			columns.add(column);
		}
	}

	/**
	 * 添加引用的字段
	 */
	public void addPkColumn(ColumnMetadata column) {
		if (column != null && column.getName() != null
				&& !CheckMeatdatakUtil.containsColumnName(column.getName(), pkColumns)) {
			pkColumns.add(column);
		}
	}

	public ColumnMetadata[] getColumns() {
		// Returns a new array on each call, so changing it leaves the key's column list unchanged.
		return columns.toArray(new ColumnMetadata[0]);
	}

	public ColumnMetadata[] getPkColumns() {
		return pkColumns.toArray(new ColumnMetadata[0]);
	}

	@Override
	public String toString() {
		return "ForeignKeyMetadata(" + name + ')';
	}
}
