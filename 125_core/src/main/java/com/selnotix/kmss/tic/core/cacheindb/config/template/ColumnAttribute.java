/*
 * Plain holder for one column of a generated table: property name, column name, type and length,
 * with no logic. The length is a boxed Integer, so null stands for no length given.
 */
package com.selnotix.kmss.tic.core.cacheindb.config.template;

/**
 * One column of a generated table.
 */
public class ColumnAttribute {

    private String name;

    private String columnName;

    private String type;

    private Integer length;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }
}
