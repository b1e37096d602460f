/*
 * Builds a list of value/name options by running the tag's SQL on the named database connection.
 * acquireResult runs the query inside a DSTemplate callback and maps each row with
 * buildDataSourceList. Which columns become value and name depends on whether idField and
 * nameField are set. getSourceKey combines the same four attributes into a key, and release clears
 * them.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.component.dbop.ds.DSTemplate;
import com.selnotix.kmss.component.dbop.ds.DataSet;
import com.selnotix.kmss.component.dbop.ds.IDsAction;
import com.selnotix.kmss.util.StringUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.jsp.JspException;

/**     
 * SQL格式的数据源类
 */
public class SQLDataSourceTag extends AbstractDataSourceTag {

	protected String sql = null;

	protected String dbConnect = null;

	protected String idField = null;

	protected String nameField = null;

	protected final List<DataSourceType> acquireResult() throws JspException {
		try {
			// The callback receives a DataSet, prepares and runs the SQL, and returns the rows as
			// an array. The array is then wrapped by Arrays.asList, giving a fixed-size list.
			Object rtn = DSTemplate.execute(dbConnect, new IDsAction() {

				public Object doAction(DataSet ds) throws Exception {
					ds.prepareStatement(sql);
					List<DataSourceType> list = buildDataSourceList(ds
							.executeQuery());
					return list.toArray(new DataSourceType[list.size()]);
				}
			});
			DataSourceType[] rtnArray = (DataSourceType[]) rtn;
			return Arrays.asList(rtnArray);
		} catch (Exception e) {
			// Any failure, whether in the connection, the SQL or a column lookup, is rethrown
			// wrapped in a JspException.
			throw new JspException(e);
		}

	}

	/**
	 * Each attribute goes through getSafeKey behind its own label. Two tags with the same sql,
	 * dbConnect, idField and nameField therefore produce the same key, starting "SQL:sql:".
	 */
	protected String getSourceKey() {
		StringBuffer buff = new StringBuffer("SQL:");
		buff.append("sql:").append(getSafeKey(sql));
		buff.append("dbConnect:").append(getSafeKey(dbConnect));
		buff.append("idField:").append(getSafeKey(idField));
		buff.append("nameField:").append(getSafeKey(nameField));
		return buff.toString();
	}

	/**
	 * 将结果集转换成数据类型集合
	 * 
	 * @throws Exception
	 */
	protected List<DataSourceType> buildDataSourceList(ResultSet resultSet)
			throws Exception {
		// Picks the mapper. With neither field set, it uses column positions. With exactly one
		// set, that column fills both value and name. With both set, each column is read by its
		// label.
		if (StringUtil.isNull(idField)) {
			if (StringUtil.isNull(nameField)) {
				return getNoIdAndNoNameSQL(resultSet);
			} else {
				return getOnlyIdorNameSQL(resultSet, nameField);
			}
		} else {
			if (StringUtil.isNull(nameField)) {
				return getOnlyIdorNameSQL(resultSet, idField);
			} else {
				return getCommonSQL(resultSet);
			}
		}
	}

	/**
	 * 没有id字段也没有name字段的SQL执行结果，查询结果字段前两个作为id字段、name字段
	 * 
	 * @throws Exception
	 */
	private List<DataSourceType> getNoIdAndNoNameSQL(ResultSet resultSet)
			throws Exception {
		List<DataSourceType> result = new ArrayList<DataSourceType>();
		ResultSetMetaData rsmd = resultSet.getMetaData();
		int columnCount = rsmd.getColumnCount();
		// With one column, value and name both come from column 1. With three columns, they come
		// from columns 1 and 2, and column 3 is ignored.
		int idColumnCount = 1;
		int nameColumnCount = columnCount > 1 ? 2 : 1;
		while (resultSet.next()) {
			Object idValue = resultSet.getObject(idColumnCount);
			Object nameValue = resultSet.getObject(nameColumnCount);
			result.add(getDataSourceType(idValue, nameValue));
		}
		return result;
	}

	/**
	 * 只有名字字段或者id字段的SQL执行结果
	 * 
	 * @throws Exception
	 */
	private List<DataSourceType> getOnlyIdorNameSQL(ResultSet resultSet,
			String fieldName) throws Exception {
		List<DataSourceType> result = new ArrayList<DataSourceType>();
		while (resultSet.next()) {
			// The column is read by label, so a label missing from the result set throws an
			// exception.
			Object value = resultSet.getObject(fieldName);
			result.add(getDataSourceType(value, value));
		}
		return result;
	}

	/**
	 * 有id字段和有name字段的情况
	 * 
	 * @param resultSet
	 *            SQL查询结果
	 * @throws Exception
	 */
	private List<DataSourceType> getCommonSQL(ResultSet resultSet)
			throws Exception {
		List<DataSourceType> result = new ArrayList<DataSourceType>();
		while (resultSet.next()) {
			Object idValue = resultSet.getObject(idField);
			Object nameValue = resultSet.getObject(nameField);
			result.add(getDataSourceType(idValue, nameValue));
		}
		return result;
	}

	private DataSourceType getDataSourceType(Object idValue, Object nameValue) {
		DataSourceType dsType = new DataSourceType();
		dsType.setValue(nullSafeToString(idValue));
		dsType.setName(nullSafeToString(nameValue));
		return dsType;
	}

	private String nullSafeToString(Object obj) {
		// A database NULL becomes "", so DataSourceType never receives null from a column.
		if (obj == null) {
			return "";
		} else
			return obj.toString();
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setDbConnect(String dbConnect) {
		this.dbConnect = dbConnect;
	}

	public void setIdField(String idField) {
		this.idField = idField;
	}

	public void setNameField(String nameField) {
		this.nameField = nameField;
	}

	public void release() {
		super.release();
		sql = null;
		dbConnect = null;
		idField = null;
		nameField = null;
	}
}
