/*
 * Adapts the shared schema checker to the ShenTong database. isTypeMatch decides on its own which
 * configured and reported type codes count as equal. isTypeSizeMatch expects whole-number types as
 * DECIMAL with a fixed precision. The constructor turns off the base class's one-statement alter
 * mode and sets the double quote as the quote string. The keyword and expression overrides supply
 * ALTER COLUMN TYPE, SET/DROP NOT NULL and SET/DROP DEFAULT pieces for separate column changes.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker.dialect;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;

import java.sql.Types;

import org.hibernate.engine.spi.Mapping;
import org.hibernate.mapping.Column;

/**
 * 神通的方言
 *
 */
public class ShenTongDialectExt extends DialectExt{

	public ShenTongDialectExt() {
		setSupportAlterColumnInOneSQL(false);
		setQuotedStr("\"");
	}

	@Override
	public boolean isTypeMatch(int configTypeCode, int actualTypeCode,
			int configLength) {
		// Unlike the SQL Server version, this never calls super. Equal codes or one of the four
		// listed pairs match, and every other pair is false.
		if (configTypeCode == actualTypeCode) {
			return true;
		}
		// 配置为bit，数据库为numeric
		if (configTypeCode == Types.BIT
				&& actualTypeCode == Types.NUMERIC) {
			return true;
		}
		// 配置为clob，数据库为longvarchar
		if(configTypeCode == Types.CLOB && actualTypeCode == Types.LONGVARCHAR) {
			return true;
		}
		if(configTypeCode == Types.BLOB && actualTypeCode == Types.LONGVARBINARY) {
			return true;
		}
		if(configTypeCode == Types.FLOAT && actualTypeCode == Types.REAL) {
			return true;
		}
		return false;
	}
    

    /**
     * {@inheritDoc}
     * 
     * @see com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt#isTypeSizeMatch(org.hibernate.mapping.Column
     *      column, ColumnMetadata actualColumnInfo, Mapping mapping)
     */
    @Override
    public TypeSizeMatchResult isTypeSizeMatch(Column column,
            ColumnMetadata columnInfo, Mapping mapping) {
    	// TINYINT, SMALLINT, INTEGER and BIGINT must be reported as DECIMAL with precision 3, 5,
    	// 10 and 19 and scale 0. A failure there is a precision mismatch.
    	int configTypeCode = column.getSqlTypeCode(mapping);
        if (configTypeCode == Types.VARCHAR) {
            // Up to 4000, the type and the exact length must agree. For a longer configured length
            // only LONGVARCHAR is required, so length 5000 against LONGVARCHAR matches whatever
            // its reported size.
            if (column.getLength() <= 4000) {
            	// 只要长度一样、并且字段类型相等，就ok
            	if ((Types.VARCHAR == columnInfo.getTypeCode())
            			&& (column.getLength() == columnInfo.getColumnSize())) {
            		return new TypeSizeMatchResult(true);
            	} else {
            		return lengthNotMatch(column, columnInfo);
            	}
            }else {
            	if (Types.LONGVARCHAR == columnInfo.getTypeCode()) {
            		return new TypeSizeMatchResult(true);
                } else {
            		return lengthNotMatch(column, columnInfo);
                }
            }
        } else if (configTypeCode == Types.BIT) {
            // BIT is checked only as DECIMAL(1,0); any other shape drops to the final match
            // result.
            if (Types.DECIMAL == columnInfo.getTypeCode()
            		&& columnInfo.getColumnSize() == 1
            		&& columnInfo.getDecimalDigits() == 0) {
            	// 配置bit类型，true/false字段，数据库为decimal(1)
                return new TypeSizeMatchResult(true);
            }
        } else if(Types.TINYINT == configTypeCode) {
    		if (Types.DECIMAL == columnInfo.getTypeCode()
    				&& columnInfo.getColumnSize() == 3
    				&& columnInfo.getDecimalDigits() == 0) {
    			return new TypeSizeMatchResult(true);
    		} else {
    			return precisionNotMatch(column, columnInfo);
    		}
    	} else if(Types.SMALLINT == configTypeCode) {
    		if (Types.DECIMAL == columnInfo.getTypeCode()
    				&& columnInfo.getColumnSize() == 5
    				&& columnInfo.getDecimalDigits() == 0) {
    			return new TypeSizeMatchResult(true);
    		} else {
    			return precisionNotMatch(column, columnInfo);
    		}
    	} else if(Types.INTEGER == configTypeCode) {
    		if (Types.DECIMAL == columnInfo.getTypeCode()
    				&& columnInfo.getColumnSize() == 10
    				&& columnInfo.getDecimalDigits() == 0) {
    			return new TypeSizeMatchResult(true);
    		} else {
    			return precisionNotMatch(column, columnInfo);
    		}
    	} else if(Types.BIGINT == configTypeCode) {
    		if (Types.DECIMAL == columnInfo.getTypeCode()
    				&& columnInfo.getColumnSize() == 19
    				&& columnInfo.getDecimalDigits() == 0) {
    			return new TypeSizeMatchResult(true);
    		} else {
    			return precisionNotMatch(column, columnInfo);
    		}
    	} else if(Types.DOUBLE == configTypeCode) {
    		// DOUBLE is expected as FLOAT with size 126; any other shape also drops to the final
    		// match result.
    		if (Types.FLOAT == columnInfo.getTypeCode()
    				&& columnInfo.getColumnSize() == 126
    				&& columnInfo.getDecimalDigits() == 0) {
    			return new TypeSizeMatchResult(true);
    		}
    	} else if(Types.NUMERIC == configTypeCode || Types.DECIMAL == configTypeCode) {
    		// NUMERIC and DECIMAL configs are both compared with a reported DECIMAL of equal
    		// precision and scale.
    		if (Types.DECIMAL == columnInfo.getTypeCode()
    				&& column.getPrecision() == columnInfo.getColumnSize()
					&& column.getScale() == columnInfo.getDecimalDigits()) {
    			return new TypeSizeMatchResult(true);
    		} else {
    			return precisionNotMatch(column, columnInfo);
    		}
    	} else if(Types.VARBINARY == configTypeCode) {
    		// The split for VARBINARY is 2000 here; above it, only LONGVARBINARY is checked.
    		if (column.getLength() <= 2000) {
    			// 只要长度一样、并且字段类型相等，就ok
    			if ((Types.VARBINARY == columnInfo.getTypeCode())
    					&& (column.getLength() == columnInfo.getColumnSize())) {
    				return new TypeSizeMatchResult(true);
    			} else {
    				return lengthNotMatch(column, columnInfo);
    			}
    		} else {
    			if (Types.LONGVARBINARY == columnInfo.getTypeCode()) {
    				return new TypeSizeMatchResult(true);
    			}
    		} 
    	} else if(Types.FLOAT == configTypeCode) {
    		// For FLOAT only the REAL type is checked, with no size comparison.
    		if (Types.REAL == columnInfo.getTypeCode()) {
    			return new TypeSizeMatchResult(true);
    		}
    	}
		// Types with no branch, and BIT, DOUBLE, FLOAT and over-2000 VARBINARY columns whose
		// checks failed, end as a match.
		return new TypeSizeMatchResult(true);
    }
    
    public String getQuotedNameForSpacedName(String constraintName) {
    	// This always adds double quotes, whatever any quoted flag says.
    	return new StringBuilder().append("\"").append(constraintName).append("\"").toString();
    }
    
    @Override
    public String getModifyColumnString() {
        return "modify";
    }
    
    @Override
    public String getAlterColumnTypeKeyWord() {
        // Type changes use ALTER COLUMN TYPE. Default and null changes use ALTER COLUMN, paired
        // with the expressions built below.
        return "ALTER COLUMN TYPE";
    }
    
    @Override
    public String getAlterColumnDefaultValueKeyWord() {
        return "ALTER COLUMN";
    }

    @Override
    public String getAlterColumnNullKeyWord() {
        return "ALTER COLUMN";
    }
    
    @Override
    public String getModifyColumnNullableExpression(boolean nullable) {
    	// A nullable column gives DROP NOT NULL, and a non-nullable one gives SET NOT NULL.
    	if (nullable) {
    		return "DROP NOT NULL";
    	} else {
    		return "SET NOT NULL";
    	}
    }
    
    @Override
    public String getModifyColumnDefaultExpression(String defaultValue) {
    	// A null default removes the default. Otherwise the value is appended as given, so '1'
    	// gives SET DEFAULT '1' and a string literal must arrive already quoted.
    	if (defaultValue == null) {
    		return "DROP DEFAULT";
    	} else {
    		return new StringBuilder().append("SET DEFAULT ").append(defaultValue).toString();
    	}
    }
    
    @Override
    protected String buildSqlDropIndex(String catalog, String schema,
    		String tableName, String name, boolean quoted) {
		// 索引名称不带表名限定
		return new StringBuilder().append("drop index ").append(getQuotedNameForSpacedName(name, quoted)).toString();
    }
}
