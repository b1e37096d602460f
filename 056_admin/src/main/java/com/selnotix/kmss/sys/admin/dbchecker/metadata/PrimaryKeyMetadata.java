/*
 * Holds a primary key's name, its table name and an ordered, duplicate-free list of its columns.
 * The name and table name are read from a result-set row when the object is built, and the columns
 * are added afterwards by package code.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.util.MetadataUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PrimaryKeyMetadata {
    private final String name;

    private final String tableName;

    private final List<ColumnMetadata> columns = new ArrayList<>();

    /**
     * Package-private, so only metadata loaders can create it; it reads the PK_NAME and TABLE_NAME
     * columns of the current row.
     */
    PrimaryKeyMetadata(ResultSet rs) throws SQLException {
        this.name = rs.getString("PK_NAME");
        this.tableName = rs.getString("TABLE_NAME");
    }

    public String getName() {
        return name;
    }

    /**
     * Null columns, columns without a name, and names already present according to
     * MetadataUtil.containsColumnName are ignored, so the insertion order of the first occurrences
     * is kept.
     */
    void addColumn(ColumnMetadata column) {
        if (column != null) {
            String columnName = column.getName();
            if (columnName != null) {
                if (!MetadataUtil.containsColumnName(columnName, columns))
                    columns.add(column);
            }
        }
    }

    public ColumnMetadata[] getColumns() {
        // Each call returns a new array, so changing it does not affect the stored list.
        return columns.toArray(new ColumnMetadata[0]);
    }

    @Override
    public String toString() {
        return "PrimaryKeyMetadata(" + name + ')';
    }

    public String getTableName() {
        return tableName;
    }

}
