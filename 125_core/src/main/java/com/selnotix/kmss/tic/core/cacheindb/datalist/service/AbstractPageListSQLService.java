/*
 * Shared helpers for SQL paging services. They turn a JDBC result set into a Page of row maps and
 * build count and dialect-specific paging SQL around any query. loadResultSetValues pages in
 * memory over a full scrollable result set. loadDialectlResultSetValues takes rows already limited
 * by appendPageSql and a total from appendCountSql.
 */
package com.selnotix.kmss.tic.core.cacheindb.datalist.service;

import com.selnotix.kmss.util.DateUtil;
import com.sunbor.web.tag.Page;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractPageListSQLService implements IPageListSQLService {

	/**
	 * Needs a result set that allows last, beforeFirst and absolute. It counts rows by jumping to
	 * the last one, and a pageNo of 0 is treated as 1.
	 */
	Page loadResultSetValues(ResultSet rs, int rowSize, int pageNo) throws SQLException {
		rs.last();
		int count = rs.getRow();
		if (count == 0)
			return Page.getEmptyPage();
		if (pageNo == 0)
			pageNo = 1;
		Page page = new Page();
		page.setRowsize(rowSize);
		page.setPageno(pageNo);
		page.setTotalrows(count);
		page.excecute();
		int i = (pageNo - 1) * rowSize;
		rs.beforeFirst();
		// absolute lands on the last row of the previous page, so the next call to next reaches
		// the page's first row; rowSize 10 and pageNo 3 give absolute(20), and reading starts at
		// row 21.
		if (pageNo > 1)
			rs.absolute((pageNo - 1) * rowSize);
		List results = new ArrayList();
		int n = 0;
		while (rs.next() && n != rowSize) {
			Map result = new HashMap();
			ResultSetMetaData metaData = rs.getMetaData();
			int num = metaData.getColumnCount() + 1;

			for (int j = 1; j < num; j++) {
				// Keys are lowercased column names; null becomes an empty string, TIMESTAMP and
				// DATE columns are formatted as text, and other values use toString.
				String colName = metaData.getColumnName(j).toLowerCase();
				Object value = rs.getObject(j);
				if (value == null) {
					result.put(colName, "");
					continue;
				}
				int type = metaData.getColumnType(j);

				if (type == Types.TIMESTAMP)
					result.put(colName, DateUtil.convertDateToString(rs.getTimestamp(j), "yyyy-MM-dd HH:mm:ss"));
				else if (type == Types.DATE)
					result.put(colName, DateUtil.convertDateToString(rs.getDate(j), "yyyy-MM-dd"));
				else {
					result.put(colName, value.toString());
				}
			}
			n++;
			results.add(result);
		}
		rs.close();
		page.setList(results);
		return page;
	}

	/**
	 * The total comes from the caller, and rows are read from the start because the paging SQL has
	 * already skipped the earlier rows.
	 */
	Page loadDialectlResultSetValues(ResultSet rs, int rowSize, int pageNo, int count) throws SQLException {
		if (count == 0)
			return Page.getEmptyPage();
		if (pageNo == 0)
			pageNo = 1;
		Page page = new Page();
		page.setRowsize(rowSize);
		page.setPageno(pageNo);
		page.setTotalrows(count);
		page.excecute();
		List results = new ArrayList();
		int n = 0;
		while (rs.next() && n != rowSize) {
			Map result = new HashMap();
			ResultSetMetaData metaData = rs.getMetaData();
			int num = metaData.getColumnCount() + 1;

			for (int j = 1; j < num; j++) {
				String colName = metaData.getColumnName(j).toLowerCase();
				Object value = rs.getObject(j);
				if (value == null) {
					result.put(colName, "");
					continue;
				}
				int type = metaData.getColumnType(j);

				if (type == Types.TIMESTAMP)
					result.put(colName, DateUtil.convertDateToString(rs.getTimestamp(j), "yyyy-MM-dd HH:mm:ss"));
				else if (type == Types.DATE)
					result.put(colName, DateUtil.convertDateToString(rs.getDate(j), "yyyy-MM-dd"));
				else {
					result.put(colName, value.toString());
				}
			}
			n++;
			results.add(result);
		}
		rs.close();
		page.setList(results);
		return page;
	}

	StringBuffer appendPageSql(String dialect, String sb, int rowSize, int pageNo) {
		// Bounds are zero-based: rowSize 10 and pageNo 3 give begin 20 and end 30. Oracle keeps
		// rownum 21 to 30, MySQL gets " limit 20 , 30" appended, and any other dialect gets an
		// empty buffer.
		int begin = (pageNo - 1) * rowSize;
		int end = begin + rowSize;
		StringBuffer sql = new StringBuffer();
		if ("oracle".equalsIgnoreCase(dialect)) {
			sql.append(
					"select * from ( select row_.*, rownum rownum_ from ( ");

			sql.append(sb);
			sql.append(new StringBuilder(" ) row_ where rownum <= ").append(end).append(") where rownum_ > ").append(begin).toString());
		} else if ("mysql".equalsIgnoreCase(dialect)) {
			sql.append(sb);
			sql.append(new StringBuilder(" limit ").append(begin).append(" , ").append(end).toString());
		}
		return sql;
	}

	StringBuffer appendCountSql(String sb) {
		// Wraps the query as a derived table aliased c_t, so the count covers every row it
		// returns.
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from (");

		sql.append(sb);
		sql.append(") c_t");
		return sql;
	}
}
