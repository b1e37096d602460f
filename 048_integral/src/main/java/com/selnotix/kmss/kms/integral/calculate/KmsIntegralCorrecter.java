/*
 * Finds application log rows that should not earn integral because the same operator repeated the
 * same action on the same target on the same day. The constructor stores the server and time
 * window, loads the configuration and immediately calls findCorrectLog. That method turns each
 * positive configured count into a rule keyed by the operate method, runs one dialect-specific
 * query per rule on the server's database, and collects the matching log ids. isCorrect then
 * answers, for each log, whether its id was collected.
 */
package com.selnotix.kmss.kms.integral.calculate;

import com.selnotix.kmss.kms.integral.calculate.dao.DataBaseConn;
import com.selnotix.kmss.kms.integral.calculate.inteface.IKmsIntegralCorrect;
import com.selnotix.kmss.kms.integral.model.KmsIntegralConfig;
import com.selnotix.kmss.kms.integral.model.KmsIntegralServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 用于发送不真实积分的纠错,如果用户积分一次行为连续多次发送就有可以不真实行为, 
 * 1:积分中读取用户连续多次读取发送纠错配置 
 * 2:查找应用中的积分发送日志,有此行为的日志被纠错不发送积分
 */
public class KmsIntegralCorrecter implements IKmsIntegralCorrect {

	Log logger = LogFactory.getLog(KmsIntegralCorrecter.class);

	/**
	 * 配置类型
	 */
	enum TYPE {
		PERSON, DOC
	};

	/**
	 * 存放纠错log的id用于判断log是否需要发送积分
	 */
	private List<String> idList = null;
	/**
	 * 积分配置中存放的纠错信息
	 */
	private KmsIntegralConfig config = null;
	/**
	 * 应用服务器配置
	 */
	private KmsIntegralServer server = null;
	/**
	 * 查找纠错数据的开始时间
	 */
	private Timestamp startTime = null;
	/**
	 * 查找纠错数据的结束时间
	 */
	private Timestamp endTime = null;

	/**
	 * 构造时即从应用库查找纠错日志
	 * 
	 * @param server
	 */
	public KmsIntegralCorrecter(KmsIntegralServer server, Date startTime, Date endTime) throws Exception {
		this.server = server;
		this.startTime = new Timestamp(startTime.getTime());
		this.endTime = new Timestamp(endTime.getTime());
		this.config = new KmsIntegralConfig(true);
		// Must run last, because getCorrectConfigs reads config and getSql reads server, startTime
		// and endTime.
		findCorrectLog();
	}

	/**
	 * 判断是否需要被纠错不执行积分发送(返回true的id集合当前次将不能被积分计算获取到)
	 * 
	 * @param id
	 * @return
	 */
	public boolean isCorrect(String id) {

		// Only ids found by the last findCorrectLog run count; the lookup is a linear scan of the
		// list.
		return idList.contains(id);
	}

	/**
	 * 从应用库查找所有纠错日志
	 */
	@Override
	public void findCorrectLog() throws Exception {
		// The list is replaced on every run, so results from an earlier run are dropped. It is
		// created before the empty check, so isCorrect works even when no rule is configured.
		this.idList = new ArrayList<String>();
		Map<String, Integer> correctConfig = getCorrectConfigs();
		// With no positive count in the configuration, no database connection is opened and
		// nothing is excluded.
		if (correctConfig.isEmpty()) {
			return;
		}// 不进行纠错处理
		// 根据配置查找发送应用发送的积分日志
		Connection conn = DataBaseConn.getInstance().getConn(server);
		// The Statement itself runs no query; it only carries the connection to the per-rule
		// method, which prepares its own statement.
		Statement st = conn.createStatement();
		try {
			Iterator<Map.Entry<String, Integer>> it = correctConfig.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Integer> entry = it.next();
				this.findCorrectLog(entry, st);
			}
		} catch (Exception ex) {
			this.logger.error("积分纠错执行异常", ex);
			// Rethrown after logging, so a failing query makes the constructor fail instead of
			// leaving a partial list.
			throw ex;
		} finally {
			// 关闭连接
			st.close();
			conn.close();
			conn = null;
		}
	}

	/**
	 * 根据配置信息找出纠错日志,纠错log条件
	 * 1:同一天内同一人对同一个文档,连续多次进行相同行为,采纳第一次
	 * 
	 * @param entry
	 * @param st
	 */
	private void findCorrectLog(Map.Entry<String, Integer> entry, Statement st) throws Exception {
		// Reuses the caller's connection, so it must not be closed here; the caller closes it
		// after all rules have run.
		Connection conn = st.getConnection();
		PreparedStatement ps = conn.prepareStatement(this.getSql(entry));
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			while (rs.next()) {
				idList.add(rs.getString(1));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}
	}

	/**
	 * Selects logs in the window with the given method that have an earlier row (smaller fd_id)
	 * from the same operator on the same target on the same day. Example with count 2 and four
	 * same-day reads with ids 1 to 4: id 1 has no earlier row, id 2 has one, id 3 has two and id 4
	 * has three, so ids 3 and 4 are selected.
	 */
	private String getSql(Map.Entry<String, Integer> entry) throws Exception {
		StringBuilder sBuild = new StringBuilder();
		sBuild.append("SELECT log.fd_id FROM kms_log_app log WHERE ");
		sBuild.append(getCreateDateTimeStr("log.fd_create_time", " >='", startTime) + "' AND ");
		sBuild.append(getCreateDateTimeStr("log.fd_create_time", " <='", endTime) + "' AND log.fd_oprate_method ='");
		sBuild.append(entry.getKey() + "' AND EXISTS ( SELECT * FROM kms_log_app log2 " + "	WHERE log.fd_oprate_method = log2.fd_oprate_method" + " AND log.fd_operator = log2.fd_operator" + "	AND log.fd_target_id = log2.fd_target_id" + "	AND log.fd_id > log2.fd_id AND ");
		sBuild.append(getCreateDateStr("log.fd_create_time") + "=");
		sBuild.append(getCreateDateStr("log2.fd_create_time"));
		// With a count of 1, any single earlier row qualifies, so grouping is only added for
		// larger counts.
		if (entry.getValue() > 1) {
			sBuild.append("GROUP BY log2.fd_operator HAVING COUNT(*) >=");
			sBuild.append(entry.getValue());
		}
		sBuild.append(")");
		sBuild.append(" ORDER BY log.fd_create_time ASC");
		return sBuild.toString();
	}

	/**
	 * 获得config 中所有不为空的纠错规则
	 * 
	 * @return
	 * @throws Exception 
	 */
	private Map<String, Integer> getCorrectConfigs() throws Exception {
		// The keys must equal the fd_oprate_method values stored in the log table, because getSql
		// compares against them directly.
		Map<String, Integer> map = new HashMap<String, Integer>();
		if (this.config.getCorrectReadCount() > 0) {
			map.put("read", this.config.getCorrectReadCount());
		}
		if (this.config.getCorrectEvaluationCount() > 0) {
			map.put("evaluation", this.config.getCorrectEvaluationCount());
		}
		if (this.config.getCorrectIntroduceCount() > 0) {
			map.put("introduce", this.config.getCorrectIntroduceCount());
		}
		return map;
	}

	/**
	 * Renders a column as YYYY-MM-DD text, so that two timestamps compare equal when they fall on
	 * the same day. Only SQL Server, Oracle, DB2 and MySQL are handled.
	 */
	private String getCreateDateStr(String field) {
		String date_format = null;
		String databaseDialect = this.server.getFdDatabaseType();
		// SQL SERVER
		if (databaseDialect.equalsIgnoreCase("SQLServer") || databaseDialect.equalsIgnoreCase("SQL SERVER")) {
			date_format = new StringBuilder("CONVERT(varchar(100), ").append(field).append(", 23)").toString();
		} else if (databaseDialect.equalsIgnoreCase("Oracle") || databaseDialect.equalsIgnoreCase("DB2")) {
			date_format = new StringBuilder("TO_CHAR(").append(field).append(", 'YYYY-MM-DD')").toString();
		}// MySQL
		else if (databaseDialect.equalsIgnoreCase("MySQL")) {
			date_format = new StringBuilder("DATE_FORMAT(").append(field).append(", '%Y-%m-%d') ").toString();
		}
		return date_format;
	}

	/**
	 * The identifier carries the comparison operator and the opening quote, and the caller appends
	 * the closing quote. For example, " >='" produces log.fd_create_time >='<timestamp text>'.
	 */
	private String getCreateDateTimeStr(String field, String identifier, Timestamp time) {
		String date_format = null;
		String databaseDialect = this.server.getFdDatabaseType();
		// On Oracle and DB2 the column is formatted as text and compared with the Timestamp
		// text cut to whole seconds. Other databases compare the column directly.
		if (databaseDialect.equalsIgnoreCase("Oracle") || databaseDialect.equalsIgnoreCase("DB2")) {
			date_format = new StringBuilder("to_char(").append(field).append(",'yyyy-MM-dd HH24:MI:SS') ").append(identifier).append(time.toString().substring(0, 19)).toString();
		} else {
			date_format = new StringBuilder(field).append(identifier).append(time).toString();
		}
		return date_format;
	}

}
