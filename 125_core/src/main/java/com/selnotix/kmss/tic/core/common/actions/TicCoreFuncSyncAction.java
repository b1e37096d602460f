/*
 * Actions that turn the JSON tree of a function's output fields into a CREATE TABLE statement for
 * a chosen data source and then run that statement. genCreateTableSql walks the field tree with
 * getChildren along the path in hierFields and maps each leaf type with getColumnType according to
 * the database type. The resulting statement is put on the request for the createTable page.
 * createTable then reads a statement from the request, executes it on the data source and writes
 * the outcome as text.
 */
package com.selnotix.kmss.tic.core.common.actions;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.component.dbop.ds.DataSet;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;
import com.selnotix.kmss.tic.core.common.service.ITicCoreFuncBaseService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 连接器操作action
 * 
 */

public class TicCoreFuncSyncAction extends TicExtendAction {
	private ITicCoreFuncBaseService ticCoreFuncBaseService;

	@Override
	public ITicCoreFuncBaseService getServiceImp(HttpServletRequest request) {
		if (ticCoreFuncBaseService == null) {
			ticCoreFuncBaseService = (ITicCoreFuncBaseService) getBean("ticCoreFuncBaseService");
		}
		return ticCoreFuncBaseService;
	}

	/**
	 * 遍历json串中的分支
	 */
	private JSONArray getChildren(JSONArray array, String fieldName) {
		// Returns the children array of the first entry whose name equals fieldName, or null when
		// no entry matches. Every entry must have a name.
		String name;
		JSONObject jo;
		Iterator<Object> iterator = array.iterator();
		while (iterator.hasNext()) {
			jo = (JSONObject) iterator.next();
			name = jo.getString("name");
			if (name.equals(fieldName)) {
				return jo.getJSONArray("children");
			}
		}
		return null;
	}

	/**
	 * 生成建表SQL
	 */
	public ActionForward genCreateTableSql(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception
			{
		TimeCounter.logCurrentTime("Action-createTable", true, getClass());
		KmssMessages messages = new KmssMessages();

		String dbId = request.getParameter("dbId");// 数据库连接id
		String fdFuncId = request.getParameter("fdFuncId");// 方法基础数据fdId
		String hierFields = request.getParameter("hierFields");// 层级结构
		try {
			if (StringUtil.isNull(hierFields)) {
				throw new Exception("hierFields为空");
			}
			// 得到数据源信息
			CompDbcp compDbcp = (CompDbcp) getServiceImp(request)
					.findByPrimaryKey(
							dbId, CompDbcp.class, true);

			// 得到方法基础数据
			TicCoreFuncBase ticCoreFuncBase = getServiceImp(
					request)
					.findFunc(
							fdFuncId);
			// 得到返回参数
			String fdParaOut = ticCoreFuncBase.getFdParaOut();
			// 根节点的子节点
			JSONArray array = JSONArray.parseArray(fdParaOut);
			// 层级
			String[] fields = hierFields.split(",");
			// The path is applied from its last name to its first, so for hierFields "b,a" the
			// root's entry a is entered first and then its child b.
			for (int i = fields.length - 1; i >= 0; i--) {
				array = getChildren(array, fields[i]);
			}

			String sql = "create table 表名 (";

			String name, type;
			JSONObject jo;
			for (Object object : array) {
				jo = (JSONObject) object;
				name = jo.getString("name");
				type = jo.getString("type");
				// A field whose type contains "array" or equals "object" is a nested structure and
				// gets no column.
				if (!type.contains("array") && !type.equals("object")) {
					sql = sql + " " + name + " " + getColumnType(compDbcp, type)
							+ ",";
				}
			}
			// Drops the trailing comma and closes the list; for example, fields a of type string
			// and b of type int on Oracle give "create table 表名 ( a varchar2(4000), b number )".
			sql = sql.substring(0, sql.length() - 1) + " )";
			request.setAttribute("sql", sql);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-createTable", false, getClass());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(
							0)
					.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("createTable", mapping, form, request,
				response);
	}

	/**
	 * 根据数据库类型将json类型映射为列类型
	 */
	private String getColumnType(CompDbcp compDbcp, String jsonType) throws Exception {
		String dataBaseType = compDbcp.getFdType();

		// Each known database type maps string, boolean, int, long and double. Any other JSON type
		// falls through to null for every database, and an unrecognized database type uses the
		// last set of names.
		if (dataBaseType.equals("Oracle")) {
			if (jsonType.equals("string"))
				return "varchar2(4000)";
			if (jsonType.equals("boolean"))
				return "char";
			if (jsonType.equals("int"))
				return "number";
			if (jsonType.equals("long"))
				return "number";
			if (jsonType.equals("double"))
				return "number";
		} else if (dataBaseType.equals("MS SQL Server")) {
			if (jsonType.equals("string"))
				return "VARCHAR(4000)";
			if (jsonType.equals("boolean"))
				return "BIT";
			if (jsonType.equals("int"))
				return "INTEGER";
			if (jsonType.equals("long"))
				return "BIGINT";
			if (jsonType.equals("double"))
				return "FLOAT";
		} else if (dataBaseType.equals("DB2")) {
			if (jsonType.equals("string"))
				return "VARCHAR(4000)";
			if (jsonType.equals("boolean"))
				return "CHAR";
			if (jsonType.equals("int"))
				return "INT";
			if (jsonType.equals("long"))
				return "BIGINT";
			if (jsonType.equals("double"))
				return "DECIMAL";
		} else if (dataBaseType.equals("Sybase")) {
			if (jsonType.equals("string"))
				return "nvarchar(4000)";
			if (jsonType.equals("boolean"))
				return "bit";
			if (jsonType.equals("int"))
				return "int";
			if (jsonType.equals("long"))
				return "bigint";
			if (jsonType.equals("double"))
				return "decimal";
		} else if (dataBaseType.equals("Informix")) {
			if (jsonType.equals("string"))
				return "VARCHAR(4000)";
			if (jsonType.equals("boolean"))
				return "BOOLEAN";
			if (jsonType.equals("int"))
				return "INTEGER";
			if (jsonType.equals("long"))
				return "INTEGER";
			if (jsonType.equals("double"))
				return "DECIMAL";
		} else if (dataBaseType.equals("PostgreSQL")) {
			if (jsonType.equals("string"))
				return "varchar(4000)";
			if (jsonType.equals("boolean"))
				return "boolean";
			if (jsonType.equals("int"))
				return "integer";
			if (jsonType.equals("long"))
				return "bigint";
			if (jsonType.equals("double"))
				return "decimal";
		} else if (dataBaseType.equals("ODBC")) {
			// ODBC data sources throw here, and genCreateTableSql reports that as an error.
			throw new Exception("不支持ODBC建表");
		} else {
			if (jsonType.equals("string"))
				return "varchar(4000)";
			if (jsonType.equals("boolean"))
				return "bit";
			if (jsonType.equals("int"))
				return "int";
			if (jsonType.equals("long"))
				return "bigint";
			if (jsonType.equals("double"))
				return "decimal";
		}
		return null;
	}

	/**
	 * 创建数据库表
	 */
	public ActionForward createTable(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException
			{
		String sql = request.getParameter("sql");
		String dbId = request.getParameter("dbId");
		String result = null;
		Statement newSmt = null;
		Connection conn = null;
		try {
			// Only one create table statement is run: a name and one column list, whose
			// parentheses hold no deeper than a type's size, and nothing after it.
			if (sql == null || !sql.matches(
					"(?is)\\s*create\\s+table\\s+[^\\s(;]+\\s*\\((?:[^();]|\\([^();]*\\))*\\)\\s*;?\\s*")) {
				throw new Exception("只能执行建表语句");
			}
			CompDbcp compDbcp = (CompDbcp) getServiceImp(request)
					.findByPrimaryKey(
							dbId,
							CompDbcp.class, true);

			DataSet dataSet = new DataSet(compDbcp.getFdName());
			conn = dataSet.getConnection();
			newSmt = conn.createStatement();
			// A DDL statement that succeeds returns an update count of 0, so any other count is
			// reported as a failure together with that number.
			int i = newSmt.executeUpdate(sql);
			if (i == 0) {
				result = "表已经创建成功！";
			} else {
				result = new StringBuilder("表创建失敗！，返回状态：").append(i)
						.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception message becomes the response text, so the client sees the reason as
			// plain text.
			result = e.getMessage();
		} finally {
			// The statement and the connection are closed in separate try blocks, so a failure
			// closing one still lets the other close.
			if (newSmt != null) {
				try {
					newSmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// The reply is the result message, written as UTF-8 text.
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Content-type", "text/json;charset=UTF-8");
		response.getWriter().write(result);
		return null;
	}
}
