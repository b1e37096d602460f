/*
 * Classifies a database by searching the Hibernate dialect class name for fixed keywords. It also
 * reads the core version description to decide whether the SQL Server checks apply. It offers
 * helpers that build quoted and qualified names and drop-index SQL, and tests on column metadata
 * and on Hibernate mapping tables. The Dialect overloads hand the runtime class name to the String
 * overloads, so each database test there is a case-insensitive substring search. The class holds
 * no mutable state; only the logger is shared.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata.util;

import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.version.Description;
import com.selnotix.kmss.util.version.Module;
import com.selnotix.kmss.util.version.VersionXMLUtil;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Dialect;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.Index;
import org.hibernate.mapping.PrimaryKey;
import org.hibernate.mapping.Table;
import org.hibernate.internal.util.StringHelper;

/**
 * 解析数据库Metadata工具方法
 */
public class MetadataUtil {

	//标准分类中的字符串综合代码
	public static final int STRING_SQL_TYPE_CODE = 12;
	
	//标准分类中的文本综合型代码
	public static final int TEXT_SQL_TYPE_CODE = 2005;

	//sqlserver的字符型类型名称
	public static final String SQLSERVER_NVARCHAR_SQL_TYPE_NAME = "nvarchar";
	public static final String SQLSERVER_VARCHAR_SQL_TYPE_NAME = "varchar";
	public static final String SQLSERVER_NTEXT_SQL_TYPE_NAME = "ntext";
	public static final String SQLSERVER_TEXT_SQL_TYPE_NAME = "text";
	
	//sqlserver中nvarchar或被索引列最长长度，nvarcharmax类型不能被索引
	public static final int SQLSERVER_NVARCHAR_MAX_LENGTH = 4000;
	public static final int SQLSERVER_NVARCHAR_INDEXED_COLUMN_MAX_LENGTH = 450;
	
	//日志处理对象
	private static final Log logger = LogFactory.getLog(MetadataUtil.class);
	
	//数据库方言类名关键字
	private static final String ORACLE_DIALECT_CLASS_NAME_WORDS = "oracle";
	/**
	 * Each keyword is searched for in the lower-cased dialect class name, so the keywords must
	 * stay lower case. A class name can contain more than one keyword; isOracle is the only test
	 * that turns a match into false because another keyword (PolarDB) also appears.
	 */
	private static final String POLARDB_DIALECT_CLASS_NAME_WORDS = "polar";
	private static final String SQLSERVER_DIALECT_CLASS_NAME_WORDS = "sqlserver";
	private static final String MYSQL_DIALECT_CLASS_NAME_WORDS = "mysql";
	private static final String SHENTONG_DIALECT_CLASS_NAME_WORDS = "oscar";
	private static final String DB2_DIALECT_CLASS_NAME_WORDS = "db2";
	private static final String DM_DIALECT_CLASS_NAME_WORDS = "dm";
	private static final String KINGBASE_DIALECT_CLASS_NAME_WORDS = "kingbase";
	
	//sqlserver版本检测基准版本线
	private static final int SQLSERVER_CHECK_BASE_LINE_NUM = 13;
	/**
	 * These constants are read by checkCoreVersionForSQLServerDBCheck. A major number of at least
	 * SQLSERVER_CHECK_BASE_LINE_NUM passes outright. A baseline equal to SQLSERVER_CHECK_BASE_LINE
	 * passes only with a serial number of at least SQLSERVER_CHECK_BASE_LINE_SERIAL_NUM.
	 */
	private static final String SQLSERVER_CHECK_BASE_LINE = "V12.0.9.R.20160325";
	private static final int SQLSERVER_CHECK_BASE_LINE_SERIAL_NUM = 5;
	
	/**
	 * 判断数据库方言类
	 * @param dialectClassName 数据库方言类名
	 * @return true：oracle，false：不是Oracle数据库
	 */
	public static boolean isOracle(String dialectClassName) {
		// The name passes only if it contains the Oracle keyword and not the PolarDB keyword. For
		// example, a name containing both "Polar" and "Oracle" gives false here but true from
		// isPolarDB4Oracle. A match is logged at info level on every call.
		if (dialectClassName == null) {
			return false;
		}
		if (dialectClassName.toLowerCase().indexOf(ORACLE_DIALECT_CLASS_NAME_WORDS) != -1) {
			// When this exclusion hits, isPolarDB writes its own info line before false is
			// returned, so the log shows a PolarDB line and no Oracle line.
			if (isPolarDB(dialectClassName)) {//polardb oracle过滤
				return false;
			}
			logger.info("Dialect is oracle: " + dialectClassName);
			return true;
		}
		return false;
	}

	/**
	 * 判断数据库方言类
	 * @param dialectClassName 数据库方言类名
	 * @return true：PolarDB，false：不是PolarDB数据库
	 */
	public static boolean isPolarDB4Oracle(String dialectClassName) {
		// Both keywords must appear, in any order and any case. Unlike isOracle, the PolarDB
		// keyword makes the result true rather than false.
		if (dialectClassName == null) {
			return false;
		}
		if (dialectClassName.toLowerCase().indexOf(POLARDB_DIALECT_CLASS_NAME_WORDS) != -1
				&& dialectClassName.toLowerCase().indexOf(ORACLE_DIALECT_CLASS_NAME_WORDS) != -1) {
			logger.info("Dialect is PolarDB4Oracle: " + dialectClassName);
			return true;
		}
		return false;
	}

	/**
	 * 判断数据库方言类
	 * @param dialectClassName 数据库方言类名
	 * @return true：PolarDB，false：不是PolarDB数据库
	 */
	public static boolean isPolarDB(String dialectClassName) {
		// The PolarDB keyword alone is enough, so names that also contain the Oracle keyword pass
		// here too.
		if (dialectClassName == null) {
			return false;
		}
		if (dialectClassName.toLowerCase().indexOf(POLARDB_DIALECT_CLASS_NAME_WORDS) != -1) {
			logger.info("Dialect is PolarDB: " + dialectClassName);
			return true;
		}
		return false;
	}

	/**
	 * 判断数据库方言类
	 * @param dialectClassName 数据库方言类名
	 * @return true：mysql，false：不是mysql数据库
	 */
	public static boolean isMySQL(String dialectClassName) {
		if (dialectClassName == null) {
			return false;
		}
		if (dialectClassName.toLowerCase().indexOf(MYSQL_DIALECT_CLASS_NAME_WORDS) != -1) {
			logger.info("Dialect is mysql: " + dialectClassName);
			return true;
		}
		return false;
	}
	
	/**
	 * 判断数据库方言类
	 * @param dialectClassName 数据库方言类名
	 * @return true：sqlserver，false：不是sqlserver数据库
	 */
	public static boolean isSQLServer(String dialectClassName) {
		if (dialectClassName == null) {
			return false;
		}
		if (dialectClassName.toLowerCase().indexOf(SQLSERVER_DIALECT_CLASS_NAME_WORDS) != -1) {
			logger.info("Dialect is SQLServer: " + dialectClassName);
			return true;
		}
		return false;
	}
	
	/**
	 * 判断数据库方言类
	 * @param dialectClassName 数据库方言类名
	 * @return true：神通，false：不是神通数据库
	 */
	public static boolean isShenTong(String dialectClassName) {
		if (dialectClassName == null) {
			return false;
		}
		if (dialectClassName.toLowerCase().indexOf(SHENTONG_DIALECT_CLASS_NAME_WORDS) != -1) {
			logger.info("Dialect is ShenTong: " + dialectClassName);
			return true;
		}
		return false;
	}
	
	/**
	 * 判断数据库方言类
	 * @param dialectClassName 数据库方言类名
	 * @return true：DB2，false：不是DB2数据库
	 */
	public static boolean isDB2(String dialectClassName) {
		if (dialectClassName == null) {
			return false;
		}
		if (dialectClassName.toLowerCase().indexOf(DB2_DIALECT_CLASS_NAME_WORDS) != -1) {
			logger.info("Dialect is DB2: " + dialectClassName);
			return true;
		}
		return false;
	}
	
	/**
	 * 判断数据库方言类
	 * @param dialectClassName 数据库方言类名
	 * @return true：达梦，false：不是达梦数据库
	 */
	public static boolean isDM(String dialectClassName) {
		if (dialectClassName == null) {
			return false;
		}
		if (dialectClassName.toLowerCase().indexOf(DM_DIALECT_CLASS_NAME_WORDS) != -1) {
			logger.info("Dialect is DaMeng: " + dialectClassName);
			return true;
		}
		return false;
	}

	/**
	 * 判断数据库方言类
	 * @param dialectClassName 数据库方言类名
	 * @return true：kingbase，false：不是kingbase数据库
	 */
	public static boolean isKingbase(String dialectClassName) {
		if (dialectClassName == null) {
			return false;
		}
		if (dialectClassName.toLowerCase().indexOf(KINGBASE_DIALECT_CLASS_NAME_WORDS) != -1) {
			logger.info("Dialect is Kingbase: " + dialectClassName);
			return true;
		}
		return false;
	}

	/**
	 * 判断数据库方言类
	 * @param dialect 数据库方言类
	 * @return true：oracle，false：不是Oracle数据库
	 */
	public static boolean isOracle(Dialect dialect) {
		// A null dialect gives false. Otherwise the runtime class name is tested, so a subclass is
		// classified by its own name, not by its parent's.
		if (dialect != null) {
			return isOracle(dialect.getClass().getName());
		}
		return false;
	}

	/**
	 * 判断数据库方言类
	 * @param dialect 数据库方言类
	 * @return true：SQLServer，false：不是SQLServer数据库
	 */
	public static boolean isSQLServer(Dialect dialect) {
		if (dialect != null) {
			return isSQLServer(dialect.getClass().getName());
		}
		return false;
	}
	
	/**
	 * 判断数据库方言类
	 * @param dialect 数据库方言类
	 * @return true：mysql，false：不是mysql数据库
	 */
	public static boolean isMySQL(Dialect dialect) {
		if (dialect != null) {
			return isMySQL(dialect.getClass().getName());
		}
		return false;
	}
	
	/**
	 * 判断数据库方言类
	 * @param dialect 数据库方言类
	 * @return true：神通，false：不是神通数据库
	 */
	public static boolean isShenTong(Dialect dialect) {
		if (dialect != null) {
			return isShenTong(dialect.getClass().getName());
		}
		return false;
	}
	
	/**
	 * 判断数据库方言类
	 * @param dialect 数据库方言类
	 * @return true：DB2，false：不是DB2数据库
	 */
	public static boolean isDB2(Dialect dialect) {
		if (dialect != null) {
			return isDB2(dialect.getClass().getName());
		}
		return false;
	}
	
	/**
	 * 判断数据库方言类
	 * @param dialect 数据库方言类
	 * @return true：达梦，false：不是达梦数据库
	 */
	public static boolean isDM(Dialect dialect) {
		if (dialect != null) {
			return isDM(dialect.getClass().getName());
		}
		return false;
	}

	/**
	 * 判断数据库方言类
	 * @param dialect 数据库方言类
	 * @return true：kingbase，false：不是kingbase数据库
	 */
	public static boolean isKingbase(Dialect dialect) {
		if (dialect != null) {
			return isKingbase(dialect.getClass().getName());
		}
		return false;
	}
	
	/**
	 * 从字段元数据列表中查找字段名称
	 * @param columnName 字段名称
	 * @param columnList 字段元数据集合
	 * @return 若字段名称在指定字段元数据集合中存在则返回true，否则返回false
	 */
	public static boolean containsColumnName(String columnName,
			List<ColumnMetadata> columnList) {
		// A null name or a null list gives false. Names are compared with case-sensitive equals,
		// so "ID" does not match "id", and entries with a null name never match.
		if (columnName == null || columnList == null) {
			return false;
		}
		for (int i = 0; i < columnList.size(); i++) {
			ColumnMetadata c = columnList.get(i);
			if (columnName.equals(c.getName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * sqlserver版本兼容性判断基于核心基线版本V12.0.9.R.20160325前还是基于其后版本
	 * @return true：满足检测条件，false：不满足检测条件
	 */
	public static boolean checkCoreVersionForSQLServerDBCheck() {
		// The description is loaded from version/description.xml under the KMSS config path on
		// every call. The core module's baseline and serial number drive the whole decision.
		String descriptionXml = ConfigLocationsUtil.getKmssConfigPath() + "/version/description.xml";
		Description description = VersionXMLUtil.getInstance(descriptionXml).getDescriprion();
		Module core = description.getModule();
		if(core != null) {
			String baseLine = core.getBaseline();
			String serialNum = core.getSerialNum();
			if(baseLine != null) {
				baseLine = baseLine.toUpperCase();
				// The upper-cased baseline must start with "V" and have at least three characters,
				// because characters 1 and 2 are parsed as a two-digit major number. For example,
				// "V13.1" gives 13, which passes at once.
				if(baseLine.startsWith("V") && baseLine.length() > 2) {
					try{
						// 主版本号
						int baseLineNum = Integer.parseInt(baseLine.substring(1, 3));
						if(baseLineNum >= SQLSERVER_CHECK_BASE_LINE_NUM) {
							logger.info("checkCoreVersionForSQLServerDBCheck baseLineNum match baseLineNum="+baseLineNum);
							return true;
						}
						// Only an exact match of the whole upper-cased baseline reaches the serial
						// check. Any other baseline whose major number is below the threshold
						// falls through to false.
						if(baseLine.equals(SQLSERVER_CHECK_BASE_LINE)){//基准基线版本，序列号大于等于特定版本满足检测条件
							logger.info("checkCoreVersionForSQLServerDBCheck baseLine match baseLine="+baseLine);
							if(serialNum == null) {
								return false;
							}else {
								// A non-numeric serial, like non-numeric major digits, throws
								// NumberFormatException; the catch logs it and the method returns
								// false. With the threshold of 5, serial "5" passes and "4" fails.
								int serialNumber = Integer.parseInt(serialNum);
								if(serialNumber < SQLSERVER_CHECK_BASE_LINE_SERIAL_NUM) {
									return false;
								}else {
									logger.info("checkCoreVersionForSQLServerDBCheck baseLine match baseLine="+baseLine+" serialNumber="+serialNumber);
									return true;
								}
							}
						}
					}catch(Exception e) {
						logger.error(e.getMessage(), e);
					}
				}
			}
		}
		return false;
	}

	/**
	 * 构建删除索引的SQL语句
	 * @param dialect 数据库方言
	 * @param tableName 表名
	 * @param name 索引名
	 * @param catalog
	 * @param schema
	 * @param quote 是否加引号
	 * @return
	 */
	public static String buildSqlDropIndex(Dialect dialect,
			String tableName, String name,String catalog,String schema,
			boolean quote) {
		// The index name is prefixed with the qualified table name. With schema "dbo", table "t",
		// no catalog and quote false, this gives "drop index dbo.t.idx". The index name itself is
		// never quoted.
		return "drop index "
				+ StringHelper.qualify(getQualifiedName(dialect,catalog,schema,tableName ,quote),
						name);
	}

	/**
	 * 获取带catalog、schema限定的表名
	 * @param dialect 数据库方言
	 * @param catalog
	 * @param schema
	 * @param tableName 表名
	 * @param quote 是否加引号
	 * @return
	 */
	public static String getQualifiedName(Dialect dialect,String catalog,String schema,String tableName,boolean quote) {
		// The table name and the schema get dialect quotes when quote is true, but the catalog is
		// passed on unquoted. A null schema stays null, so Table.qualify leaves it out of the
		// result.
		String quotedName = getQuotedName(dialect,tableName ,quote);
		String usedSchema = schema == null ? schema : getQuotedName(dialect,schema ,quote);
		String usedCatalog = catalog;
		return Table.qualify(usedCatalog, usedSchema, quotedName);
	}

	/**
	 * 按方言为名称加引号
	 * @param dialect 数据库方言
	 * @param key 名称
	 * @param quote 是否加引号
	 * @return
	 */
	public static String getQuotedName(Dialect dialect,String key,boolean quote) {
		// The dialect is used only when quote is true, so a null dialect is accepted with quote
		// false. With a dialect whose quotes are double quotes, t comes back wrapped in double
		// quotes.
		return quote ? new StringBuilder( ).append( dialect.openQuote() ).append( key ).append( dialect.closeQuote() ).toString() : key;
	}
	
	/**
	 * 是否是sqlserver的varchar类型
	 * @param columnInfo
	 * @return
	 */
	public static boolean isSQLServerVarcharColumn(ColumnMetadata columnInfo)
    {
		if(columnInfo != null) {
			String typeName = columnInfo.getTypeName();
			if(typeName != null) {
				typeName = typeName.toLowerCase();
				// The type code must equal STRING_SQL_TYPE_CODE. The lower-cased type name must
				// contain "varchar" but not "nvarchar". So "VARCHAR" gives true, and "nvarchar"
				// gives false because it contains both words.
				return columnInfo.getTypeCode() == MetadataUtil.STRING_SQL_TYPE_CODE 
						&& typeName.indexOf(MetadataUtil.SQLSERVER_NVARCHAR_SQL_TYPE_NAME) == -1
						&& typeName.indexOf(MetadataUtil.SQLSERVER_VARCHAR_SQL_TYPE_NAME) != -1;				
			}
		}
        return false;
    }
	
	/**
	 * 是否是sqlserver的text类型
	 * @param columnInfo
	 * @return
	 */
	public static boolean isSQLServerTextColumn(ColumnMetadata columnInfo)
    {
		if(columnInfo != null) {
			String typeName = columnInfo.getTypeName();
			if(typeName != null) {
				typeName = typeName.toLowerCase();
				// This follows the varchar test: "text" passes, and "ntext" fails because it
				// contains both words. A type code other than TEXT_SQL_TYPE_CODE fails whatever
				// the name is.
				return columnInfo.getTypeCode() == MetadataUtil.TEXT_SQL_TYPE_CODE 
						&& typeName.indexOf(MetadataUtil.SQLSERVER_NTEXT_SQL_TYPE_NAME) == -1
						&& typeName.indexOf(MetadataUtil.SQLSERVER_TEXT_SQL_TYPE_NAME) != -1;				
			}
		}
        return false;
    }

	/**
	 * 指定列在指定表内有无主键或索引
	 * @param table
	 * @param column
	 * @return
	 */
	public static boolean columnHasKeyOrIndexInTable(Table table,Column column)
    {
		// Only a column that this table holds is considered. A null table, a null column, a null
		// column name or a column from another table gives false.
		if(table != null && column != null && column.getName() != null && table.getColumn(column) != null) {
			// The checks run in order and stop at the first hit: the unique flag, then the primary
			// key, then the foreign keys, then the indexes.
			if(column.isUnique()) {//唯一列
				return true;
			}
			PrimaryKey primaryKey = table.getPrimaryKey();//主键
			// A primary key without a name is ignored, and so are unnamed foreign keys and indexes
			// below, even if they cover the column.
			if(primaryKey != null && primaryKey.getName() != null && primaryKey.containsColumn(column)) {
				if(logger.isDebugEnabled()){logger.debug("列:"+column.getName()+"是表主键，表名："+table.getName());}
				return true;
			}
			Iterator fkItr = table.getForeignKeyIterator();//hibernate mapping加载的外键信息
			while(fkItr.hasNext()) {
				ForeignKey fk = (ForeignKey)fkItr.next();
				if(fk.getName() != null && fk.containsColumn(column)) {
					if(logger.isDebugEnabled()){logger.debug("列:"+column.getName()+"是表外键，表名："+table.getName()+" 外键名:"+fk.getName());}
					return true;
				}
			}
			Iterator indexItr = table.getIndexIterator();//hibernate mapping加载的索引信息
			while(indexItr.hasNext()) {
				Index index = (Index)indexItr.next();
				if(index.getName() != null && index.containsColumn(column)) {
					if(logger.isDebugEnabled()){logger.debug("列:"+column.getName()+"是表外键，表名："+table.getName()+" 索引名:"+index.getName());}
					return true;
				}
			}
		}
        return false;
    }
}
