/*
 * A snapshot of one table column, built from the current row of a JDBC column-metadata result set.
 * It also holds links to a primary key, indexes and foreign keys that other code attaches through
 * the set and add methods. The column fields are fixed at construction. The reference lists start
 * null and are created on the first add, so the iterator getters return null until then.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 列元数据信息表示.
 */

public class ColumnMetadata {

	/**
	 * 列名
	 */
	private final String name;

	/**
	 * 类型名称
	 */
	private final String typeName;

	/**
	 * 列大小
	 */
	private final int columnSize;

	/**
	 * 小数位数 仅对十进制有效
	 */
	private final int decimalDigits;

	/**
	 * 是否可以为空
	 */
	private final String isNullable;

	/**
	 * 类型代码
	 */
	private final int typeCode;

	/**
	 * 所属表名
	 */
	private final String tableName;
	/**
	 * 默认值
	 */
    private final String defaultValue;

    /**
	 * 引用的主键
	 */
	private PrimaryKeyMetadata referPrimaryKey = null;

	/**
	 * 引用的字段实体的索引
	 */
	private List<IndexMetadata> referIndexes = null;

	/**
	 * 引用的字段实体的主键外键
	 */
	private List<ForeignKeyMetadata> referPrimaryKeyForeignKeys = null;

	/**
	 * 引用的字段实体的外键外键
	 */
	private List<ForeignKeyMetadata> referForeignKeys = null;

	/**
	 * Reads the standard labels of DatabaseMetaData.getColumns from the row the cursor is on, so
	 * the caller must have positioned the cursor first. Numeric columns that are SQL NULL come
	 * back as 0 through getInt.
	 */
	public ColumnMetadata(ResultSet rs) throws SQLException {
		name = rs.getString("COLUMN_NAME");
		columnSize = rs.getInt("COLUMN_SIZE");
		decimalDigits = rs.getInt("DECIMAL_DIGITS");
		isNullable = rs.getString("IS_NULLABLE");
		typeCode = rs.getInt("DATA_TYPE");
		// Keeps only the first token before a bracket or space, so "NUMBER(10)" becomes "NUMBER"
		// and "int unsigned" becomes "int".
		typeName = new StringTokenizer(rs.getString("TYPE_NAME"), "() ")
				.nextToken();
		tableName = rs.getString("TABLE_NAME");
		defaultValue = rs.getString("COLUMN_DEF");
	}

	public String getName() {
		return name;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getColumnSize() {
		return columnSize;
	}

	public int getDecimalDigits() {
		return decimalDigits;
	}

	public String getNullable() {
		return isNullable;
	}

	@Override
	public String toString() {
		return "ColumnMetadata(" + name + ')';
	}

	public int getTypeCode() {
		return typeCode;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * 获取引用的主键
	 * 
	 * @return
	 */
	public PrimaryKeyMetadata getReferPrimaryKey() {
		return referPrimaryKey;
	}

	/**
	 * 获取引用字段实体的外键迭代器
	 * 
	 * @return
	 */
	public Iterator<ForeignKeyMetadata> getReferForeignKeysItr() {
		// Returns null rather than an empty iterator when no foreign key was ever added, so
		// callers must check for null.
		if (referForeignKeys != null) {
			return referForeignKeys.iterator();
		}
		return null;
	}

	/**
	 * 获取引用字段实体的索引迭代器
	 * 
	 * @return
	 */
	public Iterator<IndexMetadata> getReferIndexItr() {
		if (referIndexes != null) {
			return referIndexes.iterator();
		}
		return null;
	}

	/**
	 * 获取引用字段实体的主键外键迭代器
	 * 
	 * @return
	 */
	public Iterator<ForeignKeyMetadata> getReferPrimaryKeyForeignKeysItr() {
		if (referPrimaryKeyForeignKeys != null) {
			return referPrimaryKeyForeignKeys.iterator();
		}
		return null;
	}

	public void setReferPrimaryKey(PrimaryKeyMetadata referPrimaryKey) {
		this.referPrimaryKey = referPrimaryKey;
	}

	/**
	 * Package-private getter that returns the field's own list, or null, not a copy.
	 */
	List<IndexMetadata> getReferIndexes() {
		return referIndexes;
	}

	public void addReferIndexes(IndexMetadata index) {
		if (referIndexes == null) {
			referIndexes = new ArrayList<IndexMetadata>();
		}
		// Adds the index only when contains finds no equal element, so adding the same index twice
		// keeps one entry. The isEmpty check only skips that scan.
		if (referIndexes.isEmpty() || !referIndexes.contains(index)) {
			referIndexes.add(index);
		}
	}

	List<ForeignKeyMetadata> getReferForeignKeys() {
		return referForeignKeys;
	}

	public void addReferForeignKeys(ForeignKeyMetadata foreignKey) {
		if (referForeignKeys == null) {
			referForeignKeys = new ArrayList<ForeignKeyMetadata>();
		}
		if (referForeignKeys.isEmpty() || !referForeignKeys.contains(foreignKey)) {
			referForeignKeys.add(foreignKey);
		}
	}

	List<ForeignKeyMetadata> getReferPrimaryKeyForeignKeys() {
		return referPrimaryKeyForeignKeys;
	}

	public void addReferPrimaryKeyForeignKeys(ForeignKeyMetadata foreignKey) {
		if (referPrimaryKeyForeignKeys == null) {
			referPrimaryKeyForeignKeys = new ArrayList<ForeignKeyMetadata>();
		}
		if (referPrimaryKeyForeignKeys.isEmpty()
				|| !referPrimaryKeyForeignKeys.contains(foreignKey)) {
			referPrimaryKeyForeignKeys.add(foreignKey);
		}
	}
	
	/**
	 * Looks only at referForeignKeys. Keys added through addReferPrimaryKeyForeignKeys do not
	 * count.
	 */
	public boolean hasForeignKey() {
		if (referForeignKeys != null && !referForeignKeys.isEmpty()) {
			return true;
		}
		return false;
	}

    public String getDefaultValue() {
        return defaultValue;
    }
}
