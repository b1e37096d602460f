/*
 * Adapts the shared dialect logic to Oracle, where the integer types, BIT and decimals are all
 * read back as DECIMAL number columns and DOUBLE is read back as FLOAT. Long VARCHAR and VARBINARY
 * mappings are read back as their LONG variants. isTypeMatch compares type codes only.
 * isTypeSizeMatch also checks the sizes Oracle reports for each mapped type and returns
 * lengthNotMatch or precisionNotMatch results when they differ. The remaining methods write Oracle
 * DDL: a MODIFY-based column change, a standalone DROP INDEX and a dictionary query that lists
 * unique key columns.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker.dialect;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.util.MetadataUtil;

import java.sql.Types;
import java.util.List;

import org.hibernate.engine.spi.Mapping;
import org.hibernate.mapping.Column;

public class Oracle9DialectExt extends DialectExt {
    @Override
    public String getModifyColumnString() {
        return "modify";
    }

    @Override
    public boolean isTypeMatch(int configTypeCode, int actualTypeCode, int configLength) {
        if(Types.VARCHAR == configTypeCode) {
            if(configLength <= 4000) { // oracle的varchar最长为4000
                if(Types.VARCHAR == actualTypeCode) {
                    return true;
                }
            } else {
                if(Types.LONGVARCHAR == actualTypeCode) {
                    return true;
                }
            }
        } else if(Types.BIGINT == configTypeCode || Types.TINYINT == configTypeCode ||
                Types.INTEGER == configTypeCode || Types.SMALLINT == configTypeCode ||
                Types.BIT == configTypeCode ||  Types.NUMERIC == configTypeCode ||
                Types.DECIMAL == configTypeCode) {
            if(Types.DECIMAL == actualTypeCode) { // oracle里的整数和bit对应的实际类型是number
                return true;
            } 
        } else if(Types.DOUBLE == configTypeCode) {
            if(Types.FLOAT == actualTypeCode) {// oracle中double对应的实际元数据类型为FLOAT
                return true;
            }
        } else if(Types.VARBINARY == configTypeCode) {
            if(configLength <= 2000) {
                if(Types.VARBINARY == actualTypeCode) {
                    return true;
                }
            } else {
                if(Types.LONGVARBINARY == actualTypeCode) {
                    return true;
                }
            }
        }
        return super.isTypeMatch(configTypeCode, actualTypeCode, configLength);
    }

    /**
     * A mismatch is returned for VARCHAR, VARBINARY, the integer types and BIT, DOUBLE and
     * DECIMAL/NUMERIC. Every other type ends in the final match result.
     */
    @Override
    public TypeSizeMatchResult isTypeSizeMatch(Column column, ColumnMetadata columnInfo, Mapping mapping) {

        int configTypeCode = column.getSqlTypeCode(mapping);
        if(Types.VARCHAR == configTypeCode) {
            // At or below 4000, both the type and the exact length must agree, for example 100
            // against a reported 100. Above 4000 only a LONGVARCHAR type is required, and its size
            // is ignored.
            if(column.getLength() <= 4000) { //  oracle varchar最长为4000
                if(Types.VARCHAR == columnInfo.getTypeCode() && column.getLength() == columnInfo.getColumnSize()) {
                    return new TypeSizeMatchResult(true);
                } else {
                    return lengthNotMatch(column, columnInfo);
                }
            } else {
                if(Types.LONGVARCHAR == columnInfo.getTypeCode()) {
                    return new TypeSizeMatchResult(true);
                } else {
                    return lengthNotMatch(column, columnInfo);
                }
            }
        } else if(Types.BIGINT == configTypeCode) {
            // Each integer type and BIT requires a DECIMAL column of one fixed size with zero
            // decimal digits: 19 for BIGINT, 1 for BIT, 3 for TINYINT, 5 for SMALLINT and 10 for
            // INTEGER. An INTEGER read back with size 19 is therefore a precision mismatch.
            if(Types.DECIMAL == columnInfo.getTypeCode() &&
                    columnInfo.getColumnSize() == 19 && columnInfo.getDecimalDigits() == 0) {
                return new TypeSizeMatchResult(true);
            } else {
                return  precisionNotMatch(column,columnInfo);
            }
        } else if(Types.BIT == configTypeCode) {
            if(Types.DECIMAL == columnInfo.getTypeCode() &&
                    columnInfo.getColumnSize() == 1 && columnInfo.getDecimalDigits() == 0) {
                return new TypeSizeMatchResult(true);
            } else {
                return  precisionNotMatch(column,columnInfo);
            }
        } else if(Types.TINYINT == configTypeCode) {
            if(Types.DECIMAL == columnInfo.getTypeCode() &&
                    columnInfo.getColumnSize() == 3 && columnInfo.getDecimalDigits() == 0) {
                return new TypeSizeMatchResult(true);
            } else {
                return  precisionNotMatch(column,columnInfo);
            }
        } else if(Types.SMALLINT == configTypeCode) {
            if(Types.DECIMAL == columnInfo.getTypeCode() &&
                    columnInfo.getColumnSize() == 5 && columnInfo.getDecimalDigits() == 0) {
                return new TypeSizeMatchResult(true);
            } else {
                return  precisionNotMatch(column,columnInfo);
            }
        } else if(Types.INTEGER == configTypeCode) {
            if(Types.DECIMAL == columnInfo.getTypeCode() &&
                    columnInfo.getColumnSize() == 10 && columnInfo.getDecimalDigits() == 0) {
                return new TypeSizeMatchResult(true);
            } else {
                return  precisionNotMatch(column,columnInfo);
            }
        } else if(Types.DOUBLE == configTypeCode) {
            // DOUBLE is accepted only as FLOAT with a reported size of 126 and no decimal digits;
            // the mapped precision is not consulted.
            if(Types.FLOAT == columnInfo.getTypeCode() &&
                    columnInfo.getColumnSize() == 126 && columnInfo.getDecimalDigits() == 0) {
                return new TypeSizeMatchResult(true);
            } else {
                return  precisionNotMatch(column,columnInfo);
            }
        } else  if(Types.DECIMAL == configTypeCode || Types.NUMERIC == configTypeCode) {
            // Here the mapped precision and scale are compared directly: precision 10 with scale 2
            // must be read back as size 10 with 2 decimal digits.
            if(Types.DECIMAL == columnInfo.getTypeCode() &&
                    column.getPrecision() == columnInfo.getColumnSize()&&
                    column.getScale() == columnInfo.getDecimalDigits()
            ) {
                return new TypeSizeMatchResult(true);
            } else {
                return  precisionNotMatch(column,columnInfo);
            }
        } else if(Types.VARBINARY == configTypeCode) {
            // Up to 2000, VARBINARY needs the same type and the exact length. A longer mapping
            // that is read back as anything other than LONGVARBINARY still reaches the final match
            // result.
            if(column.getLength() <= 2000) {
                if(Types.VARBINARY == columnInfo.getTypeCode() && column.getLength() == columnInfo.getColumnSize()) {
                    return new TypeSizeMatchResult(true);
                } else {
                    return lengthNotMatch(column, columnInfo);
                }
            } else {
                if(Types.LONGVARBINARY == columnInfo.getTypeCode()) {
                    return new TypeSizeMatchResult(true);
                }
            }
        }
        return new TypeSizeMatchResult(true);
    }

    /**
     * 获取唯一键列表SQL
     *
     * @return 唯一键列表SQL
     */
    public String getSelectUniqueKeyString() {
        // Returns the table, column and constraint name for each column of a constraint of type U
        // in the current user's schema, ordered by the column's position within its constraint.
        return "SELECT COLS.TABLE_NAME, COLS.COLUMN_NAME, COLS.CONSTRAINT_NAME FROM USER_CONS_COLUMNS COLS LEFT JOIN USER_CONSTRAINTS CONS ON COLS.CONSTRAINT_NAME=CONS.CONSTRAINT_NAME WHERE CONS.CONSTRAINT_TYPE='U' ORDER BY COLS.POSITION";
    }

    @Override
    protected String buildSqlDropIndex(String catalog, String schema, String tableName, String name, boolean quoted) {
        // Oracle index names are not tied to a table, so catalog, schema and table are ignored.
        // Only the quoted index name follows DROP INDEX.
        return new StringBuilder()
                .append(" drop index ").append(MetadataUtil.getQuotedName(this.dialect,name,quoted)).toString();
    }
    @Override
    protected String alterColumnInOneSQL(String sqlType, String defaultValue, Boolean newNullable, Boolean oldNullable,
                                         String columnName, String tableName, String catalog, String schema, boolean quoted, List<String> stepSqls) {
        // A null sqlType does not stop the build here. With every optional part null, the result
        // is just the table, MODIFY and the column name.
        String _tableName = MetadataUtil.getQualifiedName(dialect,catalog, schema, tableName, quoted);
        String _columnString = getModifyColumnString();
        StringBuilder sqlStr = new StringBuilder("ALTER TABLE ");
        sqlStr.append(_tableName);
        sqlStr.append(" ");
        sqlStr.append(_columnString);
        sqlStr.append(" ");
        sqlStr.append(columnName);
        StringBuilder subSql = new StringBuilder("");
        if (sqlType != null) {
            sqlStr.append(" ");
            sqlStr.append(sqlType);
            subSql.append(" ").append(sqlType);
        }
        // The no-default marker still writes a default clause, built by the base class from a null
        // value.
        if (defaultValue != null) {
            sqlStr.append(" ");
            if(defaultValue.equals("#####NO_DEFAULT_VALUE#####")) {
                String def = getModifyColumnDefaultExpression(null);
                sqlStr.append(def);
                subSql.append(" ").append(def);
            } else {
                String def = getModifyColumnDefaultExpression(defaultValue);
                sqlStr.append(def);
                subSql.append(" ").append(def);
            }
        }
        // Only an explicit newNullable is written; oldNullable is not read in this method.
        if(newNullable != null) {
            String nullable = getModifyColumnNullableExpression(newNullable);
            sqlStr.append(" ");
            sqlStr.append(nullable);
            subSql.append(" ").append(nullable);
        }
        // subSql holds the same clauses without the ALTER TABLE prefix, and getStepSqls expands it
        // into step statements.
        if (stepSqls != null) {
            stepSqls.addAll(getStepSqls(_tableName, columnName, subSql.toString()));
        }
        return sqlStr.toString();
    }
}
