/*
 * Compares column definitions from Hibernate's configured mapping with column metadata read from
 * the database, and builds the ALTER and DROP statements that bring the two in line. The building
 * methods call overridable hooks for keywords and clause text, so a subclass changes the SQL
 * produced for its database by overriding the hooks alone. setDialect must run before the methods
 * that use the dialect directly, such as isTypeMatch. The static helpers take a possibly null
 * instance and return an empty or unchanged result in that case. Callers pass in a shared set of
 * drop keys, which stops the same key, index or constraint from being dropped twice across calls.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker.dialect;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ForeignKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.IndexMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.util.CheckMeatdatakUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.hibernate.HibernateException;
import org.hibernate.annotations.common.util.StringHelper;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 方言扩展类，提供对不同数据库的字段长度对比、字段类型对比及建表/修改语句组装等功能
 */
public abstract class DialectExt {

	private static final Logger logger = LoggerFactory.getLogger(DialectExt.class);
	
	/**
	 * Returned by the three getAlterColumn*KeyWord hooks, which the multi-statement path of
	 * buildSqlsAlterColumn uses.
	 */
	public static final String DEFAULT_MODIFY_COLUMN_SQL_STR = "ALTER COLUMN";
	
	/**
	 * Sentinel that both alter builders compare with equals; when passed as the default value, the
	 * clause comes from getModifyColumnDefaultExpression(null) instead, which gives DEFAULT NULL
	 * in this class.
	 */
	public static final String DEFAULT_REMOVE_COLUMN_DEFAULT_VALUE = "#####NO_DEFAULT_VALUE#####";
	
	/**
	 * Read without a null check by isTypeMatch; getQuotedStr falls back to quotedStr when it is
	 * null.
	 */
	protected Dialect dialect;
	
	//是否可以在一句SQL中对Column的type，default等属性做修改
	private boolean supportAlterColumnInOneSQL = true;
	
	/**
	 * Quote used on both sides of a name only when no dialect is set; subclasses replace it
	 * through setQuotedStr.
	 */
	private String quotedStr = "'";
	
	/**
	 * Package-private, so only code in this package, such as the factory, can attach the dialect.
	 */
	void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}
	
	public Dialect getDialect() {
		return this.dialect;
	}
	
	//@see org.hibernate.dialect.Dialect.openQuote()
	public String getQuotedStr(String name) {
		// With no dialect and the default quote, the name x becomes 'x'; otherwise the dialect's
		// own open and close quote characters are used.
		if (dialect == null) {
			return quotedStr + name + quotedStr;
		}
		
		return dialect.openQuote() + name + dialect.closeQuote();
	}
	
	//返回修改字段语句中需要使用的关键词
	public String getModifyColumnString() {
		// Placed between the table name and the column name in the single-statement ALTER built by
		// alterColumnInOneSQL.
		return "alter column";
	}
	
	
	/**
	 * Equal JDBC codes match at once; otherwise two codes match when the dialect maps both to the
	 * same type name, ignoring case.
	 */
	public boolean isTypeMatch(int configTypeCode,int actualTypeCode,int configLength){
		if(configTypeCode==actualTypeCode) {
			return true;
		}
		// getTypeName throws HibernateException when the dialect has no name for a code, and that
		// is reported as a mismatch.
		try{
			String configType = this.dialect.getTypeName(configTypeCode);
			if(StringUtil.isNotNull(configType)){
				if(configType.equalsIgnoreCase(this.dialect.getTypeName(actualTypeCode))){
					return true;
				}
			}
		}catch(HibernateException e){
			return false;
		}
		return false;
	}
	
	/**
	 * The type names are not used here; the result depends only on the two JDBC codes.
	 */
	public boolean isTypeMatch(int configTypeCode,String configTypeName,int actualTypeCode,String actualTypeName,int configLength){

		return isTypeMatch(configTypeCode,actualTypeCode,configLength);
	}
	
	/**
	 * Tells whether the actual numeric column can hold values of the configured numeric type. Null
	 * arguments, or a non-numeric type on either side, give false, and equal codes give true.
	 * Other cases go through the switch, keyed on the configured type.
	 */
	public boolean isNumbericTypeCompatible(Column column,int configType,ColumnMetadata columnInfo){
		if(column == null || columnInfo == null){
			return false;
		}
		int realType = columnInfo.getTypeCode();
		if(!isNumbericType(configType) || !isNumbericType(realType)){
			return false;
		}
		if(configType == realType){
			return true;
		}
		// A configured type with no case below, such as BIGINT against any different type, reaches
		// the final false.
		switch(configType){
			// A configured TINYINT fits in any other numeric type.
			case java.sql.Types.TINYINT:{
				return true;
			}
			case java.sql.Types.NUMERIC:{
				if(realType == java.sql.Types.REAL 
						|| realType == java.sql.Types.FLOAT
						|| realType == java.sql.Types.DOUBLE){
					return true;
				}else if(realType == java.sql.Types.DECIMAL){
					return holdsPrecisionAndScale(column, columnInfo);
				}			
				return false;
			}
			case java.sql.Types.DECIMAL:{
				if(realType == java.sql.Types.NUMERIC){
					return holdsPrecisionAndScale(column, columnInfo);
				}
				return false;
			}
			case java.sql.Types.INTEGER:{
				if(realType == java.sql.Types.BIGINT 
						|| realType == java.sql.Types.DOUBLE){
					return true;
				}else if(realType == java.sql.Types.NUMERIC
						|| realType == java.sql.Types.DECIMAL){
					// This requires at least 10 integer digits. For example, (10,0) gives 10 - 0 =
					// 10 and matches, while (12,4) gives 12 - 4 = 8 and fails.
					return columnInfo.getColumnSize() - columnInfo.getDecimalDigits() >= 10;
				}
				return false;
			}
			case java.sql.Types.SMALLINT:{
				// A configured SMALLINT is accepted by every other numeric type except TINYINT.
				if(realType != java.sql.Types.TINYINT){
					return true;
				}
				return false;
			}
			case java.sql.Types.FLOAT:{
				if(realType == java.sql.Types.DOUBLE 
						|| realType == java.sql.Types.REAL){
					return true;
				}else if(realType == java.sql.Types.NUMERIC
						|| realType == java.sql.Types.DECIMAL){
					// FLOAT, REAL and DOUBLE all accept size 20.
					return columnInfo.getColumnSize() >= 20;
				}
				return false;
			}
			case java.sql.Types.REAL:{
				if(realType == java.sql.Types.FLOAT 
						|| realType == java.sql.Types.DOUBLE){
					return true;
				}else if(realType == java.sql.Types.NUMERIC
						|| realType == java.sql.Types.DECIMAL){
					// This uses the same size threshold of 20 as the FLOAT case.
					return columnInfo.getColumnSize() >= 20;
				}
				return false;
			}
			// Unlike the FLOAT and REAL cases, a configured DOUBLE is not accepted by an actual
			// FLOAT or REAL.
			case java.sql.Types.DOUBLE:{
				if(realType == java.sql.Types.NUMERIC
						|| realType == java.sql.Types.DECIMAL){
					return columnInfo.getColumnSize() >= 20;
				}
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Nine JDBC codes count as numeric; any other code, such as BIT, does not.
	 */
	public boolean isNumbericType(int typeCode){
		if(java.sql.Types.TINYINT == typeCode
				|| java.sql.Types.SMALLINT == typeCode 
				|| java.sql.Types.INTEGER == typeCode 
				|| java.sql.Types.BIGINT == typeCode
				|| java.sql.Types.FLOAT == typeCode
				|| java.sql.Types.DOUBLE == typeCode 
				|| java.sql.Types.NUMERIC == typeCode 
				|| java.sql.Types.DECIMAL == typeCode 
				|| java.sql.Types.REAL == typeCode){
			return true;
		}
		return false;
	}
	
	/**
	 * Whether the actual column holds the configured integer digits and scale, e.g. (19,2) holds
	 * (19,2) and (12,2) but not (19,4).
	 */
	private static boolean holdsPrecisionAndScale(Column column, ColumnMetadata columnInfo){
		// Integer digits and scale are checked separately. For example, an actual (20,4) fails
		// against a configured (19,2): 20 - 4 = 16 integer digits is less than 19 - 2 = 17, even
		// though its scale of 4 is at least 2.
		return columnInfo.getColumnSize() - columnInfo.getDecimalDigits() >= column.getPrecision() - column.getScale()
				&& columnInfo.getDecimalDigits() >= column.getScale();
	}

	/**
	 * This version reports every column as matching; lengthNotMatch and precisionNotMatch build
	 * the mismatch results.
	 */
	public TypeSizeMatchResult isTypeSizeMatch(Column column,ColumnMetadata columnInfo,Mapping mapping){
		return new TypeSizeMatchResult(true);
	}

	/**
	 * 当数据类型相同，但是长度发生了变化的情况下，进行规范化的提示信息
	 */
	protected TypeSizeMatchResult lengthNotMatch(Column column, ColumnMetadata columnInfo) {
		// The parameters are the column name, the configured length and the actual size, in that
		// order, and they fill the placeholders of the message resource.
		Object[] params = new Object[] {column.getName(), column.getLength(), columnInfo.getColumnSize()};
		// Only a configured length larger than the actual size is an error. For example, 200
		// against 100 is an error, while 100 against 200 is only a mismatch.
		boolean isError = column.getLength() > columnInfo.getColumnSize();
		if (logger.isDebugEnabled()) {
			logger.debug("字段 [" + column.getName() + "} 长度不匹配，配置长度为：" + column.getLength() + ", 实际长度为：" + columnInfo.getColumnSize());
		}
		return new TypeSizeMatchResult(
				"length", false, ResourceUtil.getString("sysAdminDbchecker.lengthMatch", "sys-admin", null, params), isError);
	}
	
	/**
	 * 当数据类型相同，但是精度发生了变化的情况下，进行规范化的提示信息
	 */
	protected TypeSizeMatchResult precisionNotMatch(Column column, ColumnMetadata columnInfo) {
		Object[] params = new Object[] {
				column.getName(), "(" + column.getPrecision() + ", " + column.getScale() + ")",
				"(" + columnInfo.getColumnSize() + ", " + columnInfo.getDecimalDigits() + ")"};

		// Configured (10,4) against actual (10,2) is an error because the precisions are equal and
		// the configured scale is larger. Configured (8,4) against (10,2) is not an error.
		boolean isError = column.getPrecision() > columnInfo.getColumnSize() || 
				(column.getPrecision() == columnInfo.getColumnSize() && column.getScale() > columnInfo.getDecimalDigits());
		
		if (logger.isDebugEnabled()) {
			logger.debug("字段 [" + column.getName() + "} 精度不匹配，配置精度为：(" + column.getPrecision() + ", " + column.getScale() + 
					"), 实际精度为：(" + columnInfo.getColumnSize() + ", " + columnInfo.getDecimalDigits() + ")");
		}
		return new TypeSizeMatchResult(
				"precision", false, ResourceUtil.getString("sysAdminDbchecker.precisionMatch", "sys-admin", null, params), isError);
	}
	
	/**
	 * With a null extension the name comes back unchanged, with no quoting.
	 */
	public static String getQuotedNameForSpacedName(DialectExt dialectExt, String name, boolean forceQuoted){
		if(dialectExt == null){
			return name;
		}
		return dialectExt.getQuotedNameForSpacedName(name, forceQuoted);
	}
	
	/**
	 * The name quoted when it contains a space; a dialect that always quotes constraint names
	 * overrides it.
	 */
	public String getQuotedNameForSpacedName(String name) {
		return getQuotedNameForSpacedName(name, false);
	}

	/**
	 * The query of the unique keys (table name, column name, constraint name, in key order), null
	 * when the dialect has none.
	 */
	public String getSelectUniqueKeyString() {
		return null;
	}

	/**
	 * forceQuoted always quotes; otherwise only names containing a space are quoted. So "my idx"
	 * is quoted, while "my_idx" and null are returned as given.
	 */
	protected String getQuotedNameForSpacedName(String name, boolean forceQuoted){
		if(forceQuoted){
			return getQuotedStr(name);
		}
		if(name == null || name.indexOf(' ') == -1){
			return name;
		}
		return getQuotedStr(name);
	}
	
	/**
	 * Builds one statement, appending the type, default and nullability parts each only when
	 * non-null. For example, varchar(50), the removal sentinel and false give ALTER TABLE t alter
	 * column c varchar(50) DEFAULT NULL NOT NULL. subSql collects the same parts without the ALTER
	 * prefix, to serve as the column definition in the step script.
	 */
	protected String alterColumnInOneSQL(String sqlType,String defaultValue,
			Boolean newNullable,Boolean oldNullable,
			String columnName,String tableName,String catalog,String schema,boolean quoted,List<String> stepSqls){
		String _tableName = CheckMeatdatakUtil.getQualifiedName(this.dialect,catalog, schema, 
				tableName, quoted);
		StringBuilder sqlStr = new StringBuilder("ALTER TABLE ");
		sqlStr.append(_tableName).append(" ").append(this.getModifyColumnString()).append(" ").append(columnName);
		StringBuilder subSql = new StringBuilder("");
		if(sqlType != null){
			sqlStr.append(" ").append(sqlType);
			subSql.append(" ").append(sqlType);
		}
		if(defaultValue != null){
			sqlStr.append(" ");
			if(defaultValue.equals(DEFAULT_REMOVE_COLUMN_DEFAULT_VALUE)){
				String def = this.getModifyColumnDefaultExpression(null);
				sqlStr.append(def);
				subSql.append(" ").append(def);
			}else{
				String def = this.getModifyColumnDefaultExpression(defaultValue);
				sqlStr.append(def);
				subSql.append(" ").append(def);
			}
		}
		
		if(newNullable != null){
			String nullable = this.getModifyColumnNullableExpression(newNullable);
			sqlStr.append(" ").append(nullable);
			subSql.append(" ").append(nullable);
		}
		// The fallback rebuild script is built from the same parts, so it gives the column the
		// same definition as the single statement.
		if(stepSqls != null){
			stepSqls.addAll(this.getStepSqls(_tableName, columnName, subSql.toString()));
		}
		return sqlStr.toString();
	}
	
	/**
	 * Passes every argument unchanged to buildSqlsAlterColumn.
	 */
	public List<String> buildSqlsAlterColumnNullable(
			String sqlType,String defaultValue,
			Boolean nullable,Boolean oldNullable,
			String columnName,String tableName,String defaultCatalog,String defaultSchema,boolean quoted, List<List<String>> stepSqls){
		return buildSqlsAlterColumn(sqlType, defaultValue, nullable, oldNullable, columnName, tableName, defaultCatalog, defaultSchema, quoted, stepSqls);
	}
	/**
	 * Returns one statement when single-statement alteration is supported; otherwise one statement
	 * per non-null part, in the order type, default, nullability. That list is empty when all
	 * three parts are null.
	 */
	public List<String> buildSqlsAlterColumn(String sqlType,String defaultValue,
			Boolean newNullable,Boolean oldNullable,
			String columnName,String tableName,String catalog,String schema,boolean quoted, List<List<String>> stepSqls){

		List<String> sqls = null;
		List<String> stepSql = null;
		
		// A new inner list is added to stepSqls on every call, so each alteration gets its own
		// rebuild script at its own index in the outer list.
		if(stepSqls != null) {
			stepSql = new ArrayList<String>();
			stepSqls.add(stepSql);
		}
		
		if(this.supportAlterColumnInOneSQL){
			sqls = new ArrayList<String>(1);
			sqls.add(this.alterColumnInOneSQL(sqlType, defaultValue, newNullable, oldNullable, columnName, 
					tableName, catalog, schema, quoted, stepSql));
		}else{
			// Each separate statement takes its keyword from its own hook, so a dialect can use
			// different wording for type, default and null changes.
			sqls = new ArrayList<String>(3);
			String _tableName = CheckMeatdatakUtil.getQualifiedName(this.dialect,catalog, schema, 
					tableName, quoted);
			StringBuilder subSql = new StringBuilder("");
			StringBuilder sqlStr = new StringBuilder();
			if(sqlType != null){
				sqlStr.append("ALTER TABLE ").append(_tableName).append(" ")
					.append(this.getAlterColumnTypeKeyWord())
					.append(" ").append(columnName).append(" ").append(sqlType);
				sqls.add(sqlStr.toString());
				subSql.append(" ").append(sqlType);
			}
			
			if(defaultValue != null){
				sqlStr = new StringBuilder();
				sqlStr.append("ALTER TABLE ").append(_tableName).append(" ").append(
						this.getAlterColumnDefaultValueKeyWord()).append(" ")
					.append(columnName).append(" ");
				String def = null;
				if(defaultValue.equals(DEFAULT_REMOVE_COLUMN_DEFAULT_VALUE)){
					def = this.getModifyColumnDefaultExpression(null);
				}else{
					def = this.getModifyColumnDefaultExpression(defaultValue);
				}
				sqlStr.append(def);
				sqls.add(sqlStr.toString());
				subSql.append(" ").append(def);
			}
			if(newNullable != null){
				String nullable = this.getModifyColumnNullableExpression(newNullable);
				sqlStr = new StringBuilder();
				sqlStr.append("ALTER TABLE ").append(_tableName).append(" ").append(
						this.getAlterColumnNullKeyWord()).append(" ")
					.append(columnName).append(" ").append(nullable);
				sqls.add(sqlStr.toString());
				subSql.append(" ").append(nullable);
			}
			if(stepSql != null) {
				stepSql.addAll(this.getStepSqls(_tableName, columnName, subSql.toString()));
			}
		}
		
		return sqls;
	}
	
	public String getAlterColumnTypeKeyWord(){
		return DialectExt.DEFAULT_MODIFY_COLUMN_SQL_STR;
	}
	
	public String getAlterColumnDefaultValueKeyWord(){
		return DialectExt.DEFAULT_MODIFY_COLUMN_SQL_STR;
	}
	
	public String getAlterColumnNullKeyWord(){
		return DialectExt.DEFAULT_MODIFY_COLUMN_SQL_STR;
	}
	
	
	/**
	 * The result is used as the nullability clause in both alter paths and in the step-script
	 * column definition.
	 */
	public String getModifyColumnNullableExpression(boolean nullable){
		if(nullable){
			return "NULL";
		}else{
			return "NOT NULL";
		}
	}
	
	public boolean isSupportAlterColumnInOneSQL(){
		return this.supportAlterColumnInOneSQL;
	}
	
	/**
	 * The value is appended as given, so a string default must already be an SQL literal. For
	 * example, 'abc' yields DEFAULT 'abc'.
	 */
	public String getModifyColumnDefaultExpression(String defaultValue){
		if(defaultValue == null){
			return "DEFAULT NULL";
		}
		return "DEFAULT " + defaultValue;
	}
	
	/**
	 * With no extension, Hibernate's own Column.getSqlType is used. If the dialect, the mapping or
	 * the column is null, the result is an empty string.
	 */
	public static String getSqlType(DialectExt dialectExt, Dialect dialect ,
			Mapping mapping, Column column){
		if(dialectExt == null){
			if(dialect != null && mapping != null && column != null){
				return column.getSqlType(dialect, mapping);
			}
			return "";
		}
		return dialectExt.getSqlType(dialect, mapping, column);
	}
	
	protected String getSqlType(Dialect dialect ,
			Mapping mapping, Column column){
		if(dialect != null && mapping != null && column != null){
			return column.getSqlType(dialect, mapping);
		}
		return "";
	}

	protected void setSupportAlterColumnInOneSQL(boolean supportAlterColumnInOneSQL) {
		this.supportAlterColumnInOneSQL = supportAlterColumnInOneSQL;
	}
	
	/**
	 * The static drop helpers return an empty string when the extension is null, and otherwise
	 * delegate to the instance builder.
	 */
	public static String buildSqlDropPrimaryKey(DialectExt dialectExt, Dialect dialect ,
			String catalog, String schema, String tableName, String name, boolean quoted){
		if(dialectExt == null){
			return "";
		}
		return dialectExt.buildSqlDropPrimaryKey(catalog, schema, tableName, name, quoted);
	}
	
	/**
	 * Returns an empty string when the extension, the key, or its name or table name is null, or
	 * when this drop was already recorded. Quoting follows the configured table found under the
	 * lowercased foreign-key table name, and falls back to the given table, which must not be
	 * null.
	 */
	public static String buildSqlDropForeignKey(DialectExt dialectExt, Dialect dialect ,
			String catalog, String schema, Table table, Set<String> dropItemKeyList, 
			Map<String, Table> configTableMap, ForeignKeyMetadata foreignKey){
		
		String sql = "";
		if(dialectExt == null || foreignKey == null || foreignKey.getName() == null 
				|| foreignKey.getTableName() == null){
			return sql;
		}
		String name = foreignKey.getName();
		String tableName = foreignKey.getTableName();
		boolean quoted = table.isQuoted();
		
		Table currentTable = configTableMap.get(tableName.toLowerCase());
		if(currentTable != null){
			quoted = currentTable.isQuoted();
		}
		
		// The key keeps the original case and is added to the caller's set, so later calls with
		// the same table and key name produce no SQL.
		String dropSqlKey = "fk.drop." + tableName + "." + name;
		if(!dropItemKeyList.contains(dropSqlKey)){
			dropItemKeyList.add(dropSqlKey);
			sql = dialectExt.buildSqlDropForeignKey(catalog, schema, tableName, name, quoted);
			if(logger.isDebugEnabled()) {
				logger.debug("drop fk sql:" + sql);
			}
		}else {
			if(logger.isDebugEnabled()) {
				logger.debug("ignore duplicated drop fk:" + name);
			}
		}
		return sql;
	}
	
	public static String buildSqlDropConstraint(DialectExt dialectExt, Dialect dialect ,
			String catalog, String schema, String tableName, String name, boolean quoted){
		if(dialectExt == null){
			return "";
		}
		return dialectExt.buildSqlDropConstraint(catalog, schema, tableName, name, quoted);
	}
	
	public static String buildSqlDropIndex(DialectExt dialectExt, Dialect dialect ,
			String tableName, String name, String catalog, String schema, boolean quoted){
		if(dialectExt == null){
			return "";
		}
		return dialectExt.buildSqlDropIndex(catalog, schema, tableName, name, quoted);
	}
	
	/**
	 * Returns null when the column has no index iterator or no index gets past the skip checks. It
	 * returns an empty list when every surviving index was already recorded in dropItemKeyList.
	 */
	public static List<String> buildDropColumnIndexesSql(DialectExt dialectExt, Dialect dialect ,
			String catalog, String schema, Table table, Set<String> dropItemKeyList, 
			ColumnMetadata columnInfo, String ignorePk, Set<String> ignoreFkList){
		List<String> sqlList = null;
		Iterator<IndexMetadata> indexItr = columnInfo.getReferIndexItr();
		if(indexItr == null){
			return sqlList;
		}
		while(indexItr.hasNext()){
			IndexMetadata index = indexItr.next();
			// An index whose name equals the primary key name, ignoring case, is skipped.
			if(ignorePk != null && index != null && ignorePk.equalsIgnoreCase(index.getName())){
				if(logger.isDebugEnabled()) {
					logger.debug("忽略与主键名称相同的索引删除" + table.getName() + "." + ignorePk);
				}
				continue;
			}
			// Index names are lowercased before lookup, so ignoreFkList must hold lowercase names
			// to match.
			if (ignoreFkList != null && !ignoreFkList.isEmpty() && index != null
					&& index.getName() != null) {
				String lowerCaseIndexName = index.getName().toLowerCase();
				if (ignoreFkList.contains(lowerCaseIndexName)) {
					if (logger.isDebugEnabled()) {
						logger.debug("忽略与外键名称相同的索引删除" + table.getName() + "." + index.getName());
					}
					continue;
				}
			}
			if(index == null){
				continue;
			}
			if(sqlList == null){
				sqlList = new ArrayList<String>();
			}
			boolean quoted = table.isQuoted();
			String sql = null;
			String prefix = "idx.drop.";
			// Unique-key constraints are dropped with drop constraint and recorded under
			// unikey.drop.; all other indexes use drop index and idx.drop.
			if(index.isUnique() && index.isUniqueKeyConstraint()){
				sql = buildSqlDropConstraint(dialectExt,dialect,catalog,
						schema,index.getTableName(),index.getName(),
						quoted);
				prefix = "unikey.drop.";
			}else{
				sql = buildSqlDropIndex(dialectExt,dialect,index.getTableName(),index.getName(),
						catalog, schema,quoted);
			}
			// The SQL is built before this check and is discarded when the key is already in the
			// set.
			String dropSqlKey = prefix  + index.getTableName() + "." + index.getName();
			if(!dropItemKeyList.contains(dropSqlKey)){
				dropItemKeyList.add(dropSqlKey);
				sqlList.add(sql);
				if(logger.isDebugEnabled()) {
					logger.debug(prefix + "sql:" + sql);
				}
			}else{
				if(logger.isDebugEnabled()) {
					logger.debug("ignore duplicated drop index sql:" + sql);
				}
			}
		}
		return sqlList;
	}
	
	/**
	 * The primary key, foreign key and plain constraint builders all produce alter table
	 * <qualified table> drop constraint <name>. The name is quoted when quoted is true or when it
	 * contains a space.
	 */
	protected String buildSqlDropPrimaryKey(String catalog, String schema, String tableName, String name, boolean quoted){
		return "alter table " + CheckMeatdatakUtil.getQualifiedName(this.dialect, catalog, schema, 
				tableName, quoted) + " drop constraint " + 
			this.getQuotedNameForSpacedName(name, quoted);
	}
	
	protected String buildSqlDropForeignKey(String catalog, String schema, String tableName, String name, boolean quoted){
		return "alter table " + CheckMeatdatakUtil.getQualifiedName(this.dialect, catalog, schema, 
				tableName, quoted) + " drop constraint " + 
			this.getQuotedNameForSpacedName(name, quoted);
	}
	
	protected String buildSqlDropConstraint(String catalog, String schema, String tableName, String name, boolean quoted){
		return "alter table " + CheckMeatdatakUtil.getQualifiedName(this.dialect, catalog, schema, 
				tableName, quoted) + " drop constraint " + 
			this.getQuotedNameForSpacedName(name, quoted);
	}
	
	/**
	 * StringHelper.qualify joins the qualified table name and the index name with a dot.
	 */
	protected String buildSqlDropIndex(String catalog, String schema, String tableName, String name, boolean quoted){
		return "drop index " + StringHelper.qualify(
				CheckMeatdatakUtil.getQualifiedName(this.dialect, catalog, schema, 
					tableName, quoted), this.getQuotedNameForSpacedName(name, quoted));
	}

	public String getQuotedStr() {
		return quotedStr;
	}

	protected void setQuotedStr(String quotedStr) {
		this.quotedStr = quotedStr;
	}
	
	/**
	 * Rebuilds a column through a temporary one in six statements: add the temporary column with
	 * the new definition, copy the data in, drop the original, re-add it with the new definition,
	 * copy the data back, and drop the temporary column. Each copy must run before the drop that
	 * follows it.
	 */
	public List<String> getStepSqls(String tableName, String columnName, String subSql) {
		List<String> stepSqls = new ArrayList<String>();
		// The temporary name is temp_ plus the first 15 hex characters of a random UUID with its
		// dashes removed, so it is 20 characters long and new on each call.
		String tempColumn = "temp_" + UUID.randomUUID().toString().replaceAll("-", "").substring(0, 15);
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
	
	/**
	 * No index is treated as built in here.
	 */
	public boolean isBuiltinIndex(IndexMetadata indexMetadata) {
		return false;
	}

}
