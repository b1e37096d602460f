/*
 * Works out which database a Hibernate dialect targets, and compares column and key metadata for
 * the schema checker. Each String check lower-cases the name, looks for one keyword as a
 * substring, and logs a match at info level. Each Dialect overload returns false for null and
 * otherwise passes in the dialect's runtime class name. The naming helpers quote a table name and
 * qualify it, then build a drop-index statement from the result. The class keeps no state apart
 * from its logger.
 */
package com.selnotix.kmss.sys.admin.dbchecker.util;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;

import java.util.Iterator;
import java.util.List;

import org.hibernate.annotations.common.util.StringHelper;
import org.hibernate.dialect.Dialect;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.Index;
import org.hibernate.mapping.PrimaryKey;
import org.hibernate.mapping.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对表列、索引的描述信息的一些比较
 */
@SuppressWarnings("rawtypes")
public class CheckMeatdatakUtil {
	private static final Logger logger = LoggerFactory.getLogger(CheckMeatdatakUtil.class);
	
	/**
	 * Keywords are matched as substrings anywhere in the lower-cased name, so each must itself be
	 * lower case; a short keyword can match part of a longer word.
	 */
	private static final String ORACLE_DIALECT_CLASS_NAME_WORDS = "oracle"; // Oracle方言类关键字
	private static final String POLARDB_DIALECT_CLASS_NAME_WORDS = "polar"; // PolarDB方言类关键字
	private static final String SQLSERVER_DIALECT_CLASS_NAME_WORDS = "sqlserver";
	private static final String MYSQL_DIALECT_CLASS_NAME_WORDS = "mysql";
	private static final String SHENTONG_DIALECT_CLASS_NAME_WORDS = "oscar";
	private static final String DB2_DIALECT_CLASS_NAME_WORDS = "db2";
	private static final String DM_DIALECT_CLASS_NAME_WORDS = "dm"; // DaMeng方言类关键字
	private static final String KINGBASE_DIALECT_CLASS_NAME_WORDS = "kingbase"; // Kingbase方言类关键字

	/**
	 * 是否是Oracle数据库
	 * 
	 * @param dialectName
	 *            方言名
	 * @return
	 */
	public static boolean isOracle(String dialectName) {
		if (dialectName != null) {
			// A null name returns false, and case does not matter:
			// "org.hibernate.dialect.Oracle10gDialect" lower-cases to a name that contains
			// "oracle", so the result is true.
			if (dialectName.toLowerCase().indexOf(ORACLE_DIALECT_CLASS_NAME_WORDS) != -1) {
				// A name that also contains the polar keyword is rejected here, so isOracle and
				// isPolarDB are never both true for the same name.
				if (isPolarDB(dialectName)) {
					// PolarDB4Oracle为Oracle的子集
					return false;
				}
				logger.info("Dialect is oracle: " + dialectName);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否PolarDB ForOracle数据库
	 * 
	 * @param dialectName
	 *            方言名
	 * @return
	 */
	public static boolean isPolarDB4Oracle(String dialectName) {
		if (dialectName != null) {
			if (dialectName.toLowerCase().indexOf(POLARDB_DIALECT_CLASS_NAME_WORDS) != -1 && isOracle(dialectName)) {
				logger.info("Dialect is PolarDB4Oracle: " + dialectName);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否PolarDB数据库
	 * 
	 * @param dialectName
	 *            方言名
	 * @return
	 */
	public static boolean isPolarDB(String dialectName) {
		if (dialectName != null) {
			if (dialectName.toLowerCase().indexOf(POLARDB_DIALECT_CLASS_NAME_WORDS) != -1) {
				logger.info("Dialect is PolarDB: " + dialectName);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否Mysql数据库
	 * 
	 * @param dialectName
	 * @return
	 */
	public static boolean isMySQL(String dialectName) {
		if (dialectName != null) {
			if (dialectName.toLowerCase().indexOf(MYSQL_DIALECT_CLASS_NAME_WORDS) != -1) {
				logger.info("Dialect is mysql: " + dialectName);
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否SQLServer数据库
	 * 
	 * @param dialectName
	 * @return
	 */
	public static boolean isSQLServer(String dialectName) {
		if (dialectName != null) {
			if (dialectName.toLowerCase().indexOf(SQLSERVER_DIALECT_CLASS_NAME_WORDS) != -1) {
				logger.info("Dialect is SQLServer: " + dialectName);
				return true;
			}
		}
		return false;
	}

	public static boolean isShenTong(String dialectName) {
		if (dialectName != null) {
			if (dialectName.toLowerCase().indexOf(SHENTONG_DIALECT_CLASS_NAME_WORDS) != -1) {
				logger.info("Dialect is ShenTong: " + dialectName);
				return true;
			}
		}
		return false;
	}

	public static boolean isDB2(String dialectName) {
		if (dialectName != null) {
			if (dialectName.toLowerCase().indexOf(DB2_DIALECT_CLASS_NAME_WORDS) != -1) {
				logger.info("Dialect is DB2: " + dialectName);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否达梦数据库
	 * 
	 * @param dialectName
	 *            方言名
	 * @return
	 */
	public static boolean isDM(String dialectName) {
		if (dialectName != null) {
			if (dialectName.toLowerCase().indexOf(DM_DIALECT_CLASS_NAME_WORDS) != -1) {
				logger.info("Dialect is DaMeng: " + dialectName);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否人大金仓数据库
	 * 
	 * @param dialectName
	 *            方言名
	 * @return
	 */
	public static boolean isKingbase(String dialectName) {
		if (dialectName != null) {
			if (dialectName.toLowerCase().indexOf(KINGBASE_DIALECT_CLASS_NAME_WORDS) != -1) {
				logger.info("Dialect is Kingbase: " + dialectName);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The Dialect overloads match against the fully qualified class name, so a keyword in a
	 * package segment counts as well, e.g. a class in package "x.mysql.dialect" makes isMySQL true
	 * whatever the simple name is.
	 */
	public static boolean isOracle(Dialect dialect) {
		if(dialect != null){
			return isOracle(dialect.getClass().getName());
		}
		return false;
	}

	public static boolean isSQLServer(Dialect dialect) {
		if(dialect != null){
			return isSQLServer(dialect.getClass().getName());
		}
		return false;
	}

	public static boolean isMySQL(Dialect dialect) {
		if(dialect != null){
			return isMySQL(dialect.getClass().getName());
		}
		return false;
	}

	public static boolean isShenTong(Dialect dialect) {
		if(dialect != null){
			return isShenTong(dialect.getClass().getName());
		}
		return false;
	}

	public static boolean isDB2(Dialect dialect) {
		if(dialect != null){
			return isDB2(dialect.getClass().getName());
		}
		return false;
	}
	
	public static boolean isDM(Dialect dialect) {
		if(dialect != null){
			return isDM(dialect.getClass().getName());
		}
		return false;
	}
	
	public static boolean isKingbase(Dialect dialect) {
		if(dialect != null){
			return isKingbase(dialect.getClass().getName());
		}
		return false;
	}
	
	/**
	 * Compares each name with case-sensitive equals in a linear scan and stops at the first hit; a
	 * null name or a null list returns false.
	 */
	public static boolean containsColumnName(String columnName, List<ColumnMetadata> columnList) {
		if (columnName != null && columnList != null) {
			for (int i = 0; i < columnList.size(); i++) {
				ColumnMetadata c = columnList.get(i);
				if (columnName.equals(c.getName())) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	
	/**
	 * Appends the index name after the qualified table name with a dot; e.g. catalog null, schema
	 * "s", table "t", index "i" and quoted false give "drop index s.t.i".
	 */
	public static String buildSqlDropIndex(Dialect dialect, String tableName, String name,
			String catalog, String schema, boolean quoted) {
		return "drop index "
                + StringHelper.qualify(getQualifiedName(dialect, catalog, schema, tableName, quoted), name);
	}
	
	public static String getQualifiedName(Dialect dialect, String catalog,
			String schema, String tableName, boolean quoted) {
		String quotedName = getQuotedName(dialect,tableName, quoted);

        // The schema is quoted only when it is non-null, and a null schema goes on as null so
        // Table.qualify leaves it out; the catalog is never quoted.
        String usedSchema = schema == null ? schema : getQuotedName(dialect,
				schema, quoted);
		String usedCatalog = catalog;
		return Table.qualify(usedCatalog, usedSchema, quotedName);
	}

	public static String getQuotedName(Dialect dialect,String name, boolean quoted) {
		// The dialect is read only when quoted is true, so a null dialect works only with quoted
		// false.
		return quoted ? dialect.openQuote() + name + dialect.closeQuote() : name;
	}

	public static  boolean columnHasKeyOrIndexInTable(Table table, Column column) {
		// A column the table does not hold, checked with table.getColumn, returns false before any
		// key or index is examined.
		if (table == null || column == null || column.getName() == null || table.getColumn(column) == null){
			return false;
		}
		// A unique column counts because the unique constraint is itself backed by an index.
		if (column.isUnique()) { // 唯一约束(也是索引！)
			return true;
		}
		PrimaryKey primaryKey = table.getPrimaryKey();
		// A primary key counts only when it has a name.
		if (primaryKey != null && primaryKey.getName() != null && primaryKey.containsColumn(column)) {// 主键
			if (logger.isDebugEnabled()) {
				logger.debug("列:" + column.getName() + "是表主键，表名：" + table.getName());
			}
			return true;
		}
		// Foreign keys are checked in iterator order and unnamed ones are skipped; the first named
		// key that holds the column returns true.
		for (Iterator<?> fkItr = table.getForeignKeyIterator(); fkItr.hasNext();) {
			ForeignKey fk = (ForeignKey) fkItr.next();
			if (fk.getName() != null && fk.containsColumn(column)) {// 外键
				if (logger.isDebugEnabled()) {
					logger.debug("列:" + column.getName() + "是表外键，表名：" + table.getName() + " 外键名:" + fk.getName());
				}
				return true;
			}
		}
		// Indexes are checked the same way, and false is returned only when no unique flag, key or
		// index covers the column.
		for (Iterator<?> indexItr = table.getIndexIterator(); indexItr.hasNext();) {
			Index index = (org.hibernate.mapping.Index) indexItr.next();
			if (index.getName() != null && index.containsColumn(column)) {// 索引
				if (logger.isDebugEnabled()) {
					logger.debug("列:" + column.getName() + "是表外键，表名：" + table.getName() + " 索引名:" + index.getName());
				}
				return true;
			}
		}
		
		return false;
	}
}
