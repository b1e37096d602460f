/*
 * Adapts the shared dialect logic to MySQL: it quotes names with backticks, accepts some JDBC type
 * codes MySQL reports in place of the mapped ones, and writes MySQL ALTER TABLE text. The type and
 * size checks decide whether a live column already fits its mapping. alterColumnInOneSQL, the
 * nullable expression and the drop builders produce the statements that bring the column into
 * line. Whatever a MySQL-specific branch does not settle is handed to the inherited DialectExt
 * logic.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker.dialect;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.util.MetadataUtil;

import java.sql.Types;
import java.util.List;

import org.hibernate.engine.spi.Mapping;
import org.hibernate.mapping.Column;

/**
 * mysql 方言扩展
 */
public class MySQL5DialectExt extends DialectExt {

    /**
     * Replaces the inherited quote string with the MySQL backtick.
     */
    public MySQL5DialectExt() {
        super();
        super.setQuotedStr("`");
    }
    /**
     * MySQL's CHANGE COLUMN takes both an old and a new column name, which is why
     * alterColumnInOneSQL writes the name twice.
     */
    @Override
    public String getModifyColumnString() {
        return "change column";
    }

    /**
     * Accepts the pairs MySQL reports differently from the mapping: NUMERIC read back as DECIMAL,
     * FLOAT as REAL, CLOB as LONGVARCHAR and BLOB as LONGVARBINARY. Any other pair goes to the
     * base class.
     */
    @Override
    public boolean isTypeMatch(int configTypeCode, int actualTypeCode, int configLength) {
        if(Types.NUMERIC == configTypeCode) {// 映射的数据类型
            if(Types.DECIMAL == actualTypeCode) {// mysql中实际对应的类型
                return true;
            } 
        } else if(Types.FLOAT == configTypeCode) {
            if(Types.REAL == actualTypeCode) {
                return true;
            } 
        } else if(Types.CLOB == configTypeCode){
        	if(Types.LONGVARCHAR == actualTypeCode) {
        		return true;
        	}        	
        }else if(Types.BLOB == configTypeCode){
        	if(Types.LONGVARBINARY == actualTypeCode) {
        		return true;
        	}        	
        }
        return super.isTypeMatch(configTypeCode, actualTypeCode, configLength);
    }

    /**
     * The code-based check runs first. Type names are consulted only when it fails, and then only
     * tinyblob on both sides, ignoring case, counts as a match.
     */
    @Override
    public boolean isTypeMatch(int configTypeCode, String configTypeName, int actualTypeCode, String actualTypeName,
            int configLength) {
        boolean typeMatch = isTypeMatch(configTypeCode, actualTypeCode, configLength);
        if (!typeMatch) {
            if ("tinyblob".equalsIgnoreCase(configTypeName) && "tinyblob".equalsIgnoreCase(actualTypeName)) {
                typeMatch = true;
            }
        }
        return typeMatch;
    }


    /**
     * Only the VARCHAR, DOUBLE and NUMERIC branches can yield a mismatch. The FLOAT, CLOB and BLOB
     * branches and every other type end in a match result.
     */
    @Override
    public TypeSizeMatchResult isTypeSizeMatch(Column column, ColumnMetadata columnInfo,Mapping mapping) {

        int configTypeCode = column.getSqlTypeCode(mapping);
        // A VARCHAR mapped at 65535 or less must be read back as VARCHAR with the same size: 255
        // against 255 matches, while 255 against 200 goes to lengthNotMatch. A longer mapping is
        // not compared at all.
        if(Types.VARCHAR == configTypeCode) {
            if(column.getLength() <= 65535) { // mysql varchar最长为65535 超出用TEXT mediumtext longtext
                if(Types.VARCHAR == columnInfo.getTypeCode() && column.getLength() == columnInfo.getColumnSize()) {
                    return new TypeSizeMatchResult("length", true);
                } else {
                    return lengthNotMatch(column, columnInfo);
                }
            } else {
                return new TypeSizeMatchResult(true);
            }
        } else if(Types.DOUBLE == configTypeCode) {
            if(column.getPrecision() == columnInfo.getColumnSize()) {
                return new TypeSizeMatchResult(true);
            } else {
                return  precisionNotMatch(column,columnInfo);
            }
        } else if(Types.NUMERIC == configTypeCode) {
            // Needs a DECIMAL column whose size equals the precision and whose decimal digits
            // equal the scale. Precision 19 with scale 2 matches DECIMAL(19,2) but not
            // DECIMAL(19,4).
            if(Types.DECIMAL == columnInfo.getTypeCode() &&
                    column.getPrecision() == columnInfo.getColumnSize()&&
                    column.getScale() == columnInfo.getDecimalDigits()
            ) {
                return new TypeSizeMatchResult("precision", true);
            } else {
                return  precisionNotMatch(column,columnInfo);
            }
        } else if(Types.FLOAT == configTypeCode) {
            if(Types.REAL == columnInfo.getTypeCode()) {
                return new TypeSizeMatchResult(true);
            }
        } else if(Types.CLOB == configTypeCode){          
        	if(Types.LONGVARCHAR == columnInfo.getTypeCode()) {
        		return new TypeSizeMatchResult(true);	            		
            }           		
        }else if(Types.BLOB == configTypeCode){
        	if(Types.LONGVARBINARY == columnInfo.getTypeCode()) {
        		return new TypeSizeMatchResult(true);	            		
            }
        }
        return new TypeSizeMatchResult(true);
    }

    @Override
    public String getModifyColumnNullableExpression(boolean nullable) {
        // A nullable column yields an empty string rather than NULL, so the clause ends without a
        // constraint keyword.
        if (nullable) {
            return "";
        } else {
            return "NOT NULL";
        }
    }

    @Override
    protected String alterColumnInOneSQL(String sqlType, String defaultValue, Boolean newNullable, Boolean oldNullable, String columnName, String tableName, String catalog,String schema,boolean quoted, List<String> stepSqls) {
        // Without a SQL type nothing is built and no step statements are added.
        if (sqlType == null) {
            return "";
        }
        String _tableName = MetadataUtil.getQualifiedName(dialect,catalog, schema, tableName, quoted);
        StringBuilder sqlStr = new StringBuilder("ALTER TABLE ");
        sqlStr.append(_tableName);
        sqlStr.append(" ");
        sqlStr.append(this.getModifyColumnString());
        sqlStr.append(" ");
        sqlStr.append(columnName);
        sqlStr.append(" ");
        sqlStr.append(columnName);
        StringBuilder subSql = new StringBuilder("");
        if (sqlType != null) {
            sqlStr.append(" ");
            sqlStr.append(sqlType);
            subSql.append(" ").append(sqlType);
        }
        if (defaultValue != null) {
            // The marker string means no DEFAULT clause is written.
            if(!defaultValue.equals("#####NO_DEFAULT_VALUE#####")) {
                String def = getModifyColumnDefaultExpression(defaultValue);
                sqlStr.append(" ");
                sqlStr.append(def);
                subSql.append(" ").append(def);
            }
        }
        // CHANGE restates the whole column, so a column that was NOT NULL gets its constraint
        // repeated even when newNullable is null. With newNullable null and oldNullable FALSE, NOT
        // NULL is still appended; with oldNullable TRUE or null, nothing is appended.
        if(newNullable != null || Boolean.FALSE.equals(oldNullable)) {
            String nullable = getModifyColumnNullableExpression(newNullable != null ? newNullable : oldNullable);
            sqlStr.append(" ");
            sqlStr.append(nullable);
            subSql.append(" ").append(nullable);
        }
        // subSql holds the same clauses without the ALTER TABLE prefix. getStepSqls turns it into
        // statements that are appended to the caller's list.
        if (stepSqls != null) {
            stepSqls.addAll(getStepSqls(_tableName, columnName, subSql.toString()));
        }
        return sqlStr.toString();
    }

    @Override
    protected String getQuotedNameForSpacedName(String name, boolean forceQuoted) {
        // Ignores forceQuoted and always delegates to getQuotedStr.
        return getQuotedStr(name);
    }

    @Override
    protected String buildSqlDropPrimaryKey(String catalog, String schema, String tableName, String name,
            boolean quoted) {
        // The table name is always qualified with quoting on, whatever quoted says. The key name
        // is unused, because MySQL drops a primary key without naming it.
        return new StringBuilder().append("alter table ")
                .append(MetadataUtil.getQualifiedName(dialect, catalog, schema, tableName, true))
                .append(" DROP PRIMARY KEY").toString();
    }

    @Override
    protected String buildSqlDropForeignKey(String catalog, String schema, String tableName, String name,
            boolean quoted) {
        return new StringBuilder().append("alter table ")
                .append(MetadataUtil.getQualifiedName(dialect, catalog, schema, tableName, true)).append(" DROP FOREIGN KEY ")
                .append(getQuotedNameForSpacedName(name, true)).toString();
    }

    @Override
    protected String buildSqlDropIndex(String catalog, String schema, String tableName, String name,
            boolean quoted) {
        return new StringBuilder().append("alter table ")
                .append(MetadataUtil.getQualifiedName(dialect, catalog, schema, tableName, true)).append(" drop index ")
                .append(getQuotedNameForSpacedName(name, true)).toString();
    }

}
