/*
 * Teaches the schema checker how Oracle reports and alters columns. isTypeMatch decides whether
 * the SQL type Hibernate maps a property to agrees with the JDBC type code the database reports,
 * and defers to the base class when no Oracle rule accepts the pair. isTypeSizeMatch then also
 * compares lengths, precisions and scales, and reports failures through lengthNotMatch or
 * precisionNotMatch. alterColumnInOneSQL and buildSqlDropIndex generate ALTER and DROP statements,
 * using the inherited dialect field for quoting.
 */
package com.selnotix.kmss.db.oracle.checker.dialect;

import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.TypeSizeMatchResult;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.util.CheckMeatdatakUtil;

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
		// The numeric config types (BIT through DECIMAL) and BOOLEAN are all accepted when the
		// database reports DECIMAL; for example, config INTEGER against actual DECIMAL returns
		// true.
		if (Types.VARCHAR == configTypeCode) {
			// String，分为两种情况来考虑，一、长度不超过4000的按 VARCHAR 比较，
			// 二、长度超过4000的按 LONGVARCHAR 比较并且长度是忽略的。
			if (configLength <= 4000) {
				// The 4000 boundary is inclusive: length 4000 must match VARCHAR, while length
				// 4001 must match LONGVARCHAR.
				if (Types.VARCHAR == actualTypeCode) {
					return true;
				}
			} else {
				if (Types.LONGVARCHAR == actualTypeCode) {
					return true;
				}
			}
		} else if (Types.BIT == configTypeCode
				|| Types.TINYINT == configTypeCode
				|| Types.SMALLINT == configTypeCode
				|| Types.INTEGER == configTypeCode
				|| Types.BIGINT == configTypeCode
				|| Types.NUMERIC == configTypeCode
				|| Types.DECIMAL == configTypeCode) {
			if (Types.DECIMAL == actualTypeCode) {
				return true;
			}
		} else if (Types.DOUBLE == configTypeCode) {
			// A double config is accepted when the database reports FLOAT.
			if (Types.FLOAT == actualTypeCode) {
				return true;
			}
		} else if (Types.VARBINARY == configTypeCode) {
			// 二进制类型，分为两种情况来考虑，一、长度不超过2000的按 VARBINARY 比较，
			// 二、长度超过2000的按 LONGVARBINARY 比较并且长度是忽略的。
			if (configLength <= 2000) {
				// Here 2000 is inclusive as well: length 2000 expects VARBINARY, while length 2001
				// expects LONGVARBINARY.
				if (Types.VARBINARY == actualTypeCode) {
					return true;
				}
			} else {
				if (Types.LONGVARBINARY == actualTypeCode) {
					return true;
				}
			}
		} else if (Types.BOOLEAN == configTypeCode) {
			if (Types.DECIMAL == actualTypeCode) {
				return true;
			}
		} else if (Types.TIMESTAMP == configTypeCode) {
			// A TIMESTAMP config accepts an OTHER code from the database.
			if (Types.OTHER == actualTypeCode) {
				return true;
			}
		}
		// Any pairing not accepted above, including a branch whose actual type differed, is still
		// handed to the base class, which may accept it.
		return super.isTypeMatch(configTypeCode, actualTypeCode, configLength);
	}

	@Override
	public TypeSizeMatchResult isTypeSizeMatch(Column column, ColumnMetadata columnInfo,
			Mapping mapping) {
		// The config type is the SQL code Hibernate derives from the mapping, so the branches
		// below switch on it rather than on the database type.
		int configTypeCode = column.getSqlTypeCode(mapping);
		/**
		 * String/Text类型：Hibernate已经根据配置的类型和精度转换为了sql类型
		 */
		if (Types.VARCHAR == configTypeCode) {
			// String类型
			// String，分为两种情况来考虑，一、长度不超过4000的按 VARCHAR 比较，
			// 二、长度超过4000的按 LONGVARCHAR 比较并且长度是忽略的。
			if (column.getLength() <= 4000) {
				// Type and exact length must both agree: config length 255 against a VARCHAR of
				// size 255 matches, but against size 200 or a LONGVARCHAR it reports a length
				// mismatch.
				if (Types.VARCHAR == columnInfo.getTypeCode()
						&& column.getLength() == columnInfo.getColumnSize()) {
					return new TypeSizeMatchResult(true);
				} else {
					return lengthNotMatch(column, columnInfo);
				}
			} else {
				// Above 4000 only the type is checked; for example, length 10000 passes for any
				// LONGVARCHAR column whatever its size.
				if (Types.LONGVARCHAR == columnInfo.getTypeCode()) {
					return new TypeSizeMatchResult(true);
				} else {
					return lengthNotMatch(column, columnInfo);
				}
			}
		} else if (Types.BIT == configTypeCode) {
			// 数据库中其实是NUMBER(1,0)
			if (Types.DECIMAL == columnInfo.getTypeCode()
					&& columnInfo.getColumnSize() == 1
					&& columnInfo.getDecimalDigits() == 0) {
				return new TypeSizeMatchResult(true);
			} else {
				// Any other reported type, size or scale, such as DECIMAL of size 10 for a BIT
				// config, is a precision mismatch. TINYINT, SMALLINT, INTEGER and BIGINT below
				// follow the same rule with sizes 3, 5, 10 and 19.
				return precisionNotMatch(column, columnInfo);
			}
		} else if (Types.TINYINT == configTypeCode) {
			// 数据库中其实是NUMBER(3,0)
			if (Types.DECIMAL == columnInfo.getTypeCode()
					&& columnInfo.getColumnSize() == 3
					&& columnInfo.getDecimalDigits() == 0) {
				return new TypeSizeMatchResult(true);
			} else {
				return precisionNotMatch(column, columnInfo);
			}
		} else if (Types.SMALLINT == configTypeCode) {
			// 数据库中其实是NUMBER(5,0)
			if (Types.DECIMAL == columnInfo.getTypeCode()
					&& columnInfo.getColumnSize() == 5
					&& columnInfo.getDecimalDigits() == 0) {
				return new TypeSizeMatchResult(true);
			} else {
				return precisionNotMatch(column, columnInfo);
			}
		} else if (Types.INTEGER == configTypeCode) {
			// 数据库中其实是NUMBER(10,0)
			if (Types.DECIMAL == columnInfo.getTypeCode()
					&& columnInfo.getColumnSize() == 10
					&& columnInfo.getDecimalDigits() == 0) {
				return new TypeSizeMatchResult(true);
			} else {
				return precisionNotMatch(column, columnInfo);
			}
		} else if (Types.BIGINT == configTypeCode) {
			// 数据库中其实是NUMBER(19,0)
			if (Types.DECIMAL == columnInfo.getTypeCode()
					&& columnInfo.getColumnSize() == 19
					&& columnInfo.getDecimalDigits() == 0) {
				return new TypeSizeMatchResult(true);
			} else {
				return precisionNotMatch(column, columnInfo);
			}
		} else if (Types.DOUBLE == configTypeCode) {
			// 数据库中其实是float，精度是126
			if (Types.FLOAT == columnInfo.getTypeCode()
					&& columnInfo.getColumnSize() == 126
					&& columnInfo.getDecimalDigits() == 0) {
				return new TypeSizeMatchResult(true);
			} else {
				// DOUBLE requires FLOAT of size 126 with 0 decimal digits; anything else is a
				// precision mismatch.
				return precisionNotMatch(column, columnInfo);
			}
		} else if (Types.DECIMAL == configTypeCode
				|| Types.NUMERIC == configTypeCode) {
			// precision是描述有效位数，scale是描述小数位
			if (Types.DECIMAL == columnInfo.getTypeCode()
					&& column.getPrecision() == columnInfo.getColumnSize()
					&& column.getScale() == columnInfo.getDecimalDigits()) {
				// Reached when both values agree: config precision 10, scale 2 against DECIMAL
				// size 10, digits 2 passes, while against size 12 it goes to precisionNotMatch.
				return new TypeSizeMatchResult(true);
			} else {
				return precisionNotMatch(column, columnInfo);
			}
		} else if (Types.VARBINARY == configTypeCode) {
			// 二进制类型，分为两种情况来考虑，一、长度不超过2000的按 VARBINARY 比较，
			// 二、长度超过2000的按 LONGVARBINARY 比较并且长度是忽略的。
			if (column.getLength() <= 2000) {
				if (Types.VARBINARY == columnInfo.getTypeCode()
						&& column.getLength() == columnInfo.getColumnSize()) {
					// Binary lengths up to 2000 need VARBINARY of the same size; for example, 16
					// against 16 passes, while 16 against 32 is a length mismatch.
					return new TypeSizeMatchResult(true);
				} else {
					return lengthNotMatch(column, columnInfo);
				}
			} else {
				if (Types.LONGVARBINARY == columnInfo.getTypeCode()) {
					// Above 2000 only the LONGVARBINARY type is checked, not the length.
					return new TypeSizeMatchResult(true);
				}
			}
		}
		// Config types with no branch above, such as TIMESTAMP or BOOLEAN, are accepted without a
		// size check.
		return new TypeSizeMatchResult(true);
	}

	@Override
	public String getSelectUniqueKeyString() {
		// Reads the unique constraints ('U') on the current user's tables, with their columns.
		// Ordering by POSITION keeps multi-column keys in column order.
		return "SELECT COLS.TABLE_NAME, COLS.COLUMN_NAME, COLS.CONSTRAINT_NAME FROM USER_CONS_COLUMNS COLS LEFT JOIN USER_CONSTRAINTS CONS ON COLS.CONSTRAINT_NAME=CONS.CONSTRAINT_NAME WHERE CONS.CONSTRAINT_TYPE='U' ORDER BY COLS.POSITION";
	}

	@Override
	protected String buildSqlDropIndex(String catalog, String schema,
			String tableName, String name, boolean quoted) {
		// Oracle index names live at schema level, so only the index is named, for example " drop
		// index IDX_A", quoted when the quoted flag asks for it.
		return new StringBuilder(" drop index ").append(
				CheckMeatdatakUtil.getQuotedName(dialect, name, quoted))
				.toString();
	}

	/**
	 * 
	 * @param sqlType
	 *            类型
	 * @param defaultValue
	 *            默认值，定义#####NO_DEFAULT_VALUE#####表示无默认值
	 * @param newNullable
	 *            是否允许为空，null取值不限
	 * @param columnName
	 *            字段名
	 * @param tableName
	 *            表名
	 */
	@Override
	protected String alterColumnInOneSQL(String sqlType, String defaultValue,
			Boolean newNullable, Boolean oldNullable, String columnName,
			String tableName, String catalog, String schema, boolean quoted,
			List<String> stepSqls) {
		/**
		 * 1、组装tableName
		 */
		String _tableName = CheckMeatdatakUtil.getQualifiedName(dialect,
				catalog, schema, tableName, quoted);

		/**
		 * 2、组装columnString
		 */
		String _columnString = getModifyColumnString();

		// Builds a statement such as "ALTER TABLE T modify C varchar2(64)", followed by the
		// optional default and nullability clauses in that fixed order.
		StringBuilder sqlStr = new StringBuilder("ALTER TABLE ");
		sqlStr.append(_tableName);
		sqlStr.append(" ");
		sqlStr.append(_columnString);
		sqlStr.append(" ");
		sqlStr.append(columnName);
		// subSql collects the same type, default and nullability clauses without the ALTER prefix,
		// for getStepSqls.
		StringBuilder subSql = new StringBuilder("");
		// 根据类型
        if (sqlType != null) {
            sqlStr.append(" ");
            sqlStr.append(sqlType);
            subSql.append(" ").append(sqlType);
        }
		// 默认值
		if (defaultValue != null) {
			sqlStr.append(" ");
			if (defaultValue.equals("#####NO_DEFAULT_VALUE#####")) {
				String def = getModifyColumnDefaultExpression(null);
				sqlStr.append(def);
				subSql.append(" ").append(def);
			} else {
				String def = getModifyColumnDefaultExpression(defaultValue);
				sqlStr.append(def);
				subSql.append(" ").append(def);
			}
		}
		// 非空
		if (newNullable != null) {
			String nullable = getModifyColumnNullableExpression(newNullable);
			sqlStr.append(" ");
			sqlStr.append(nullable);
			subSql.append(" ").append(nullable);
		}
		// When a list is given, the step statements built from the qualified table name, the
		// column and subSql are appended to it; the single combined statement is still returned.
		if (stepSqls != null) {
			stepSqls.addAll(getStepSqls(_tableName, columnName, subSql
					.toString()));
		}
		return sqlStr.toString();
	}
}
