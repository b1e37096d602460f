/*
 * Extends a Hibernate Dialect with checks and SQL builders used to compare mapped columns against
 * database metadata and to repair the differences. Type checks compare JDBC type codes, first
 * exactly and then through numeric widening rules that look at the actual column size and scale.
 * The ALTER builders produce either one combined statement or separate statements for type,
 * default and nullability, chosen by the supportAlterColumnInOneSQL flag, and can also collect a
 * six-step rebuild through a temporary column. Static helpers accept a possibly null DialectExt,
 * fall back to an empty string or the plain name when it is null, and skip repeated drop
 * statements through a caller-owned set of keys.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker.dialect;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ForeignKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.IndexMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.util.MetadataUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.Mapping;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;
import org.hibernate.util.StringHelper;

/**
 * 用于在Hibernate的Dialect上对一些特定的读写数据库信息进行扩展和补充
 */
public abstract class DialectExt {

	private static final Log logger = LogFactory.getLog(DialectExt.class);
	
	/**
	 * 默认的修改字段关键字
	 */
	public static final String DEFAULT_MODIFY_COLUMN_SQL_STR = "ALTER COLUMN";
	
	/**
	 * 表示移除字段默认值的标记
	 */
	public static final String DEFAULT_REMOVE_COLUMN_DEFAULT_VALUE = "#####NO_DEFAULT_VALUE#####";

	/**
	 * Hibernate Dialect
	 */
	protected Dialect dialect;
	
		
	/**
	 * 是否支持一条SQL语句完全更改列的所有元素（类型、NOT NULL 和默认值）
	 */
	private boolean supportAlterColumnInOneSQL=true;
	
	
	/**
	 * 默认的用于包含表名,字段名等名称的特殊字符串
	 */
	private String quotedStr = "'";
	
	/**
	 * Package-private, so only code in this package can bind the Hibernate dialect; until it is
	 * set, quoting falls back to quotedStr and the SQL builders pass a null dialect on.
	 */
	void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}
	
	/**
	 * 获取dialect
	 * @return
	 */
	public Dialect getDialect() {
		return this.dialect;
	}
	
	/**
	 * 在包含表名,字段名和名称中，用于包含该名称的特殊字符串。
	 * 例如对于有空格的名称，需要对名称进行包含处理。
	 * @return
	 */
	public String getQuotedStr(String name) {
		// Without a dialect the same quotedStr goes on both sides, e.g. the default ' turns my col
		// into 'my col'; with one, the dialect's own open and close quote characters are used.
		if((dialect) == null) {
			return new StringBuilder(String.valueOf(this.quotedStr)).append(name).append(this.quotedStr).toString();
		}
		else {
			return new StringBuilder(Character.toString(dialect.openQuote()))
							.append(name)
							.append(dialect.closeQuote()).toString();
		}
	}
	
	/**
	 * The base version always throws, so the combined statement in alterColumnInOneSQL can only be
	 * built where this method is overridden.
	 */
	public String getModifyColumnString() {
		
		throw new UnsupportedOperationException(new StringBuilder("方言 [").append(this.dialect).append("] 不支持修改字段").toString());
	}
	
	/**
	 * 判断预期类型与实际表中的类型是否匹配
	 * @param configTypeCode 预期类型
	 * @param actualTypeCode 实际类型
	 * @param configLength 预期长度
	 * @return
	 */
	protected boolean isTypeMatch(int configTypeCode, int actualTypeCode, int configLength) {
		// The base rule is an exact code match only; configLength is not read here and is left for
		// overrides.
		if(configTypeCode == actualTypeCode) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * 子类覆盖默认的TypeCode匹配规则。
	 * @param configTypeCode
	 * @param configTypeName
	 * @param actualTypeCode
	 * @param actualTypeName
	 * @return
	 */
	public boolean isTypeMatch(int configTypeCode, String configTypeName, int actualTypeCode, String actualTypeName, int configLength) {
		// Type names are dropped here, so the base check decides on the codes alone.
		return isTypeMatch(configTypeCode, actualTypeCode, configLength);
	}
	
	/**
	 * 判断column的配置的类型配置与现有类型列表元素即column
	 * @param column
	 * @param configType
	 * @param columnInfo
	 * @return 兼容返回true;不兼容返回false
	 */
	public boolean isNumbericTypeCompatible(Column column,int configType,ColumnMetadata columnInfo) {
		// Missing mapping or metadata counts as incompatible.
		if(column == null || columnInfo == null) {
			return false;
		}
		// Both codes must pass isNumbericType before any widening rule applies, and equal codes
		// then match at once.
		int realType=columnInfo.getTypeCode();
			//首先判断是否为数值类型.
		if(!isNumbericType(configType) || !isNumbericType(realType))
			return false;
		
			if(configType==realType)
				return true;
		// Cases are java.sql.Types values: -6 TINYINT, 2 NUMERIC, 3 DECIMAL, 4 INTEGER, 5
		// SMALLINT, 6 FLOAT, 7 REAL, 8 DOUBLE; a configured BIGINT has no case and so only matches
		// itself.
		switch (configType) {
		case -6:
			// A configured TINYINT accepts any other numeric actual type.
			return true;
		case 2:
			//NUMERIC
			//判断实际的类型的能否兼容NUMERIC(precision,scale)
			if(realType == Types.REAL || realType == Types.FLOAT || realType == Types.DOUBLE) {
				return true;
			}
			else if(realType==Types.DECIMAL) {
				// NUMERIC stored as DECIMAL must keep both the integer digits and the scale.
				if(holdsPrecisionAndScale(column, columnInfo))
					return true;
				else
					return false;
			}
			return false;
		case 3:
			//DECIMAL
			if(realType==Types.NUMERIC) {
				// Mirror of the NUMERIC rule with the two fixed-point types swapped.
				if(holdsPrecisionAndScale(column, columnInfo))
					return true;
				else
					return false;
			}

			return false;
		case 4:
			//INTEGER
			if(realType==Types.BIGINT||realType==Types.DOUBLE) {
				return true;
			}
			//判断实际类型能否完全兼容INTEGER的精度
			//ORACLE NUMBER ,SQLServer的decimal
			else if(realType==Types.NUMERIC||realType==Types.DECIMAL) {
					// Integer digits are size minus scale; e.g. NUMERIC(10,0) gives 10 and passes,
					// NUMERIC(12,4) gives 8 and fails.
					if(columnInfo.getColumnSize()-columnInfo.getDecimalDigits()>=10)
						return true;
					else
						return false;
				}
			return false;
		// A configured SMALLINT accepts every numeric actual type except TINYINT, since the
		// numeric check above already ran.
		case 5:
			//SMALLINT
			if(realType!=Types.TINYINT)
				return true;
			return false;
		case 6:
			//FLOAT()
			if(realType==Types.DOUBLE||realType==Types.REAL)
				return true;
			else if(realType==Types.NUMERIC||realType==Types.DECIMAL) {
					// For fixed-point storage only the total size is checked, not the scale; e.g.
					// DECIMAL(20,0) passes and DECIMAL(18,6) fails.
					if(columnInfo.getColumnSize()>=20)
					return true;
				else
					return false;
			}
			return false;
		case 7:
			//REAL
			//判断REAL类型兼容性
			if(realType==Types.FLOAT||realType==Types.DOUBLE)
				return true;
			if(realType==Types.NUMERIC||realType==Types.DECIMAL) {
				// REAL needs a size of at least 20, the same as FLOAT and DOUBLE.
				if(columnInfo.getColumnSize()>=20)
					return true;
				else
					return false;
			}
			return false;

		// A configured DOUBLE accepts only NUMERIC or DECIMAL with size 20 or more; FLOAT and REAL
		// actual types end in false.
		case 8:
			//判断实际类型能否完全兼容DOUBLE的精度
			if(realType==Types.NUMERIC||realType==Types.DECIMAL) {
				if(columnInfo.getColumnSize()>=20)
					return true;
				else
					return false;
			}
			return false;
		// A configured BIGINT whose actual type differs ends here.
		default:
			return false;
		}
	}
	
	/**
	 * 判断TYPECODE是否为数值类型
	 * @param typeCode
	 * @return
	 */
	public boolean isNumbericType(int typeCode) {
		// Covers nine integer, fixed-point and floating codes; BIT, BOOLEAN and similar codes are
		// not numeric here.
		if(typeCode == Types.BIGINT || typeCode == Types.INTEGER || typeCode == Types.TINYINT 
				|| typeCode == Types.SMALLINT || typeCode == Types.NUMERIC 
				|| typeCode == Types.DECIMAL || typeCode == Types.FLOAT  
				|| typeCode == Types.DOUBLE || typeCode == Types.REAL) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Whether the actual column holds the configured integer digits and scale, e.g. (19,2) holds
	 * (19,2) and (12,2) but not (19,4).
	 */
	private static boolean holdsPrecisionAndScale(Column column, ColumnMetadata columnInfo) {
		return columnInfo.getColumnSize()-columnInfo.getDecimalDigits()>=column.getPrecision()-column.getScale()
				&& columnInfo.getDecimalDigits()>=column.getScale();
	}

	/**
	 * 判断字段的实际类型大小(长度/精度)与预期是否匹配
	 * @param column
	 * @param columnInfo
	 * @param mapping
	 * @return
	 */
	public TypeSizeMatchResult isTypeSizeMatch(Column column, ColumnMetadata columnInfo, Mapping mapping) {
		// The base version reports every size as matching without reading its arguments.
		return new TypeSizeMatchResult(true);
	}
	
	
	
	/**
	 * 字段配置长度与实际长度不匹配
	 * @param column
	 * @param columnInfo
	 * @return
	 */
	protected TypeSizeMatchResult lengthNotMatch(Column column, ColumnMetadata columnInfo) {
		// Params fill the sysAdminDbchecker.lengthMatch message of the sys-admin bundle in order:
		// column name, configured length, actual length.
		Object[] params = new Object[] {
			column.getName(), column.getLength(), columnInfo.getColumnSize()
		};

		/**
		 * 非字符类型，实际长度大于要求长度，不影响使用
		 */
		boolean isError = (column.getLength() > columnInfo.getColumnSize());
		
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("字段 [").append(column.getName()).append("} 长度不匹配，")
				.append("配置长度为：").append(column.getLength()).append(", ")
				.append("实际长度为：").append(columnInfo.getColumnSize()).toString());
		}
		// Always a non-match; isError is set only when the configured length exceeds the actual
		// size, e.g. 100 against 50 is an error while 50 against 100 is only reported.
		return new TypeSizeMatchResult("length", false, 
										ResourceUtil.getString("sysAdminDbchecker.lengthMatch", "sys-admin", null, params),
										isError);	
	}
	
	/**
	 * 字段配置精度与实际精度不匹配 
	 * @param column
	 * @param columnInfo
	 * @return
	 */
	protected TypeSizeMatchResult precisionNotMatch(Column column, ColumnMetadata columnInfo) {
		// Both precisions are formatted as (p, s) strings for the message.
		Object[] params = new Object[]{
			column.getName(), 
			new StringBuilder("(").append(column.getPrecision()).append(", ").append(column.getScale()).append(")").toString(), 
			new StringBuilder("(").append(columnInfo.getColumnSize()).append(", ").append(columnInfo.getDecimalDigits()).append(")").toString()
		};
		/**
		 * 非字符类型，实际长度大于要求长度，不影响使用
		 */
		boolean isError = ((column.getPrecision() > columnInfo.getColumnSize())
							|| (column.getPrecision() == columnInfo.getColumnSize()) && column.getScale() > columnInfo.getDecimalDigits());
		
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("字段 [").append(column.getName()).append("} 精度不匹配，")
					.append("配置精度为：(").append(column.getPrecision()).append(", ").append(column.getScale()).append("), ")
					.append("实际精度为：(").append(columnInfo.getColumnSize()).append(", ").append(columnInfo.getDecimalDigits()).append(")").toString());
		}
		// Error when the configured precision is larger, or precisions are equal and the
		// configured scale is larger; e.g. configured (10,4) against actual (10,2) is an error,
		// against (12,2) it is not.
		return new TypeSizeMatchResult("precision", false, 
										ResourceUtil.getString("sysAdminDbchecker.precisionMatch", "sys-admin", null, params),
										isError);
	}
	
	/**
	 *      提供是否包含特殊名称最终的加引号的判断并对名称进行加引号处理的方法。某些名称中可能包含空格等导致数据库出错的特殊字符，此类名称也需要加引号处理。
	 * @param dialectExt
	 * @param name
	 * @param forceQuoted
	 * @return
	 */
	public static String getQuotedNameForSpacedName(DialectExt dialectExt , String name, boolean forceQuoted){
		// With no extension the name comes back unquoted whatever forceQuoted says.
		if(dialectExt == null) {
			return name;
		}
		
		return dialectExt.getQuotedNameForSpacedName(name, forceQuoted);
	}
	
	
	/**
	 *       提供是否包含特殊名称最终的加引号的判断并对名称进行加引号处理的方法。某些名称中可能包含空格等导致数据库出错的特殊字符，此类名称也需要加引号处理。
	 * @param name
	 * @param forceQuoted  调用方传入的是否需要加引号的逻辑。
	 * @return
	 */
	protected String getQuotedNameForSpacedName(String name, boolean forceQuoted){
		//名称中不包含空格的与非空名称分支合并。
		if(!forceQuoted && (name == null || name.indexOf(' ') == -1)) {
			return name;
		}
		else {
			// Reached when quoting is forced or a non-null name contains a space, e.g. order item
			// becomes 'order item' or the dialect's quoted form.
			return getQuotedStr(name);
		}
	}
	
	
	/**
	 * Builds ALTER TABLE t <modify keyword> col followed by type, default and NULL or NOT NULL,
	 * each only when its argument is non-null. The same parts without the keyword go into subSql,
	 * so the temp-column steps recreate the column with identical attributes.
	 */
	protected String alterColumnInOneSQL(String sqlType,String defaultValue,Boolean newNullable,Boolean oldNullable,String columnName,String tableName,String catalog,String schema, boolean quoted, List<String> stepSqls) {
		String _tableName=MetadataUtil.getQualifiedName(dialect, catalog, schema, tableName, quoted);
		StringBuilder sqlStr=new StringBuilder("ALTER TABLE ");
		sqlStr.append(_tableName);
		sqlStr.append(" ");
		sqlStr.append(getModifyColumnString());
	
		sqlStr.append(" ");
		sqlStr.append(columnName);
		StringBuilder subSql = new StringBuilder("");
		//如果数据类型(长度/精度)变化，拼装数据类型的值
		if(sqlType!=null){
			sqlStr.append(" ");
			sqlStr.append(sqlType);
			subSql.append(" ").append(sqlType);
		}
		//默认值拼接
		if(defaultValue!=null){
			sqlStr.append(" ");
			// The marker means remove the default, rendered as
			// getModifyColumnDefaultExpression(null), which is DEFAULT NULL in the base version.
			if(defaultValue.equals(DEFAULT_REMOVE_COLUMN_DEFAULT_VALUE)){
				String def = getModifyColumnDefaultExpression(null);
				sqlStr.append(def);
				subSql.append(" ").append(def);
			}
			else {
				String def = getModifyColumnDefaultExpression(defaultValue);
				sqlStr.append(def);
				subSql.append(" ").append(def);
			}
		}
		//Not NULL 的拼接
		if(newNullable!=null){
			String nullable = getModifyColumnNullableExpression(newNullable);
			sqlStr.append(" ");
			sqlStr.append(nullable);
			subSql.append(" ").append(nullable);
		}
		
		// Only the inner list created by buildSqlsAlterColumn is filled here; it is null when the
		// caller wants no step SQL.
		if(stepSqls != null) {
			stepSqls.addAll(getStepSqls(_tableName, columnName, subSql.toString()));
		}
		
		return sqlStr.toString();
		
		
	}
	
	/**
	 * 
	 * 构建ALTER COLUMN语句
	 * @param sqlType    新的类型
	 * @param defaultValue        新的默认值
	 * @param newNullable   新是否可为空
	 * @param oldNullable   旧是否可为空
	 * @param columnName   字段名
	 * @param tableName   表名
	 * @param catalog     
	 * @param schema
	 * @param quoted
	 * @return
	 */
	public List<String> buildSqlsAlterColumn(String sqlType,String defaultValue, Boolean newNullable, Boolean oldNullable, String columnName,
			String tableName, String catalog, String schema, boolean quoted, List<List<String>> stepSqls) {
		List<String> sqls=null;
		
		List<String> stepSql = null;
		
		// Each call appends exactly one inner list, filled with the six temp-column steps, so
		// stepSqls lines up one to one with the calls made.
		if(stepSqls != null) {
			stepSql = new ArrayList<String>();
			stepSqls.add(stepSql);
		}
		
		//如果支持一条SQL操作更改所有内容
		if(supportAlterColumnInOneSQL){
			sqls=new ArrayList<String>(1);
			sqls.add(alterColumnInOneSQL(sqlType, defaultValue, newNullable, oldNullable, columnName, tableName, catalog, schema, quoted, stepSql));
		}
		//否则拆分成若干SQL进行执行
		else{
			sqls=new ArrayList<String>(3);
			// The qualified name is computed once and reused by every split statement and by the
			// step SQL.
			String _tableName=MetadataUtil.getQualifiedName(dialect, catalog, schema, tableName, quoted);
			StringBuilder subSql = new StringBuilder("");
			StringBuilder sqlStr=new StringBuilder();
			//操作ALTER TABLE xx ALTER COLUMN yy INT
			if(sqlType!=null){
				sqlStr.append("ALTER TABLE ");
				sqlStr.append(_tableName);
				sqlStr.append(" ");
				sqlStr.append(getAlterColumnTypeKeyWord());
				sqlStr.append(" ");
				sqlStr.append(columnName);
				sqlStr.append(" ");
				sqlStr.append(sqlType);
				sqls.add(sqlStr.toString());
				subSql.append(" ").append(sqlType);
			}
			
			if(defaultValue!=null){
				sqlStr=new StringBuilder();
				sqlStr.append("ALTER TABLE ");
				sqlStr.append(_tableName);
				sqlStr.append(" ");
				sqlStr.append(getAlterColumnDefaultValueKeyWord());
				sqlStr.append(" ");
				sqlStr.append(columnName);
				sqlStr.append(" ");
				String def = null;
				// Same removal marker handling as in alterColumnInOneSQL.
				if(defaultValue.equals(DEFAULT_REMOVE_COLUMN_DEFAULT_VALUE)){
					def = getModifyColumnDefaultExpression(null);  //移除默认值
				}
				else {
					def = getModifyColumnDefaultExpression(defaultValue);
				}
				sqlStr.append(def);
				sqls.add(sqlStr.toString());
				subSql.append(" ").append(def);
			}
			
			if(newNullable!=null){
				String nullable = getModifyColumnNullableExpression(newNullable);
				sqlStr=new StringBuilder();
				sqlStr.append("ALTER TABLE ");
				sqlStr.append(_tableName);
				sqlStr.append(" ");
				sqlStr.append(getAlterColumnNullKeyWord());
				sqlStr.append(" ");
				sqlStr.append(columnName);
				sqlStr.append(" ");
				sqlStr.append(nullable);
				sqls.add(sqlStr.toString());
				subSql.append(" ").append(nullable);
			}
			
			if(stepSql != null) {
				stepSql.addAll(getStepSqls(_tableName, columnName, subSql.toString()));
			}
			
		}	
		return sqls;	
	}


	
	
	/**
	 * 在ALTER TABLE中修改字段类型的关键字
	 * 默认是ALTER COLUMN，代表标准SQL的写法，例如：ALTER TABLE T_A ALTER COLUMN NAME VARCHAR(50)
	 * 子类可根据方言的实际情况覆盖该方法
	 * @return
	 */
	public String getAlterColumnTypeKeyWord() {
		return DEFAULT_MODIFY_COLUMN_SQL_STR;
	}
	
	
	
	
	/**
	 * 在ALTER TABLE中修改字段默认值的关键字
	 * 默认是ALTER COLUMN
	 * 子类可根据方言的实际情况覆盖该方法
	 * @return
	 */
	public String getAlterColumnDefaultValueKeyWord() {
		return DEFAULT_MODIFY_COLUMN_SQL_STR;
	}
	
	/**
	 * 在ALTER TABLE中修改字段是否可为空的关键字
	 * 默认是ALTER COLUMN
	 * 子类可根据方言的实际情况覆盖该方法
	 * @return
	 */
	public String getAlterColumnNullKeyWord() {
		return DEFAULT_MODIFY_COLUMN_SQL_STR;
	}
	
	/**
	 * 在ALTER TABLE中修改字段时，指定字段的新的值是否可为空
	 * @param nullable 字段值是否可为空
	 * @return 返回 "NOT NULL" 或者 "NULL"
	 */
	public String getModifyColumnNullableExpression(boolean nullable) {
				
		return nullable ? "NULL" : "NOT NULL";
	}
	
	
	/**
	 * 是否支持一条SQL语句完全更改列的所有元素
	 * @return
	 */
	public boolean isSupportAlterColumnInOneSQL() {
		return supportAlterColumnInOneSQL;
	}
	
	/**
	 * 修改字段默认值的表达式
	 * 默认的方言能够支持大多数方言的使用
	 * 如有差异请在子类覆盖该方法
	 * @return
	 */
	public String getModifyColumnDefaultExpression(String defaultValue) {
		// Null yields DEFAULT NULL, which is also how the removal marker is rendered.
		if(defaultValue == null) {
			return "DEFAULT NULL";
		}
		else {
			// The value is appended as given, as in an added column's default; a string default
			// carries its own quotes, e.g. 'abc'.
			return new StringBuilder("DEFAULT ").append(defaultValue).toString();
		}		
	}
	
	/**
	 * 如果dialectExt不为空，使用dialectExt对象的getSqlType方法获取sql类型，
	 * 否则调用Column对象的getSqlType方法获取sql类型，并返回。
	 * @param dialectExt
	 * @param column
	 * @param mapping
	 * @return
	 */
	public static String getSqlType(DialectExt dialectExt, Dialect dialect, Mapping mapping, Column column) {
		// Returns an empty string rather than failing when any input is missing; otherwise
		// Hibernate's own column type rendering is used.
		if(dialectExt == null) {
			if(dialect == null || mapping == null || column == null) {
				return "";
			}
			return column.getSqlType(dialect, mapping);
		}
		else {
			// Goes through the instance method so that subclasses can change the type rendering.
			return dialectExt.getSqlType(dialect, mapping, column);
		}
	}
	
	/**
	 * 该方法默认功能与Column对象的getSqlType方法相同
	 * 子类可根据方言的实际情况覆盖该方法
	 * @param column
	 * @param mapping
	 * @return
	 */
	protected String getSqlType(Dialect dialect, Mapping mapping, Column column) {
		if(dialect == null || mapping == null || column == null) {
			return "";
		}
		return column.getSqlType(dialect, mapping);
	}
	
	/**
	 * 修改是否支持一条SQL语句完全更改列的所有元素
	 */
	protected void setSupportAlterColumnInOneSQL(boolean supportAlterColumnInOneSQL) {
		this.supportAlterColumnInOneSQL=supportAlterColumnInOneSQL;
	}
	
	
	
	/**
	 * Without an extension an empty string is returned, so callers must tolerate empty SQL.
	 */
	public static String buildSqlDropPrimaryKey(DialectExt dialectExt, Dialect dialect, String catalog, String schema, String tableName, String name, boolean quoted) {
		if(dialectExt == null) {
			return "";
		}
		
		return dialectExt.buildSqlDropPrimaryKey(catalog, schema, tableName, name, quoted);
	}
	
	/**
	 * Builds the drop statement for an existing foreign key at most once across calls that share
	 * dropItemKeyList; an empty string means missing input or a drop already issued.
	 */
	public static String buildSqlDropForeignKey(DialectExt dialectExt, Dialect dialect,
				String catalog, String schema, Table table, 
				Set<String> dropItemKeyList, Map<String, Table> configTableMap,
				ForeignKeyMetadata foreignKey) {
		
		String sql = "";
		if(dialectExt == null || foreignKey == null 
				|| foreignKey.getName() == null || foreignKey.getTableName() == null) {
			return sql;
		}
		
		String name = foreignKey.getName();
		String tableName = foreignKey.getTableName();

		// Quoting follows the mapped table of the key's own table when configTableMap, keyed by
		// lower-case name, holds it, and otherwise the passed table, which must therefore be
		// non-null.
		boolean quoted = table.isQuoted();
		Table currentTable = configTableMap.get(tableName.toLowerCase());
		if(currentTable != null) {
			quoted = currentTable.isQuoted();
		}
		
		// Keys have the form fk.drop.<table>.<name>, e.g. fk.drop.t_a.fk_1.
		String dropSqlKey = new StringBuilder("").append("fk.drop.")
					.append(tableName).append(".")
					.append(name).toString();

		if(!dropItemKeyList.contains(dropSqlKey)) {

			dropItemKeyList.add(dropSqlKey);
			sql = dialectExt.buildSqlDropForeignKey(catalog, schema, tableName, name, quoted);
			if(logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("drop fk sql:").append(sql).toString());
			}
		}
		else {
			if(logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("ignore duplicated drop fk:").append(name).toString());
			}
		}
		
		return sql;
	}
	
	public static String buildSqlDropConstraint(DialectExt dialectExt, Dialect dialect, String catalog, String schema, String tableName, String name, boolean quoted) {
		if(dialectExt == null) {
			return "";
		}
		
		return dialectExt.buildSqlDropConstraint(catalog, schema, tableName, name, quoted);
	}
	
	public static String buildSqlDropIndex(DialectExt dialectExt, Dialect dialect, String tableName, String name, String catalog, String schema,  boolean quoted) {
		
		if(dialectExt == null) {
			return "";
		}
		
		return dialectExt.buildSqlDropIndex(catalog, schema, tableName, name, quoted);
	}
	
	
	/**
	 * Collects drop statements for each index covering the column. It skips the index named like
	 * the primary key, ignoring case, and those whose lower-cased name is in ignoreFkList, so that
	 * set must hold lower-case names. Returns null when no index reaches the builder, otherwise a
	 * list that may be empty if every drop was already issued.
	 */
	public static List<String> buildDropColumnIndexesSql(DialectExt dialectExt, 
			Dialect dialect, String catalog, String schema,  
			Table table, Set<String> dropItemKeyList, 
			ColumnMetadata columnInfo, 
			String ignorePk, Set<String> ignoreFkList) {

		List<String> sqlList = null;
		String sql = null;

		// columnInfo must be non-null; a null iterator means no indexes and yields null.
		Iterator<IndexMetadata> indexItr = columnInfo.getReferIndexItr();
		if (indexItr != null) {
			while (indexItr.hasNext()) {
				IndexMetadata index = indexItr.next();
				if(ignorePk != null && index != null 
						&& ignorePk.equalsIgnoreCase(index.getName())) {
					if(logger.isDebugEnabled()) {
						logger.debug(new StringBuilder("忽略与主键名称相同的索引删除")
								.append(table.getName()).append(".")
								.append(ignorePk).toString());
					}
					continue;
				}
				
				if(ignoreFkList != null && !ignoreFkList.isEmpty()
					&& index != null && index.getName() != null
					&& ignoreFkList.contains(index.getName().toLowerCase())) {
					if(logger.isDebugEnabled()) {
						logger.debug(new StringBuilder("忽略与外键名称相同的索引删除")
								.append(table.getName()).append(".")
								.append(index.getName()).toString());
					}
					continue;
				}
				
				if(index != null) {
					if (sqlList == null) {
						sqlList = new ArrayList<String>();
					}
					
					boolean quoted = table.isQuoted();
					sql = null;
					String prefix = "idx.drop.";
					// Unique indexes that back a unique-key constraint are dropped as constraints
					// under the unikey.drop. prefix; all others use drop index under idx.drop..
					if(index.isUnique() && index.isUniqueKeyConstraint()) {
						sql = DialectExt.buildSqlDropConstraint(dialectExt, dialect, catalog, schema, index.getTableName(), index.getName(), quoted);
						prefix = "unikey.drop.";
					}
					else {
						sql = DialectExt.buildSqlDropIndex(dialectExt, dialect, index.getTableName(), index.getName(), catalog, schema, quoted);
					}
					
					// The key uses the index's own table name, so an index reached through several
					// columns is dropped once; the SQL is still built before the duplicate check.
					String dropSqlKey = new StringBuilder("").append(prefix).append(index.getTableName())
										.append(".").append(index.getName()).toString();

					if (!dropItemKeyList.contains(dropSqlKey)) {
						
						dropItemKeyList.add(dropSqlKey);
						sqlList.add(sql);
						if(logger.isDebugEnabled()) {
							logger.debug(new StringBuilder("").append(prefix).append("sql:").append(sql).toString());
						}
					}
					else {
						if(logger.isDebugEnabled()) {
							logger.debug(new StringBuilder("ignore duplicated drop index sql:").append(sql).toString());
						}
					}
				}
			}
		}

		return sqlList;
	}
	

	
	
	
	/**
	 * Form is alter table <qualified table> drop constraint <name>, where the constraint name is
	 * quoted only when quoted is set or it contains a space.
	 */
	protected String buildSqlDropPrimaryKey(String catalog, String schema, String tableName, String name, boolean quoted) {
		return new StringBuilder("alter table ")
				.append(MetadataUtil.getQualifiedName(dialect, catalog, schema, tableName, quoted))
				.append(" drop constraint ").append(getQuotedNameForSpacedName(name, quoted)).toString();
	}
	
	/**
	 * Same statement as for primary keys; each kind is its own overridable method.
	 */
	protected String buildSqlDropForeignKey(String catalog, String schema, String tableName, String name, boolean quoted) {
		return new StringBuilder("alter table ")
				.append(MetadataUtil.getQualifiedName(dialect, catalog, schema, tableName, quoted))
				.append(" drop constraint ").append(getQuotedNameForSpacedName(name, quoted)).toString();
	}
	
	/**
	 * Same statement again, used for unique-key constraints found among the indexes.
	 */
	protected String buildSqlDropConstraint(String catalog, String schema, String tableName, String name, boolean quoted) {
		return new StringBuilder("alter table ")
				.append(MetadataUtil.getQualifiedName(dialect, catalog, schema, tableName, quoted))
				.append(" drop constraint ").append(getQuotedNameForSpacedName(name, quoted)).toString();
	}
	
	
	/**
	 * StringHelper.qualify joins table and index with a dot, giving e.g. drop index t_a.idx_1.
	 */
	protected String buildSqlDropIndex(String catalog, String schema, String tableName, String name, boolean quoted) {
		return new StringBuilder("drop index ").append(
					StringHelper.qualify(MetadataUtil.getQualifiedName(dialect, catalog, schema, tableName, quoted), 
							getQuotedNameForSpacedName(name, quoted))).toString();
	}

	public String getQuotedStr() {
		return quotedStr;
	}

	protected void setQuotedStr(String quotedStr) {
		this.quotedStr = quotedStr;
	}
	
	/**
	 * Returns six statements that rebuild the column: add a temp column with the new attributes,
	 * copy values into it, drop the original, add it back with the same attributes, copy values
	 * back, drop the temp column.
	 */
	public List<String> getStepSqls(String tableName, String columnName, String subSql) {
		List<String> stepSqls = new ArrayList<String>();
		// The temp name is temp_ plus the first 15 hex digits of a random UUID, 20 characters in
		// all, which makes clashes between calls unlikely.
		String tempColumn = new StringBuilder("temp_").append(UUID.randomUUID().toString().replaceAll("-", "").substring(0, 15)).toString();
		StringBuffer alter = null;
		alter = new StringBuffer("ALTER TABLE ").append(tableName).append(" ADD ").append(tempColumn).append(subSql);
		stepSqls.add(alter.toString());

		alter = new StringBuffer("UPDATE ").append(tableName).append(" SET ").append(tempColumn).append(" = ").append(columnName);
		stepSqls.add(alter.toString());

		alter = new StringBuffer("ALTER TABLE ").append(tableName).append(" DROP COLUMN ").append(columnName);
		stepSqls.add(alter.toString());

		alter = new StringBuffer("ALTER TABLE ").append(tableName).append(" ADD ").append(columnName).append(subSql);
		stepSqls.add(alter.toString());

		alter = new StringBuffer("UPDATE ").append(tableName).append(" SET ").append(columnName).append(" = ").append(tempColumn);
		stepSqls.add(alter.toString());

		alter = new StringBuffer("ALTER TABLE ").append(tableName).append(" DROP COLUMN ").append(tempColumn);
		stepSqls.add(alter.toString());
		
		return stepSqls;
	
	}

	
	public boolean isBuiltinIndex(IndexMetadata indexMetadata) {
		// The base version treats no index as built-in.
		return false;
	}

	public List<String> buildSqlsAlterColumnNullable(String sqlType, String defaultValue, Boolean nullable,
			Boolean oldNullable, String columnName, String tableName, String defaultCatalog, String defaultSchema,
			boolean quoted, List<List<String>> stepSqls) {
		// The base version builds exactly the same statements as buildSqlsAlterColumn.
		return buildSqlsAlterColumn(sqlType, defaultValue, nullable, oldNullable, columnName, tableName, defaultCatalog, defaultSchema, quoted, stepSqls);
	}


}
