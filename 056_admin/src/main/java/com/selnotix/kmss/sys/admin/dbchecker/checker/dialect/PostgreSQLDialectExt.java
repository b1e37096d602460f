/*
 * Builds PostgreSQL ALTER TABLE ... ALTER COLUMN text for type, default and nullability changes,
 * and passes the clause text to the inherited step-statement builder. Type checks use JDBC codes
 * through the base class first. When those fail, text and oid are accepted by name.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker.dialect;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.util.MetadataUtil;

import java.util.List;

/**
 * Uses ALTER COLUMN syntax, where the type change needs the TYPE keyword and the NOT NULL
 * constraint is set or dropped.
 */
public class PostgreSQLDialectExt extends DialectExt {
    @Override
    public String getModifyColumnString() {
        return "ALTER COLUMN";
    }

    /**
     * The table name is qualified through MetadataUtil using the caller's quoted flag, while
     * columnName is appended exactly as given. A null sqlType leaves out the TYPE clause rather
     * than stopping the build.
     */
    @Override
    protected String alterColumnInOneSQL(String sqlType, String defaultValue, Boolean newNullable, Boolean oldNullable, String columnName, String tableName, String catalog, String schema, boolean quoted,List<String> stepSqls) {
        String _tableName = MetadataUtil.getQualifiedName(dialect,catalog, schema, tableName, quoted);
        StringBuilder sqlStr = new StringBuilder("ALTER TABLE ");
        sqlStr.append(_tableName);
        sqlStr.append(" ");
        sqlStr.append(this.getModifyColumnString());
        sqlStr.append(" ");
        sqlStr.append(columnName);
        StringBuilder subSql = new StringBuilder("");
        if (sqlType != null) {
            sqlStr.append(" TYPE");
            sqlStr.append(" ");
            sqlStr.append(sqlType);
            subSql.append(" ").append(sqlType);
        }
        if (defaultValue != null) {
            sqlStr.append(" ");
            // The no-default marker still writes a default clause, produced by the base class from
            // a null value. Any other value is passed through as the default.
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
        // A nullable column gets DROP NOT NULL; otherwise SET is followed by whatever the base class
        // returns. The base class text, without SET, goes into subSql for the step statements.
        if(newNullable != null) {
            String nullable = getModifyColumnNullableExpression(newNullable);
            if (newNullable) {
                sqlStr.append(" DROP NOT NULL");
            } else {
                sqlStr.append(" SET ");
                sqlStr.append(nullable);
            }
            subSql.append(" ").append(nullable);
        }
        // subSql holds the type, default and nullable text without the ALTER COLUMN keywords.
        // getStepSqls turns it into separate statements, which are appended only when the caller
        // supplies a list.
        if(stepSqls != null) {
            stepSqls.addAll(getStepSqls(_tableName,columnName,subSql.toString()));
        }
        return sqlStr.toString();
    }

    /**
     * Uses the same name fallback as the PolarDB dialect: after a failed code check, text or oid
     * on both sides counts as a match, ignoring case.
     */
    @Override
    public boolean isTypeMatch(int configTypeCode, String configTypeName, int actualTypeCode, String actualTypeName,
                               int configLength) {
        boolean typeMatch = isTypeMatch(configTypeCode, actualTypeCode, configLength);
        if(!typeMatch) {
            if("text".equalsIgnoreCase(configTypeName) && "text".equalsIgnoreCase(actualTypeName)) {
                typeMatch = true;
            }
            if("oid".equalsIgnoreCase(configTypeName) && "oid".equalsIgnoreCase(actualTypeName)) {
                typeMatch = true;
            }
        }
        return typeMatch;
    }

}
