/*
 * Builds one index description from the current row of a JDBC index-metadata result, then grows
 * its column list through addColumn. The name, table and uniqueness are fixed when it is built.
 * Only the column list changes: columns keep the order they were added in, and a repeated name is
 * dropped through CheckMeatdatakUtil.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import com.selnotix.kmss.sys.admin.dbchecker.util.CheckMeatdatakUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 索引元数据信息表示.
 */
public class IndexMetadata {

	/**
	 * 索引名
	 */
	private final String name;

	/**
	 * 所属表名
	 */
	private final String tableName;

	/**
	 * 是否唯一索引
	 */
	private final boolean unique;

	/**
	 * 是否为唯一键约束生成的索引
	 */
	private final boolean uniqueKeyConstraint;

	/**
	 * Keeps insertion order, so for an index over several columns getColumns returns them in the
	 * order addColumn was called.
	 */
	private final List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();

	/**
	 * 不是唯一键约束的索引
	 */
	public IndexMetadata(ResultSet rs) throws SQLException {
		this(rs, false);
	}

	/**
	 * Reads INDEX_NAME, TABLE_NAME and NON_UNIQUE from the current row of a getIndexInfo result.
	 */
	public IndexMetadata(ResultSet rs, boolean uniqueKeyConstraint) throws SQLException {
		name = rs.getString("INDEX_NAME");
		tableName = rs.getString("TABLE_NAME");
		// NON_UNIQUE is true for an index that allows duplicates, so it is negated: a row with
		// NON_UNIQUE false gives unique true.
		unique = !rs.getBoolean("NON_UNIQUE");
		this.uniqueKeyConstraint = uniqueKeyConstraint;
	}

	public String getName() {
		return name;
	}

	public String getTableName() {
		return tableName;
	}

	public boolean isUnique() {
		return unique;
	}

	public boolean isUniqueKeyConstraint() {
		return uniqueKeyConstraint;
	}

	/**
	 * 添加字段，空字段、无名字段和已有的字段忽略
	 */
	public void addColumn(ColumnMetadata column) {
		if (column != null && column.getName() != null
				&& !CheckMeatdatakUtil.containsColumnName(column.getName(), columns)) {
			columns.add(column);
		}
	}

	public ColumnMetadata[] getColumns() {
		// Builds a new array on each call, so changing the returned array leaves the index's own
		// list as it was.
		return columns.toArray(new ColumnMetadata[0]);
	}

	@Override
	public String toString() {
		return "IndexMetadata(" + name + ')';
	}
}
