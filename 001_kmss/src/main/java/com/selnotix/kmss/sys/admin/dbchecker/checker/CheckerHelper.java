/*
 * Builds names and comparisons for the database checker, and records what it finds. Index names
 * get a suffix made from hex hash codes of the table name and its column names. Column lists,
 * given as Hibernate Column or ColumnMetadata objects, are compared by name, ignoring case.
 * Findings become CheckResult objects added to the ICheckerContext, carrying either a repair SQL
 * statement or a suggestion that is not repaired automatically.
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

	// 根据表名和字段生成index或foreignKey名称的唯一后缀
	public static String uniqueColumnString(Table table, Iterator iterator,
			String referencedEntityName) {
		// Hash codes are summed, so any column order gives the same suffix, and overflow just
		// wraps; e.g. a table-name hash of 255 and a column sum of 16 give "ff" + "10",
		// upper-cased to "FF10".
		int result = 0;
		if (referencedEntityName != null) {
			result += referencedEntityName.hashCode();
		}
		while (iterator.hasNext()) {
			result += iterator.next().hashCode();
		}
		// The two hex parts have no separator and each is 1 to 8 characters long.
		return (Integer.toHexString(table.getName().hashCode()) + Integer
				.toHexString(result)).toUpperCase();
	}

	// 生成index的名称
	public static String generateIndexName(Table table, Index index) {
		return "IDX"
				+ CheckerHelper.uniqueColumnString(table,
						index.getColumnIterator(), null);
	}

	// 根据foreignKey生成index的名称
	public static String generateFkIndexName(ForeignKey foreignKey) {
		return "I" + foreignKey.getName();
	}

	public static String join(List<?> cols) {
		int len = cols.size();
		if (len == 0) {
			return "";
		}
		String col = getColumnName(cols.get(0));
		// The capacity is only a first guess based on the first name's length; the buffer grows if
		// needed.
		StringBuffer sb = new StringBuffer(len * col.length())
				.append(col.toLowerCase());
		for (int i = 1; i < len; i++) {
			col = getColumnName(cols.get(i));
			sb.append(", ").append(col.toLowerCase());
		}
		return sb.toString();
	}

	public static Column[] getColumn(Table table, ColumnMetadata[] cols) {
		Column[] result = new Column[cols.length];
		// Each table column is checked against every requested name, so result[i] keeps the order
		// of cols; if two table columns match one name, the later one wins.
		for (Iterator<?> itr = table.getColumnIterator(); itr.hasNext();) {
			Column column = (Column) itr.next();
			for (int i = 0; i < cols.length; i++) {
				if (cols[i].getName().equalsIgnoreCase(column.getName())) {
					result[i] = column;
				}
			}
		}
		// If any requested name has no table column, the whole lookup gives null rather than a
		// partial array; an empty cols gives an empty array.
		for (Column col : result) {
			if (col == null) {
				return null;
			}
		}
		return result;
	}

	public static boolean isSameColumn(List<?> list1, List<?> list2) {
		// The check is order-sensitive, and flag only turns true after a match, so two empty lists
		// return false.
		boolean flag = false;
		if (list1.size() == list2.size()) {
			for (int i = 0; i < list1.size(); i++) {
				String col1 = getColumnName(list1.get(i));
				String col2 = getColumnName(list2.get(i));
				if (col1.equalsIgnoreCase(col2)) {
					if (!flag) {
						flag = true;
					}
				} else {
					flag = false;
					break;
				}
			}
		}
		return flag;
	}

	public static boolean isSameColumnWithoutOrder(List<?> list1, List<?> list2) {
		int len1 = list1.size();
		int len2 = list2.size();
		// Each name in list1 only needs to appear somewhere in list2; two empty lists return true,
		// unlike isSameColumn.
		if (len1 == len2) {
			for (int i = 0; i < len1; i++) {
				String oc = getColumnName(list1.get(i)); // outer column
				boolean hasSame = false;
				for (int j = 0; j < len2; j++) {
					String ic = getColumnName(list2.get(j)); // inner column
					if (oc.equalsIgnoreCase(ic)) {
						hasSame = true;
						break;
					}
				}
				if (!hasSame) { // 一次没有找到，集合不等
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private static String getColumnName(Object obj) {
		if (obj instanceof Column) {
			return ((Column) obj).getName();
		}
		if (obj instanceof ColumnMetadata) {
			return ((ColumnMetadata) obj).getName();
		}
		// Any other type, null included, ends the comparison with this exception.
		throw new UnsupportedOperationException("非法字段类型：" + obj);
	}

	public static boolean getNullAbleBoolean(String value) {
		// Only "YES" or "NO", trimmed and in any case, is accepted; null or any other value
		// throws.
		if (value != null) {
			String trimmed = value.trim();
			if ("YES".equalsIgnoreCase(trimmed)) {
				return true;
			} else if ("NO".equalsIgnoreCase(trimmed)) {
				return false;
			}
		}
		throw new UnsupportedOperationException("不能识别数据库非空约束 ["
				+ value + "]");
	}

	public static String getNullAbleLabel(boolean nullAble) {
		if (nullAble) {
			return ResourceUtil
					.getString("sys-admin:sysAdminDbchecker.nullable.true");
		} else {
			return ResourceUtil
					.getString("sys-admin:sysAdminDbchecker.nullable.false");
		}
	}

	public static void addCheckRepairableResult(ICheckerContext context,
                                                LevelType levelType, String module, String table, String msg,
                                                String sql) {
		CheckResult result = new CheckResult();
		result.setFdModuleName(module);
		result.setFdLevelType(levelType);
		result.setFdTable(table);
		result.setFdResult(msg);
		// With a null sql the result is still added, but it has no repair attached.
		if (sql != null) {
			ResultRepair repair = new ResultRepair();
			repair.setParameter("sql", sql);
			result.setResultRepair(repair);
		}
		context.addCheckResult(result);
	}

	public static void addCheckRepairableResults(ICheckerContext context,
                                                 LevelType levelType, String module, String table, String msg,
                                                 List<String> sqls) {
		// A null or empty list adds nothing; otherwise each SQL becomes its own result, all with
		// the same message.
		if (sqls == null || sqls.isEmpty()) {
			return;
		}
		for (int i = 0; i < sqls.size(); i++) {
			addCheckRepairableResult(context, levelType, module, table, msg,
					sqls.get(i));
		}
	}

	public static void addCheckSuggestableResult(ICheckerContext context,
			LevelType levelType, String module, String table, String msg,
			String common, String suggestContent) {
		CheckResult result = new CheckResult();
		result.setFdModuleName(module);
		result.setFdLevelType(levelType);
		result.setFdTable(table);
		result.setFdResult(msg);
		// A ResultRepair is always attached, even without suggestion text, so the null strategy
		// marks the result as not repaired automatically.
		ResultRepair resultRepair = new ResultRepair();
		if (suggestContent != null) {
			resultRepair.setFdSuggest(new Suggest(common, suggestContent));
		}
		resultRepair.setFdResultRepairStrategy(NullResultRepairStrategy.class);// 不自动修复
		result.setResultRepair(resultRepair);
		context.addCheckResult(result);
	}

	public static void addCheckSuggestableResults(ICheckerContext context,
                                                  LevelType levelType, String module, String table, String msg,
                                                  String common, List<String> suggestContents) {
		if (suggestContents == null || suggestContents.isEmpty()) {
			return;
		}
		// Each suggestion text becomes a separate result that shares the same message and common
		// text.
		for (int i = 0; i < suggestContents.size(); i++) {
			addCheckSuggestableResult(context, levelType, module, table, msg,
					common, suggestContents.get(i));
		}
	}
}
