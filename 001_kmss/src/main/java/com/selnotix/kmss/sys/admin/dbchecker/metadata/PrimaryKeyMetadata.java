/*
 * Describes one primary key read from a JDBC primary-key row. It keeps the key's name, its table,
 * and the member columns in the order callers add them.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import com.selnotix.kmss.sys.admin.dbchecker.util.CheckMeatdatakUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 主键元数据信息表示.
 */

public class PrimaryKeyMetadata {
	/**
	 * 主键名
	 */
	private final String name;

	/**
	 * 所属表名
	 */
	private final String tableName;

	/**
	 * 字段信息
	 */
	private final List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();

	/**
	 * Reads only PK_NAME and TABLE_NAME from the current row. Columns must be attached later
	 * through addColumn.
	 */
	public PrimaryKeyMetadata(ResultSet rs) throws SQLException {
		name = rs.getString("PK_NAME");
		tableName = rs.getString("TABLE_NAME");
	}

	public String getName() {
		return name;
	}

	/**
	 * 添加字段.
	 * 
	 * @param column
	 *            ColumnMetadata
	 */
	public void addColumn(ColumnMetadata column) {
		// Skips null columns, columns without a name, and names that
		// CheckMeatdatakUtil.containsColumnName already finds in the list.
		if (column != null) {
			String columnName = column.getName();
			if (columnName != null
					&& !CheckMeatdatakUtil.containsColumnName(columnName,
							columns)) {
				columns.add(column);
			}
		}
	}

	/**
	 * 获取字段信息.
	 * 
	 * @return ColumnMetadata[]
	 */
	public ColumnMetadata[] getColumns() {
		// Returns a new array on each call, so changing it does not alter the key's list.
		return columns.toArray(new ColumnMetadata[0]);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder()
				.append("PrimaryKeyMetadata(").append(name);
		buf.append(')');
		return buf.toString();
	}

	public String getTableName() {
		return tableName;
	}
}
