/*
 * Reads log rows from a log server's kms_log_app table and attaches, per target document, the
 * owner, status and category found in that document's own table. getServerLogs works in two phases
 * on two separate connections from DataBaseConn. First getModuelLog copies each matching row into
 * a KmsLogApp through the data dictionary's property-to-column list. Then updateLogContexts
 * queries the table resolved through each log's handle. The returned IntegralServerLog carries
 * both the logs and a context map keyed by target id.
 */
package com.selnotix.kmss.kms.integral.calculate.dao;

import com.selnotix.kmss.kms.integral.calculate.IntegralServerLog;
import com.selnotix.kmss.kms.integral.calculate.KmsLogContext;
import com.selnotix.kmss.kms.integral.calculate.inteface.IKmsIntegralServiceLog;
import com.selnotix.kmss.kms.integral.model.KmsIntegralModule;
import com.selnotix.kmss.kms.integral.model.KmsIntegralServer;
import com.selnotix.kmss.kms.log.cache.KmsLogTypeRulesCache;
import com.selnotix.kmss.kms.log.handle.IKmsLogHandle;
import com.selnotix.kmss.kms.log.handle.KmsLogHandleFactory;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.service.IKmsLogAppConfigService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import oracle.sql.TIMESTAMP;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsIntegralServiceLogDao implements IKmsIntegralServiceLog {

	Log logger = LogFactory.getLog(KmsIntegralServiceLogDao.class);
	private KmsLogHandleFactory kmsLogHandleFactory = null;
	private IKmsLogAppConfigService kmsLogAppConfigService;

	public void setKmsLogHandleFactory(KmsLogHandleFactory kmsLogHandleFactory) {
		this.kmsLogHandleFactory = kmsLogHandleFactory;
	}

	public void setKmsLogAppConfigService(IKmsLogAppConfigService kmsLogAppConfigService) {
		this.kmsLogAppConfigService = kmsLogAppConfigService;
	}

	@Override
	public IntegralServerLog getServerLogs(KmsIntegralServer server, Date updateTime) throws Exception {
		IntegralServerLog logCollection = new IntegralServerLog();
		Connection conn = DataBaseConn.getInstance().getConn(server);
		Statement st = conn.createStatement();
		try {
			KmsIntegralModule module = null;
			getModuelLog(server, logCollection, st, module, updateTime);
			// Stamped only after the read succeeds, with the current time rather than the
			// updateTime argument.
			logCollection.setFdUpdateTime(getDateString(new Date()));
		} catch (Exception ex) {
			logger.error("积分计算查询日志错误", ex);
			// Rethrown after logging, while the finally block still closes the statement and the
			// connection.
			throw ex;
		} finally {
			st.close();
			conn.close();
			conn = null;
		}
		// Runs only if reading succeeded, and opens a fresh connection because the first one is
		// already closed.
		updateLogContexts(server, logCollection);
		return logCollection;
	}

	/**
	 * 更新日志对应的上下文信息
	 * 
	 * @param server
	 * @param logCollection
	 * @throws Exception
	 */
	private void updateLogContexts(KmsIntegralServer server, IntegralServerLog logCollection) throws Exception {
		List<KmsLogApp> list = logCollection.getLogs();
		Connection conn = DataBaseConn.getInstance().getConn(server);
		Statement st = conn.createStatement();
		try {
			for (KmsLogApp log : list) {
				// Logs that share a target id reuse one lookup, so the first such log's handle
				// decides the context for all of them.
				if (logCollection.getContext(log.getFdTargetId()) != null) {
					continue;
				}
				IKmsLogHandle kmsLogHandle = getLogHandle(log);
				// A log whose handle is null gets no context entry.
				if (kmsLogHandle == null) {
					continue;
				}
				String tableName = getTableName(kmsLogHandle);
				PreparedStatement st1 = st.getConnection()
						.prepareStatement(getLogInfoSql(tableName, kmsLogHandle.getOwnerField(), log));
				st1.setString(1, log.getFdTargetId());
				ResultSet rs = st1.executeQuery();
				KmsLogContext context = new KmsLogContext();
				// If several rows match, the last row's values win; if none match, an empty
				// context is still stored for the target id.
				while (rs.next()) {
					context.setOwner(rs.getString(1));
					context.setStatus(getStutus(rs.getString(2)));
					// Column 3 exists only when getLogInfoSql added fd_category, so this check
					// must mirror the one there.
					if (!isCategoryTable(tableName)) {
						context.setFdCategory(rs.getString(3));
					}
				}
				logCollection.putContext(log.getFdTargetId(), context);
				rs.close();
				st1.close();
			}
		} catch (Exception ex) {
			logger.error("积分计算查询日志上下文信息错误", ex);
			throw ex;
		} finally {
			st.close();
			conn.close();
			conn = null;
		}
	}

	/**
	 * Example: for kms_log_context_category under a type-2 rule it builds "select
	 * <ownerField>,doc_status from kms_log_context_category where fd_id=?". Any other table also
	 * selects fd_category.
	 */
	private String getLogInfoSql(String tableName, String ownerField, KmsLogApp log) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("select ");
		sql.append(ownerField);
		sql.append(",doc_status");
		if (!isCategoryTable(tableName)) {
			sql.append(",fd_category");
		}
		sql.append(" from ");
		sql.append(tableName);
		sql.append(" where ");
		sql.append(getTargetFieldName(log));
		sql.append("=?");
		return sql.toString();
	}

	private boolean isCategoryTable(String tableName) {
		return "kms_log_context_category".equals(tableName);
	}

	private String getTargetFieldName(KmsLogApp log) {
		KmsLogGenerateRule rule = KmsLogTypeRulesCache.getLogTypeByModel(log.getModelName(), log.getFdOprateMethod());
		// For rule type 2 the target id is compared with fd_id; any other type compares it with
		// doc_main_id.
		if (2 == rule.getFdType()) {
			return "fd_id";
		}
		return "doc_main_id";

	}

	/**
	 * 查询获取日志信息
	 * 
	 * @param server
	 */
	private void getModuelLog(KmsIntegralServer server, IntegralServerLog logCollection, Statement st,
			KmsIntegralModule module, Date updateTime) throws Exception {
		Connection conn = st.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// Without a stored update time the whole table is read. Otherwise only rows created
			// between that time and updateTime are read, with both ends included by BETWEEN.
			if (StringUtil.isNull(server.getFdUpdateTime())) {
				ps = conn.prepareStatement("select * from kms_log_app");
			} else {
				ps = conn.prepareStatement("select * from kms_log_app where fd_create_time between ? and ? ");
				ps.setTimestamp(1, getTimes(server.getFdUpdateTime()));
				ps.setTimestamp(2, getTimes(
						DateUtil.convertDateToString(updateTime, "yyyy-MM-dd HH:mm:ss")));
			}
			rs = ps.executeQuery();
			List<SysDictCommonProperty> propertys = getLogAppPropertys();
			while (rs.next()) {
				KmsLogApp log = new KmsLogApp();
				for (SysDictCommonProperty property : propertys) {
					// Each dictionary property names both the column read here and the bean
					// property set below.
					Object obj = rs.getObject(property.getColumn());
					// Oracle's own TIMESTAMP object is turned into java.sql.Timestamp through its
					// timestampValue method, called by reflection, so PropertyUtils receives a
					// standard JDBC type.
					if (obj instanceof TIMESTAMP) {
						Class clz = obj.getClass();
						obj = (Timestamp) clz.getMethod("timestampValue").invoke(obj);
					}
					PropertyUtils.setProperty(log, property.getName(), obj);
				}
				logCollection.addLog(log);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
	}

	private IKmsLogHandle getLogHandle(KmsLogApp log) throws Exception {
		return kmsLogHandleFactory.getLogHandle(log);
	}

	/**
	 * Resolves the table through the data dictionary from the model name of the handle's service.
	 * Returns null when that name is empty or the model is unknown.
	 */
	private String getTableName(IKmsLogHandle kmsLogHandle) throws Exception {
		String modelName = kmsLogHandle.getServiceImp().getModelName();
		if (StringUtil.isNotNull(modelName)) {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
			if (dictModel != null) {
				return dictModel.getTable();
			}
		}
		return null;
	}

	/**
	 * Status codes 00, 10, 20 and 11 map to false; every other value, null included, maps to true.
	 */
	private boolean getStutus(String strStutus) {
		boolean stutus = true;
		if ("00".equals(strStutus)) {
			stutus = false;
		} else if ("10".equals(strStutus)) {
			stutus = false;
		} else if ("20".equals(strStutus)) {
			stutus = false;
		} else if ("11".equals(strStutus)) {
			stutus = false;
		}
		return stutus;
	}

	private List<SysDictCommonProperty> getLogAppPropertys() {
		SysDictModel dictModel = SysDataDict.getInstance().getModel(KmsLogApp.class.getName());
		return dictModel.getPropertyList();
	}

	@Override
	public Date getLogUpdateTime(KmsIntegralServer server) throws Exception {
		return kmsLogAppConfigService.getLogUpdateTime();
	}

	// 转化时间
	private Timestamp getTimes(String time) throws Exception {
		Date daTime = DateUtil.convertStringToDate(time, "yyyy-MM-dd HH:mm:ss");
		if (daTime == null) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.YEAR, -200);
			daTime = cal.getTime();
		}
		return new Timestamp(daTime.getTime());
	}

	/**
	 * Returns an empty string for null; otherwise formats with the pattern stored under the
	 * resource key date.format.time.sec.
	 */
	public static String getDateString(Date date) {
		String rtnStr = "";
		if (date == null) {

			return rtnStr;
		}
		SimpleDateFormat simplFormat = new SimpleDateFormat(ResourceUtil.getString("date.format.time.sec"));
		rtnStr = simplFormat.format(date);
		return rtnStr;
	}

}
