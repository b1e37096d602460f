/*
 * Builds PolarDB-for-Oracle column DDL in the ALTER COLUMN style, with TYPE before a new type and
 * SET or DROP NOT NULL for nullability. The nullable keyword from the base class is translated
 * into those actions, both in the single-statement builder and in the nullable-only builder. Type
 * matching falls back to the type names text and oid. Indexes whose names start with pg_oid are
 * reported as built in.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker.dialect;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.IndexMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.util.MetadataUtil;

import java.util.ArrayList;
import java.util.List;

public class PolarDB4OracleDialectExt extends DialectExt {
    @Override
    public String getModifyColumnString() {
        return "ALTER COLUMN";
    }

    /**
     * The nullable action goes into sqlStr only, not into subSql, so the step statements from
     * getStepSqls carry the type and default but no nullability.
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
            sqlStr.append(" TYPE ");
            sqlStr.append(sqlType);
            subSql.append(" ").append(sqlType);
        }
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
        if(newNullable != null) {
            String nullable = getModifyColumnNullableExpression(newNullable);
            // The base expression is matched literally: NOT NULL becomes SET NOT NULL, NULL
            // becomes DROP NOT NULL, and any other text adds nothing.
            if ("NOT NULL".equals(nullable)) {
                sqlStr.append(" SET NOT NULL ");
            } else if ("NULL".equals(nullable)) {
                sqlStr.append(" DROP NOT NULL ");
            }
        }
        if(stepSqls != null) {
            stepSqls.addAll(getStepSqls(_tableName,columnName,subSql.toString()));
        }
        return sqlStr.toString();
    }

    /**
     * Returns a one-element list holding only the nullable action; sqlType, defaultValue,
     * oldNullable and stepSqls are not used. When newNullable is null, the statement ends after
     * the column name.
     */
    @Override
    public List<String> buildSqlsAlterColumnNullable(String sqlType,String defaultValue, Boolean newNullable, Boolean oldNullable,
                                                     String columnName, String tableName, String defaultCatalog, String defaultSchema, boolean quoted,List<List<String>> stepSqls) {
        List<String> stepSql = new ArrayList<>();

        String _tableName = MetadataUtil.getQualifiedName(dialect,defaultCatalog, defaultSchema, tableName, quoted);

        StringBuilder sqlStr = new StringBuilder("ALTER TABLE ");
        sqlStr.append(_tableName);
        sqlStr.append(" ");
        sqlStr.append(this.getModifyColumnString());
        sqlStr.append(" ");
        sqlStr.append(columnName);

        if(newNullable != null) {
            String nullable = getModifyColumnNullableExpression(newNullable);
            if ("NOT NULL".equals(nullable)) {
                sqlStr.append(" SET NOT NULL ");
            } else if ("NULL".equals(nullable)) {
                sqlStr.append(" DROP NOT NULL ");
            }
        }
        stepSql.add(sqlStr.toString());

        return stepSql;
    }
    /**
     * Names are checked only after the code check fails: text or oid on both sides counts as a
     * match, ignoring case.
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

    @Override
    public boolean isBuiltinIndex(IndexMetadata indexMetadata) {
        // The index name must be non-null, because startsWith is called on it directly. The prefix
        // check is case-sensitive.
        String name = indexMetadata.getName();
        if(name.startsWith("pg_oid")) {
            return true;
        }
        return false;
    }


}
