/*
 * Wraps one JDBC connection, taken at construction either from the system dataSource bean or from
 * a named pool. A named pool is registered from its saved CompDbcp settings the first time it is
 * needed. Callers either run SQL text on the one shared Statement, or prepare a statement and then
 * call the no-argument executeQuery or executeUpdate; :name parameters are rewritten to ? before
 * preparing. beginTran turns auto-commit off and saves the earlier mode, and commit and rollback
 * act only while it is off. close closes both statements, restores the saved mode and returns the
 * connection.
 */
package com.selnotix.kmss.component.dbop.ds;

import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.component.dbop.service.ICompDbcpService;
import com.selnotix.kmss.component.dbop.util.CompDbcpUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

/**
 * 一个数据源上的一次数据库操作：名称为空时使用系统数据源，否则使用同名的外部数据源（连接池）。
 * 支持带命名参数（:name）的预编译语句和事务。
 */
public class DataSet {

	/**
	 * A named parameter (:name). Quoted literals and :: casts match too, so that they are skipped.
	 */
	public static final Pattern NAMED_PARAMETER = Pattern.compile("'[^']*'|::|:[^\\s=)<>,:]+");

	private final Connection connection;

	private Statement statement;

	private PreparedStatement preparedStatement;

	private boolean autoCommit = true;

	public DataSet() throws Exception {
		this(null);
	}

	public DataSet(String dsName) throws Exception {
		// A null or empty name selects the Spring dataSource bean.
		if (StringUtil.isNull(dsName)) {
			connection = ((DataSource) SpringBeanUtil.getBean("dataSource")).getConnection();
		} else {
			// A pool is registered only the first time its name is used; after that, the existing
			// pool hands out connections.
			if (!DBPoolManager.isInDBPool(dsName)) {
				registerPool(dsName);
			}
			connection = DBPoolManager.getConnection(dsName);
		}
	}

	/**
	 * 按外部数据源的设置注册连接池
	 */
	private static void registerPool(String dsName) throws Exception {
		ICompDbcpService service = (ICompDbcpService) SpringBeanUtil.getBean("compDbcpService");
		CompDbcp dbcp = (CompDbcp) service.getCompDbcpByName(dsName);
		// An unknown name fails here with SQLException, before any pool exists.
		if (dbcp == null) {
			throw new SQLException("data source not found: " + dsName);
		}
		Map<String, String> setting = new HashMap<String, String>();
		setting.put("alias", dsName);
		setting.put("driver", dbcp.getFdDriver());
		setting.put("url", dbcp.getFdUrl());
		setting.put("user", dbcp.getFdUsername());
		// The stored password is decrypted before it reaches the pool settings.
		setting.put("password", CompDbcpUtil.decryptPwd(dbcp.getFdPassword()));
		DBPoolManager.registerPool(setting);
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * 普通语句（每个DataSet一个）
	 */
	public Statement getStatement() throws SQLException {
		if (statement == null) {
			statement = connection.createStatement();
		}
		return statement;
	}

	/**
	 * 准备预编译语句，之后用executeQuery()或executeUpdate()执行
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		// Only one prepared statement is kept: preparing a new one closes the old one, and by JDBC
		// rules that also closes any ResultSet it returned.
		closePrepared();
		preparedStatement = connection.prepareStatement(sql);
		return preparedStatement;
	}

	/**
	 * 准备带命名参数（:name）的语句并按名称设置参数值，如 "where fd_id=:id" 与 {id: "1"}
	 */
	public void setParametersInPreparation(String sql, Map<String, Object> params) throws SQLException {
		StringBuffer buffer = new StringBuffer();
		List<String> names = new ArrayList<String>();
		Matcher matcher = NAMED_PARAMETER.matcher(sql);
		// Each match is a quoted literal, a :: cast or a :name. Example: where a=:id and b=':x'
		// and c::int=:n becomes where a=? and b=':x' and c::int=?, with names [id, n].
		while (matcher.find()) {
			String token = matcher.group();
			// Literals and casts are not replaced; the next appendReplacement or appendTail copies
			// them along with the text around them.
			if (token.charAt(0) == ':' && !token.startsWith("::")) {
				names.add(token.substring(1));
				matcher.appendReplacement(buffer, "?");
			}
		}
		matcher.appendTail(buffer);
		prepareStatement(buffer.toString());
		for (int i = 0; i < names.size(); i++) {
			// Values are bound by position in the order the names appear, so a name used twice is
			// bound twice; a missing key or a null map binds SQL null.
			setParameter(i + 1, params == null ? null : params.get(names.get(i)));
		}
	}

	private void setParameter(int index, Object value) throws SQLException {
		if (value == null) {
			preparedStatement.setObject(index, null);
		} else if (value instanceof java.util.Date && !(value instanceof Date)
				&& !(value instanceof Timestamp)) {
			// A plain java.util.Date is sent as a Timestamp so its time of day is kept;
			// java.sql.Date and Timestamp go through setObject as they are.
			preparedStatement.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
		} else {
			preparedStatement.setObject(index, value);
		}
	}

	/**
	 * Runs the statement from the last prepareStatement or setParametersInPreparation; without
	 * one, preparedStatement is null and this throws NullPointerException.
	 */
	public ResultSet executeQuery() throws SQLException {
		return preparedStatement.executeQuery();
	}

	/**
	 * Uses the shared Statement, so by JDBC rules a new query closes the ResultSet from the
	 * previous one.
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		return getStatement().executeQuery(sql);
	}

	public int executeUpdate() throws SQLException {
		return preparedStatement.executeUpdate();
	}

	public int executeUpdate(String sql) throws SQLException {
		return getStatement().executeUpdate(sql);
	}

	/**
	 * 开始事务
	 */
	public void beginTran() throws SQLException {
		// Saves the mode so close() can put it back; if auto-commit was already off, nothing
		// changes.
		autoCommit = connection.getAutoCommit();
		if (autoCommit) {
			connection.setAutoCommit(false);
		}
	}

	public void commit() throws SQLException {
		// With auto-commit on, each statement is already committed, so commit and rollback do
		// nothing.
		if (!connection.getAutoCommit()) {
			connection.commit();
		}
	}

	public void rollback() throws SQLException {
		if (!connection.getAutoCommit()) {
			connection.rollback();
		}
	}

	/**
	 * 关闭语句并归还连接
	 */
	public void close() throws SQLException {
		try {
			closePrepared();
			if (statement != null) {
				statement.close();
				statement = null;
			}
			// Restores the mode saved by beginTran before the connection is returned; without
			// beginTran the saved mode is true.
			if (!connection.isClosed() && connection.getAutoCommit() != autoCommit) {
				connection.setAutoCommit(autoCommit);
			}
		} finally {
			// Closed in finally, so the connection is returned even when closing a statement or
			// resetting auto-commit throws.
			connection.close();
		}
	}

	private void closePrepared() throws SQLException {
		if (preparedStatement != null) {
			preparedStatement.close();
			preparedStatement = null;
		}
	}
}
