/*
 * Holds one module, model and table triple as an immutable value whose equality and hash cover all
 * three names. Sets and map keys therefore treat two entries as the same only when module, model
 * and table all match, with null names included.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import java.util.Objects;

/**
 * 模块、模型与表的对应；模块、模型、表都相同的视为同一条
 */
public class ModuleTableInfo {

	private final String moduleName;

	private final String modelName;

	private final String tableName;

	public ModuleTableInfo(String moduleName, String modelName, String tableName) {
		this.moduleName = moduleName;
		this.modelName = modelName;
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ModuleTableInfo)) {
			return false;
		}
		ModuleTableInfo other = (ModuleTableInfo) obj;
		// Objects.equals counts two nulls as equal, so ("km", null, "t") equals ("km", null, "t"),
		// and Objects.hash below stays consistent with that.
		return Objects.equals(moduleName, other.moduleName) && Objects.equals(modelName, other.modelName)
				&& Objects.equals(tableName, other.tableName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(moduleName, modelName, tableName);
	}

}
