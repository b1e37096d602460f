/*
 * Static helpers for a database schema checker that compares Hibernate mapping objects (Table,
 * Column, Index, ForeignKey) with ColumnMetadata read from the database. Index names are derived
 * from mapped objects, and column lists of either kind are compared or joined through one
 * name-extraction routine that accepts only those two types. Findings are wrapped in CheckResult
 * objects and handed to the ICheckerContext, either with an SQL repair parameter or with a
 * suggestion whose repair strategy is NullResultRepairStrategy.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker;

import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.core.NullResultRepairStrategy;
import com.selnotix.kmss.sys.admin.dbchecker.core.ResultRepair;
import com.selnotix.kmss.sys.admin.dbchecker.core.Suggest;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Iterator;
import java.util.List;

import org.hibernate.mapping.Column;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.Index;
import org.hibernate.mapping.Table;

public class CheckerHelper {
	/**
	 * 指定表的普通索引名
	 * <p>
	 * 所有字段组成索引名
	 * @param table
	 * @param index
	 * @return
	 */
	public static String generateIndexName(Table table, Index index) {
		// The name is the literal prefix "IDX" followed by whatever Table.uniqueColumnString
		// returns for the index's column iterator.
		return new StringBuilder("IDX").append(table.uniqueColumnString(index.getColumnIterator())).toString();
	}

	/**
	 * 指定表的外键索引名
	 * <p>
	 * 由前缀I加外键名组成索引名
	 * @param foreignKey
	 * @return
	 */
	public static String generateFkIndexName(ForeignKey foreignKey) {
		// StringBuilder.append writes "null" for a null String, so a foreign key without a name
		// yields "Inull".
		return new StringBuilder("I").append(foreignKey.getName()).toString();
	}

	/**
	 * 将Column或ColumnMetadata列表中所有字段名连接起来，用于判断是否匹配
	 * 
	 * @param cols
	 * @return
	 */
	public static String join(List<?> cols) {
		// Names are lower-cased and separated by a comma and a space, so columns "ID" and "Name"
		// give "id, name"; the buffer capacity is only a sizing hint.
		int length = cols.size();
		if (length == 0) {
			return "";
		}

		String column = getColumnName(cols.get(0));
		StringBuffer buf = new StringBuffer(length * column.length()).append(column.toLowerCase());
		for (int i = 1; i < length; i++) {
			String c = getColumnName(cols.get(i));
			buf.append(", ").append(c.toLowerCase());
		}

		return buf.toString();
	}

	public static Column[] getColumn(Table table, ColumnMetadata[] cols) {
		Column rtn[] = new Column[cols.length];

		// Each table column is tested against every requested name, case-insensitively, so rtn
		// stays aligned with the order of cols; if two table columns differ only in case, the
		// later one in iteration wins.
		Iterator<?> iter = table.getColumnIterator();
		while (iter.hasNext()) {
			Column column = (Column) iter.next();
			for (int i = 0; i < cols.length; i++) {
				if (cols[i].getName().equalsIgnoreCase(column.getName())) {
					rtn[i] = column;
				}
			}
		}

		// A single unmatched metadata column makes the whole lookup return null; an empty cols
		// array returns an empty array.
		for (Column col : rtn) {
			if (col == null) {
				return null;
			}
		}
		return rtn;
	}

	/**
	 * Order matters: [A, B] matches [a, b] but not [B, A]. Since flag only becomes true after one
	 * matching pair, two empty lists return false.
	 */
	public static boolean isSameColumn(List<?> cols0, List<?> cols1) {
		boolean flag = false;
		if (cols0.size() == cols1.size()) {
			for (int i = 0; i < cols0.size(); i++) {
				String column0 = getColumnName(cols0.get(i));
				String column1 = getColumnName(cols1.get(i));
				if (!column0.equalsIgnoreCase(column1)) {
					return false;
				} else if (!flag) {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * 不带排序处理的字段集合对比
	 * @param cols0
	 * @param cols1
	 * @return
	 */
	public static boolean isSameColumnWithoutOrder(List<?> cols0, List<?> cols1) {
		// Each name in cols0 is searched for anywhere in cols1, ignoring case, after checking that
		// the sizes are equal. Two empty lists return true here, unlike isSameColumn.
		int size0 = cols0.size();
		
		if (size0 == cols1.size()) {
			for (int i = 0; i < size0; i++) {
				String column0 = getColumnName(cols0.get(i));
				boolean foundColumnFlag = false;
				for (int j = 0; j < size0; j++) {
					String column1 = getColumnName(cols1.get(j));
					if (column0.equalsIgnoreCase(column1)) {
						foundColumnFlag = true;
						break;
					}
				}
				if (!foundColumnFlag) {
					return false;
				}
			}
			return true;
		}
		
		return false;
	}

	/**
	 * Any other element type, including null, throws UnsupportedOperationException, which
	 * propagates out of join and both comparison methods.
	 */
	private static String getColumnName(Object obj) {
		if (obj instanceof Column) {
			return ((Column) obj).getName();
		} else if (obj instanceof ColumnMetadata) {
			return ((ColumnMetadata) obj).getName();
		} else {
			throw new UnsupportedOperationException("非法字段类型：" + obj);
		}
	}
	
	/**
	 * 判断数据库表中字段nullable属性的表示是否为空约束
	 * @param nullable
	 * @return true 可空；false 非空；
	 */
	public static boolean getNullAbleBoolean(String nullable) {
		// Only "YES" or "NO" are accepted, ignoring case and surrounding whitespace; null or any
		// other text throws.
		if (nullable != null) {
			String trimmed = nullable.trim();
			if ("YES".equalsIgnoreCase(trimmed)) {
				return true;
			}
			
			if ("NO".equalsIgnoreCase(trimmed)) {
				return false;
			}
		}
		
		throw new UnsupportedOperationException("不能识别数据库非空约束 [" + nullable + "]");
	}
	
	/**
	 * 获取更友好的空约束标签名
	 * @param nullable
	 * @return
	 */
	public static String getNullAbleLabel(boolean nullable) {
		// The label comes from the sys-admin resource bundle, so the text follows that bundle's
		// localization.
		if (nullable) {
			return ResourceUtil.getString("sys-admin:sysAdminDbchecker.nullable.true");
		} else {
			return ResourceUtil.getString("sys-admin:sysAdminDbchecker.nullable.false");
		}
	}
	
	/**
	 * add checker result which executable in repair program 
	 * @param fdModelName
	 * @param tableName
	 * @param sql
	 */
	public static void addCheckRepairableResult(ICheckerContext schemaContext, LevelType levelType, String fdModelName,
			String tableName, String fdResult, String sql) {
		// The caller must supply a non-null context. A repair holding the statement under the
		// "sql" parameter is attached only when sql is non-null; otherwise the result has no
		// repair.
		CheckResult checkResultCreate = new CheckResult();
		checkResultCreate.setFdModuleName(fdModelName);
		checkResultCreate.setFdLevelType(levelType);
		checkResultCreate.setFdTable(tableName);
		checkResultCreate.setFdResult(fdResult);
		if (sql != null) {
			ResultRepair resultRepair = new ResultRepair();
			resultRepair.setParameter("sql", sql);
			checkResultCreate.setResultRepair(resultRepair);
		}
		schemaContext.addCheckResult(checkResultCreate);
	}

	/**
	 * add checker result which executable in repair program 
	 * @param fdModelName
	 * @param tableName
	 * @param sqls
	 */
	public static void addCheckRepairableResults(ICheckerContext schemaContext, LevelType levelType, String fdModelName,
			String tableName, String fdResult, List<String> sqls) {
		// Each statement becomes its own CheckResult with identical module, level, table and
		// message, so one finding can produce several results.
		if (sqls == null || sqls.isEmpty()) {
			return;
		}
		for (int i = 0; i < sqls.size(); i++) {
			addCheckRepairableResult(schemaContext, levelType, fdModelName, tableName, fdResult, sqls.get(i));
		}
	}
	
	public static void addCheckSuggestableResult(ICheckerContext schemaContext, LevelType levelType, String fdModelName,
			String tableName, String fdResult, String fdName, String fdContent) {
		CheckResult checkResultCreate = new CheckResult();
		checkResultCreate.setFdModuleName(fdModelName);
		checkResultCreate.setFdLevelType(levelType);
		checkResultCreate.setFdTable(tableName);
		checkResultCreate.setFdResult(fdResult);
		// Unlike the SQL variant, a ResultRepair is always attached and always uses
		// NullResultRepairStrategy. The Suggest is set only when fdContent is non-null.
		ResultRepair resultRepair = new ResultRepair();
		if (fdContent != null) {
			resultRepair.setFdSuggest(new Suggest(fdName, fdContent));
		}
		resultRepair.setFdResultRepairStrategy(NullResultRepairStrategy.class);
		checkResultCreate.setResultRepair(resultRepair);
		schemaContext.addCheckResult(checkResultCreate);
	}
	
	public static void addCheckSuggestableResults(ICheckerContext schemaContext, LevelType levelType, String fdModelName,
			String tableName, String fdResult, String fdName, List<String> fdContents) {
		// Each content string produces a separate suggestion result; a null or empty list adds
		// nothing.
		if (fdContents == null || fdContents.isEmpty()) {
			return;
		}
		for (int i = 0; i < fdContents.size(); i++) {
			addCheckSuggestableResult(schemaContext, levelType, fdModelName, tableName, fdResult, fdName, fdContents.get(i));
		}
	}
}
