/*
 * Adapts the shared schema checker to SQL Server. It decides when a configured JDBC type code
 * counts as equal to the code the database reports, checks length and precision for each type, and
 * builds the SQL Server forms of ALTER COLUMN and DROP INDEX. The nvarchar mode is fixed when the
 * object is built and is read only by getSqlType, which then emits configured varchar columns as
 * nvarchar. Type pairs not handled here fall back to DialectExt in isTypeMatch.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker.dialect;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.util.MetadataUtil;

import java.sql.Types;
import java.util.List;

import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.mapping.Column;
import org.hibernate.internal.util.StringHelper;

/**
 * SQL SERVER的方言
 */
public class SQLServerDialectExt extends DialectExt{

	/**
	 * Set only in the constructor and read only in getSqlType; when true, varchar columns are
	 * written as nvarchar and longer lengths are cut to 4000.
	 */
	private boolean nvarcharModel = false;

	/**
	 * The version check runs once for each instance, so the mode cannot change during the object's
	 * life.
	 */
	public SQLServerDialectExt() {
        // 核心版本校验通过时，varchar字段按nvarchar处理
        if (MetadataUtil.checkCoreVersionForSQLServerDBCheck()) {
            nvarcharModel = true;
        }
    }

    @Override
    public String getModifyColumnString() {
        // alterColumnInOneSQL places this verb after the table name, giving ALTER TABLE t alter
        // column c followed by the type and nullability.
        return "alter column";
    }

    @Override
    public boolean isTypeMatch(int configTypeCode, int actualTypeCode,
			int configLength) {
		// Accepts four SQL Server pairs before deferring to the base rule. VARBINARY is split on
		// configured length: up to 8000 the column must be reported as VARBINARY, and above that
		// as BLOB. Any pair not accepted here, including BIT reported as BIT, is decided by super.
		if (Types.BIT == configTypeCode) {
            // 配置为bit类型，数据库为tinyint类型
            if (Types.TINYINT == actualTypeCode) {
                return true;
            }
        } else if (Types.BIGINT == configTypeCode) {
            //数据库映射到Dialect配置中为BIGINT，但是SQL SERVER的BIGINT 即为 19 位的numeric
            if (Types.NUMERIC == actualTypeCode) {
                return true;
            }
        } else if (Types.FLOAT == configTypeCode) {
            // 配置为float，而数据库是double
            if (Types.DOUBLE == actualTypeCode) {
                return true;
            }
        } else if (Types.VARBINARY == configTypeCode) {
			// For example, a configured length of 9000 reported as VARBINARY is not accepted here
			// and goes on to super.
			if (configLength <= 8000) {
				if (Types.VARBINARY == actualTypeCode) {
					return true;
				}
			} else {
				if (Types.BLOB == actualTypeCode) {
					return true;
				}
			}
        }
		return super.isTypeMatch(configTypeCode, actualTypeCode, configLength);
	}
    

    /**
     * {@inheritDoc}
     * 
     * @see com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt#isTypeSizeMatch(org.hibernate.mapping.Column
     *      column, ColumnMetadata actualColumnInfo, Mapping mapping)
     */
    @Override
    public TypeSizeMatchResult isTypeSizeMatch(final Column column,
            final ColumnMetadata columnInfo, final Mapping mapping) {
    	// Each branch needs both the reported type and its size to agree. A failed VARCHAR or
    	// VARBINARY check reports a length mismatch, and a failed FLOAT, DOUBLE or NUMERIC check
    	// reports a precision mismatch. For example, a configured varchar length of 200 against a
    	// reported size of 255 gives lengthNotMatch.
    	int configTypeCode = column.getSqlTypeCode(mapping);
        if (Types.VARCHAR == configTypeCode) {
            // 只要长度一样、并且字段类型相等，就ok
            if ((Types.VARCHAR == columnInfo.getTypeCode())
                    && (column.getLength() == columnInfo.getColumnSize())) {
                return new TypeSizeMatchResult(true);
            } else {
                return lengthNotMatch(column, columnInfo);
            }
        } else if (Types.BIT == configTypeCode) {
            // BIT is accepted only as tinyint with size 3 and no decimals; any other shape drops
            // to the final match result.
            if (Types.TINYINT == columnInfo.getTypeCode()
                    && columnInfo.getColumnSize() == 3
                    && columnInfo.getDecimalDigits() == 0) {
                return new TypeSizeMatchResult(true);
            }
        } else if (Types.BIGINT == configTypeCode) {
            if (Types.NUMERIC == columnInfo.getTypeCode()
                    && columnInfo.getColumnSize() == 19
                    && columnInfo.getDecimalDigits() == 0) {
                return new TypeSizeMatchResult(true);
            }
        } else if (Types.DOUBLE == configTypeCode
                || Types.FLOAT == configTypeCode) {
            // FLOAT and DOUBLE are both expected as DOUBLE with size 53.
            if (Types.DOUBLE == columnInfo.getTypeCode()
                    && columnInfo.getColumnSize() == 53
                    && columnInfo.getDecimalDigits() == 0) {
                return new TypeSizeMatchResult(true);
            } else {
                return precisionNotMatch(column, columnInfo);
            }
        } else if (Types.NUMERIC == configTypeCode) {
            // For example, numeric(10,2) matches only when the reported size is 10 and the decimal
            // digits are 2.
            if (Types.NUMERIC == columnInfo.getTypeCode()
                    && column.getPrecision() == columnInfo.getColumnSize()
                    && column.getScale() == columnInfo.getDecimalDigits()) {
                return new TypeSizeMatchResult(true);
            } else {
                return precisionNotMatch(column, columnInfo);
            }
        } else if (Types.VARBINARY == configTypeCode) {
			// Uses the same 8000 split as isTypeMatch. Above it, only the BLOB type is checked and
			// the size is not compared.
			if (column.getLength() <= 8000) {
				if (Types.VARBINARY == columnInfo.getTypeCode()
						&& column.getLength() == columnInfo.getColumnSize()) {
					return new TypeSizeMatchResult(true);
				} else {
					return lengthNotMatch(column, columnInfo);
				}
			} else {
				if (Types.BLOB == columnInfo.getTypeCode()) {
					return new TypeSizeMatchResult(true);
				}
			}
		}
		// Types with no branch here also end as a match. So do BIT, BIGINT and over-8000 VARBINARY
		// columns whose checks failed.
		return new TypeSizeMatchResult(true);
    }
    
    public String getSelectUniqueKeyString() {
    	// Returns one row of constraint name and column name for each column of each unique
    	// constraint on any table in sys.tables. Plain unique indexes are left out by
    	// is_unique_constraint = 1.
    	return "select idx.name, col.name "
		+ "from sys.indexes idx "
		+ "join sys.index_columns idxCol "
		+ "on (idx.object_id = idxCol.object_id and idx.index_id = idxCol.index_id and idx.is_unique_constraint = 1) "
		+ "join sys.tables tab "
		+ "on (idx.object_id = tab.object_id) "
		+ "join sys.columns col "
		+ "on (idx.object_id = col.object_id and idxCol.column_id = col.column_id);";
    }
    
    @Override
    protected String getSqlType(Dialect dialect, Mapping mapping, Column column) {
    	// If any argument is null, an empty string is returned instead of a type.
    	if(dialect == null || mapping == null || column == null) {
    		return "";
    	}
    	String sqlType = column.getSqlType(dialect, mapping);
    	if(nvarcharModel) {
    		int configTypeCode = column.getSqlTypeCode(mapping);
    		if(Types.VARCHAR == configTypeCode) {
    			// This changes the mapping's Column itself, so later reads of its length and type see 4000.
    			// For example, a configured length of 6000 becomes 4000.
    			if(column.getLength() > 4000) {
    				column.setLength(4000);
    				sqlType = dialect.getTypeName(configTypeCode, column.getLength(), column.getPrecision(), column.getScale());
    				column.setSqlType(sqlType);
    			} 
    			// Lower-casing comes first, so VARCHAR(255) becomes nvarchar(255). The indexOf
    			// guard keeps a type already holding nvarchar from turning into nnvarchar.
    			sqlType = sqlType.toLowerCase();
    			if(sqlType.indexOf("nvarchar") == -1) {
    				sqlType = sqlType.replace("varchar", "nvarchar");
    			}
    		}
    	}
    	return sqlType;
    }
    
    @Override
    protected String alterColumnInOneSQL(String sqlType, String defaultSql,
    		Boolean newNullable, Boolean oldNullable, String columnName,
    		String tableName, String catalog, String schema, boolean quoted,
    		List<String> stepSqls) {
    	
    	// The qualified name is built once and used both for the single statement and for the step
    	// statements.
    	String _tableName = MetadataUtil.getQualifiedName(dialect, catalog,
				schema, tableName, quoted);
    	
    	StringBuilder sqlStr = new StringBuilder();
    	// subSql holds the same type and nullability text without the ALTER TABLE prefix, so
    	// getStepSqls can build its own statements around it.
    	StringBuilder subSql = new StringBuilder();
    	sqlStr.append("ALTER TABLE ").append(_tableName).append(" ").append(getModifyColumnString()).append(" ").append(columnName);
		if (sqlType != null) {
			sqlStr.append(" ").append(sqlType);
			subSql.append(" ").append(sqlType);
		}
		// newNullable takes precedence over oldNullable. If both are null, no nullability clause
		// is added.
		if(newNullable != null) {
			String nullable =  getModifyColumnNullableExpression(newNullable);
			sqlStr.append(" ").append(nullable);
			subSql.append(" ").append(nullable);
		} else if(oldNullable != null) {
			String nullable = getModifyColumnNullableExpression(oldNullable);
			sqlStr.append(" ").append(nullable);
			subSql.append(" ").append(nullable);
		}
		// Step statements are gathered only when the caller passes a list; the single statement is
		// returned either way.
		if(stepSqls != null) {
			stepSqls.addAll(getStepSqls(_tableName, columnName, subSql.toString()));
		}
    	return sqlStr.toString();
    }
    
    @Override
    protected String buildSqlDropIndex(String catalog, String schema,
    		String tableName, String name, boolean quoted) {
    	// StringHelper.qualify joins the qualified table name and the index name with a dot, so
    	// the index is named through its table.
    	return new StringBuilder().append("drop index ").append(StringHelper.qualify(MetadataUtil.getQualifiedName(dialect, catalog,
    		schema, tableName, quoted), name)).toString();
    }
}
