/*
 * Adapts the shared schema checker's dialect rules to ShenTong. It decides when a mapped column
 * type counts as matching the type the driver reports, and it supplies the keywords and clauses
 * used to build ALTER TABLE and DROP INDEX statements. isTypeMatch compares bare type codes and
 * hands any pair it does not accept to the parent. isTypeSizeMatch also compares length, precision
 * and scale with the ColumnMetadata read from the database.
 */
package com.selnotix.kmss.db.oscar.checker.dialect;

import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.TypeSizeMatchResult;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;

import java.sql.Types;

import org.hibernate.engine.spi.Mapping;
import org.hibernate.mapping.Column;

public class ShenTongDialectExt extends DialectExt {

	public ShenTongDialectExt() {
		// Turns off the parent's single-statement column-alteration setting and sets the double
		// quote as the quote string.
		setSupportAlterColumnInOneSQL(false);
		setQuotedStr("\"");
	}

	/**
	 * 是否配置的数据类型和读取出的类型匹配
	 * 
	 * @param configTypeCode
	 *            配置的数据类型
	 * @param actualTypeCode
	 *            读取出的数据库表字段数据类型
	 * @param configLength
	 *            配置的参数
	 * @return 是否匹配
	 */
	@Override
	public boolean isTypeMatch(int configTypeCode, int actualTypeCode,
								  int configLength) {
		if (configTypeCode == actualTypeCode) {
			return true;
		}

		// Besides equal codes, four pairs are accepted without asking the parent: BIT read as
		// NUMERIC, CLOB as LONGVARCHAR, BLOB as LONGVARBINARY and FLOAT as REAL.
		if (configTypeCode == Types.BIT && actualTypeCode == Types.NUMERIC) {
			return true;
		}

		if (configTypeCode == Types.CLOB && actualTypeCode == Types.LONGVARCHAR) {
			return true;
		}

		if (configTypeCode == Types.BLOB
				&& actualTypeCode == Types.LONGVARBINARY) {
			return true;
		}

		if (configTypeCode == Types.FLOAT &&
				actualTypeCode == Types.REAL) {
			return true;
		}

		return super.isTypeMatch(configTypeCode, actualTypeCode, configLength);
	}

	@Override
	public TypeSizeMatchResult isTypeSizeMatch(Column column, ColumnMetadata columnInfo, Mapping mapping) {
		// The mapped type code selects the branch. Integer types must come back as DECIMAL with
		// precision 3, 5, 10 or 19 and scale 0, so an INTEGER column read as DECIMAL(10,0)
		// matches, while DECIMAL(12,0) gives precisionNotMatch.
		int configTypeCode = column.getSqlTypeCode(mapping);

		if (Types.VARCHAR == configTypeCode) {
			// Up to length 4000, the mapped length must equal the reported VARCHAR size exactly;
			// length 200 against size 255 gives lengthNotMatch. Above 4000, only a LONGVARCHAR
			// column is accepted, and its size is not compared.
			if (column.getLength() <= 4000) {
				if (Types.VARCHAR == columnInfo.getTypeCode()
						&& column.getLength() == columnInfo.getColumnSize()) {
					return new TypeSizeMatchResult(true);
				} else {
					return lengthNotMatch(column, columnInfo);
				}
			} else {
				if (Types.LONGVARCHAR == columnInfo.getTypeCode()) {
					return new TypeSizeMatchResult(true);
				} else {
					return lengthNotMatch(column, columnInfo);
				}
			}
		} else if (Types.BIT == configTypeCode) {
			// BIT has no failing branch. DECIMAL(1,0) matches here, and any other shape still
			// reaches the final return, which also reports a match.
			if (Types.DECIMAL == columnInfo.getTypeCode()
					&& columnInfo.getColumnSize() == 1
					&& columnInfo.getDecimalDigits() == 0) {
				return new TypeSizeMatchResult(true);
			}
		} else if (Types.TINYINT == configTypeCode) {
			if (Types.DECIMAL == columnInfo.getTypeCode()
					&& columnInfo.getColumnSize() == 3
					&& columnInfo.getDecimalDigits() == 0) {
				return new TypeSizeMatchResult(true);
			} else {
				return precisionNotMatch(column, columnInfo);
			}
		} else if (Types.SMALLINT == configTypeCode) {
			if (Types.DECIMAL == columnInfo.getTypeCode()
					&& columnInfo.getColumnSize() == 5
					&& columnInfo.getDecimalDigits() == 0) {
				return new TypeSizeMatchResult(true);
			} else {
				return precisionNotMatch(column, columnInfo);
			}
		} else if (Types.INTEGER == configTypeCode) {
			if (Types.DECIMAL == columnInfo.getTypeCode()
					&& columnInfo.getColumnSize() == 10
					&& columnInfo.getDecimalDigits() == 0) {
				return new TypeSizeMatchResult(true);
			} else {
				return precisionNotMatch(column, columnInfo);
			}
		} else if (Types.BIGINT == configTypeCode) {
			if (Types.DECIMAL == columnInfo.getTypeCode()
					&& columnInfo.getColumnSize() == 19
					&& columnInfo.getDecimalDigits() == 0) {
				return new TypeSizeMatchResult(true);
			} else {
				return precisionNotMatch(column, columnInfo);
			}
		} else if (Types.DOUBLE == configTypeCode) {
			// 驱动反馈类型 float
			if (Types.FLOAT == columnInfo.getTypeCode()
					&& columnInfo.getColumnSize() == 126
					&& columnInfo.getDecimalDigits() == 0) {
				return new TypeSizeMatchResult(true);
			}
		} else if (Types.NUMERIC == configTypeCode
				|| Types.DECIMAL == configTypeCode) {
			// Mapped precision and scale must equal the reported size and decimal digits, so
			// NUMERIC(19,2) needs a DECIMAL column with size 19 and 2 decimal digits.
			if (Types.DECIMAL == columnInfo.getTypeCode()
					&& column.getPrecision() == columnInfo.getColumnSize()
					&& column.getScale() == columnInfo.getDecimalDigits()) {
				return new TypeSizeMatchResult(true);
			} else {
				return precisionNotMatch(column, columnInfo);
			}
		} else if (Types.VARBINARY == configTypeCode) {
			// Follows the VARCHAR rule with a 2000 limit. A longer VARBINARY that comes back as
			// anything other than LONGVARBINARY falls through to the final return.
			if (column.getLength() <= 2000) {
				if (Types.VARBINARY == columnInfo.getTypeCode()
						&& column.getLength() == columnInfo.getColumnSize()) {
					return new TypeSizeMatchResult(true);
				} else {
					return lengthNotMatch(column, columnInfo);
				}
			} else {
				if (Types.LONGVARBINARY == columnInfo.getTypeCode()) {
					return new TypeSizeMatchResult(true);
				}
			}
		} else if (Types.FLOAT == configTypeCode && Types.REAL == columnInfo.getTypeCode()) {
			return new TypeSizeMatchResult(true);
		}

		return new TypeSizeMatchResult(true);
	}

	@Override
	public String getQuotedNameForSpacedName(String constraintName) {
		return "\"" + constraintName + "\"";
	}

	// 在标准基础上调整关键字 alter table table_nm modify (txt number)
	@Override
	public String getModifyColumnString() {
		return "modify";
	}

	// 设置类型关键字 (用于内核的设置类型写法: ALTER TABLE "ALERT_TEMP_TABLE" ALTER COLUMN
	// "id" TYPE DOUBLE PRECISION )
	@Override
	public String getAlterColumnTypeKeyWord() {
		return "ALTER COLUMN TYPE";
	}

	// 设置默认值关键字(用于内核的设置默认值写法: ALTER TABLE ALERT_LOG_TABLE ALTER COLUMN ID
	// DROP DEFAULT)
	@Override
	public String getAlterColumnDefaultValueKeyWord() {
		return "ALTER COLUMN";
	}

	// 设置非空关键字(用于内核的设置非空写法: ALTER TABLE ALERT_LOG_TABLE ALTER COLUMN ID
	// DROP NOT NULL)
	@Override
	public String getAlterColumnNullKeyWord() {
		return "ALTER COLUMN";
	}

	// 设置可空、非空表达式
	// ALTER TABLE alert_log_table alter column "id" drop not null;
	// ALTER TABLE alert_log_table alter column "id" set not null;
	@Override
	public String getModifyColumnNullableExpression(boolean isSetColumnNullable) {
		// The flag means the column should become nullable, so true drops the NOT NULL constraint.
		if (isSetColumnNullable) {
			return "DROP NOT NULL";
		} else {
			return "SET NOT NULL";
		}
	}

	// 设置、移除默认值表达式
	// ALTER TABLE "lowman" MODIFY "name" DROP DEFAULT;
	// ALTER TABLE "lowman" MODIFY "money" SET DEFAULT '8888.88'
	@Override
	public String getModifyColumnDefaultExpression(String defaultValue) {
		// A null value removes the default. Any other value is appended unchanged, so string
		// literals must arrive already quoted; '8888.88' gives SET DEFAULT '8888.88'.
		if (defaultValue == null) {
			return "DROP DEFAULT";
		} else {
			return "SET DEFAULT " + defaultValue;
		}
	}

	@Override
	protected String buildSqlDropIndex(String catalog, String schema,
									   String tableName, String name, boolean isQuoted) {
		// Catalog, schema and table name are not used, so the index is dropped by its name alone.
		// The name is passed through the inherited getQuotedNameForSpacedName(name, isQuoted).
		return "drop index " + getQuotedNameForSpacedName(name, isQuoted);
	}
}
