package com.selnotix.kmss.tic.core.cacheindb.config.template;

import java.util.List;

/**
 * A table to generate: its name, table name and columns (the "entity" of the generator template).
 */
public class DbTable {

    private String name;

    private String tableName;

    private List<ColumnAttribute> columnAttributeList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<ColumnAttribute> getColumnAttributeList() {
        return columnAttributeList;
    }

    public void setColumnAttributeList(List<ColumnAttribute> columnAttributeList) {
        this.columnAttributeList = columnAttributeList;
    }
}
