/*
 * Runs a paged query described by a JSON request and returns one Page of row maps. The request
 * names a data source ("ds") and gives SQL with :name parameters, an optional dialect and typed
 * inputParams, and the work runs in a DSAction passed to DSTemplate. With no dialect, the SQL is
 * prepared here as a scrollable statement and paged in memory. With a dialect, a count query and a
 * paged query run through the DataSet's own binding.
 */
package com.selnotix.kmss.tic.core.cacheindb.datalist.service;

import com.selnotix.kmss.component.dbop.ds.DSAction;
import com.selnotix.kmss.component.dbop.ds.DSTemplate;
import com.selnotix.kmss.component.dbop.ds.DataSet;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.springframework.util.Assert;

public class PageListSQLServiceImp extends AbstractPageListSQLService implements IPageListSQLService {
	private static final Log logger = LogFactory.getLog(PageListSQLServiceImp.class);

	public Page getDataListBySQL(String sqlContent, final int rowsize, final int pageNo) throws Exception {
		// Tabs and line breaks are removed before parsing, so the request may span lines, and the
		// parsed object reaches the action through the param map.
		JSONObject json = (JSONObject) JSONValue.parse(sqlContent.replaceAll("\t|\r|\n", ""));
		Map<String, Object> paramMap = new HashMap<String, Object>();

		paramMap.put("json", json);

		Object results = DSTemplate.execute((String) json.get("ds"), new DSAction<Map<String, Object>>(paramMap) {
			@Override
			public Object doAction(DataSet ds, Map<String, Object> param) throws Exception {
				JSONObject json = (JSONObject) param.get("json");

				String sql = (String) json.get("sql");
				if (PageListSQLServiceImp.logger.isDebugEnabled()) {
					PageListSQLServiceImp.logger.debug(new StringBuilder("sql::").append(sql).toString());
				}
				String dialect = (String) json.get("dialect");

				// When StringUtil.isNull holds for both ds and dialect, the dialect is taken from
				// the configured hibernate.dialect; the oracle check runs last, so it wins if the
				// name contains both words.
				if ((StringUtil.isNull((String) json.get("ds"))) && (StringUtil.isNull(dialect))) {
					String d = ResourceUtil.getKmssConfigString("hibernate.dialect").toLowerCase();

					if (d.indexOf("mysql") != -1)
						dialect = "mysql";
					if (d.indexOf("oracle") != -1) {
						dialect = "oracle";
					}
				}
				Page page = Page.getEmptyPage();
				if (StringUtil.isNull(dialect)) {
					// The SQL is scanned once to build the statement and once more to bind its
					// values, and the statement is closed only after the page has been read from
					// its result set.
					PreparedStatement prepstmt = PageListSQLServiceImp.this.getPreparedStatement(ds, sql);
					ResultSet resultSet = PageListSQLServiceImp.this.getResultSetByParams(json, ds, prepstmt);
					page = PageListSQLServiceImp.this.loadResultSetValues(resultSet, rowsize, pageNo);

					if (prepstmt != null) {
						prepstmt.close();
					}

				} else {
					// The total is the first column of the count query's first row, or 0 when that
					// query returns no row, and the paged query then fetches only this page's
					// rows.
					StringBuffer sbSql = PageListSQLServiceImp.this.appendCountSql(sql);
					if (PageListSQLServiceImp.logger.isDebugEnabled()) {
						PageListSQLServiceImp.logger.debug(new StringBuilder("count sql::").append(sbSql.toString()).toString());
					}
					ResultSet rs = PageListSQLServiceImp.this.getResultSetByParams(json, ds, sbSql.toString());
					int count = 0;
					if (rs.next()) {
						count = rs.getInt(1);
					}
					sbSql = PageListSQLServiceImp.this.appendPageSql(dialect, sql, rowsize, pageNo);
					if (PageListSQLServiceImp.logger.isDebugEnabled()) {
						PageListSQLServiceImp.logger.debug(new StringBuilder("page sql::").append(sbSql.toString()).toString());
					}
					rs = PageListSQLServiceImp.this.getResultSetByParams(json, ds, sbSql.toString());
					page = PageListSQLServiceImp.this.loadDialectlResultSetValues(rs, rowsize, pageNo, count);
				}

				return page;
			}
		});
		return (Page) results;
	}

	/**
	 * Binding is left to DataSet.setParametersInPreparation, which gets the raw SQL with its named
	 * parameters together with the converted values.
	 */
	private ResultSet getResultSetByParams(JSONObject json, DataSet ds, String sql) throws Exception {
		JSONArray inputParams = (JSONArray) json.get("inputParams");

		ds.setParametersInPreparation(sql, prepareParamsValue(inputParams));

		return ds.executeQuery();
	}

	/**
	 * Binds values into a statement built earlier from the same JSON sql, so the parameter names
	 * come out in the order they were replaced.
	 */
	private ResultSet getResultSetByParams(JSONObject json, DataSet ds, PreparedStatement prepstmt) throws Exception {
		String sql = (String) json.get("sql");
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("sql::").append(sql).toString());
		}
		JSONArray inputParams = (JSONArray) json.get("inputParams");

		setParametersInPreparation(ds, prepstmt, sql, prepareParamsValue(inputParams));

		return prepstmt.executeQuery();
	}

	private PreparedStatement getPreparedStatement(DataSet ds, String sql) throws SQLException {
		Assert.notNull(sql);
		StringBuffer sqlBuff = new StringBuffer();
		List paramList = new ArrayList();

		Matcher matcher = DataSet.NAMED_PARAMETER.matcher(sql);
		// Only matches that start with a single colon are recorded and replaced by ?, so a match
		// such as :id becomes ?; the other matches, including those starting with ::, stay in the
		// text.
		while (matcher.find()) {
			if (matcher.group(0).charAt(0) != ':' || matcher.group(0).startsWith("::"))
				continue;
			paramList.add(matcher.group(0).substring(1));
			matcher.appendReplacement(sqlBuff, "?");
		}
		matcher.appendTail(sqlBuff);
		// The two int arguments set the result-set type and concurrency, and the type must allow
		// scrolling for loadResultSetValues to call last and absolute.
		PreparedStatement prepstmt = ds.getConnection().prepareStatement(sqlBuff.toString(), 1004, 1007);

		return prepstmt;
	}

	private void setParametersInPreparation(DataSet ds, PreparedStatement prepstmt, String sql, Map<String, Object> params)
			throws SQLException {
		Assert.notNull(sql);
		StringBuffer sqlBuff = new StringBuffer();
		List paramList = new ArrayList();

		Matcher matcher = DataSet.NAMED_PARAMETER.matcher(sql);
		while (matcher.find()) {
			if (matcher.group(0).charAt(0) != ':' || matcher.group(0).startsWith("::"))
				continue;
			paramList.add(matcher.group(0).substring(1));
			matcher.appendReplacement(sqlBuff, "?");
		}
		matcher.appendTail(sqlBuff);
		// The i-th name found binds to position i+1 with the setter for its Java type, and other
		// types are bound as toString text; a name missing from params binds null through
		// setString.
		int length = paramList.size();
		for (int i = 0; i < length; i++) {
			Object value = params.get(paramList.get(i));
			if ((value instanceof String))
				prepstmt.setString(i + 1, (String) value);
			else if ((value instanceof Float))
				prepstmt.setFloat(i + 1, ((Float) value).floatValue());
			else if ((value instanceof Double))
				prepstmt.setDouble(i + 1, ((Double) value).doubleValue());
			else if ((value instanceof Integer))
				prepstmt.setInt(i + 1, ((Integer) value).intValue());
			else if ((value instanceof Long))
				prepstmt.setLong(i + 1, ((Long) value).longValue());
			else if ((value instanceof java.sql.Date))
				prepstmt.setDate(i + 1, (java.sql.Date) value);
			else if ((value instanceof Timestamp))
				prepstmt.setTimestamp(i + 1, (Timestamp) value);
			else
				prepstmt.setString(i + 1, value == null ? null : value.toString());
		}
	}

	private Map<String, Object> prepareParamsValue(JSONArray parameters) throws Exception {
		Map rtnResult = new HashMap();

		if (parameters != null) {
			int length = parameters.size();
			for (int i = 0; i < length; i++) {
				// Each entry supplies type, name and value; type matches case-insensitively, an
				// unknown type keeps the string, and a later duplicate name overwrites an earlier
				// one. For example, type Integer, name age and value 30 map age to Integer 30,
				// while text that is not a number throws NumberFormatException.
				JSONObject inputParam = (JSONObject) parameters.get(i);
				String type = (String) inputParam.get("type");
				String name = (String) inputParam.get("name");
				String pvalue = (String) inputParam.get("value");

				Object value = pvalue;

				if ("DateTime".equalsIgnoreCase(type)) {
					// DateTime values must follow yyyy-MM-dd HH:mm:ss and Date values yyyy-MM-dd.
					value = new Timestamp(DateUtil.convertStringToDate(pvalue, "yyyy-MM-dd HH:mm:ss")
							.getTime());
				} else if ("Date".equalsIgnoreCase(type))
					value = new java.sql.Date(DateUtil.convertStringToDate(pvalue, "yyyy-MM-dd").getTime());
				else if ("Integer".equalsIgnoreCase(type))
					value = new Integer(pvalue);
				else if ("Long".equalsIgnoreCase(type)) {
					value = new Long(pvalue);
				} else if ("Float".equalsIgnoreCase(type)) {
					value = new Float(pvalue);
				} else if ("Double".equalsIgnoreCase(type)) {
					value = new Double(pvalue);
				}
				rtnResult.put(name, value);
			}
			return rtnResult;
		}
		return rtnResult;
	}
}
