/*
 * Immutable pair of a model name and its table name. equals and hashCode both use the two fields
 * through the null-safe Objects helpers, so the pair works as a key in hash sets and maps, and two
 * instances naming the same model and table collapse into one entry.
 */
package com.selnotix.kmss.sys.authorization.model;

import java.util.Objects;

/**
 * 模型与其数据库表的对应，按两者判断相等。
 */
public class TableInfo {

	private final String modelName;

	private final String tableName;

	public TableInfo(String modelName, String tableName) {
		this.modelName = modelName;
		this.tableName = tableName;
	}

	public String getModelName() {
		return modelName;
	}

	public String getTableName() {
		return tableName;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Also rejects null, since instanceof is false for null.
		if (!(obj instanceof TableInfo)) {
			return false;
		}
		TableInfo other = (TableInfo) obj;
		return Objects.equals(modelName, other.modelName)
				&& Objects.equals(tableName, other.tableName);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal pairs always share a hash.
		return Objects.hash(modelName, tableName);
	}
}
