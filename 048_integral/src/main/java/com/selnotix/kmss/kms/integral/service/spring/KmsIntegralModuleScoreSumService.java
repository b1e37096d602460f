/*
 * Rebuilds per-month, per-person, per-module score and riches totals from the detail tables.
 * scoreSum walks month by month from a start date up to the current month. For each month it runs
 * SELECT_SQL over that month's window and hands the grouped rows to fill. fill replaces that
 * month's stored records with fresh sums keyed by person and module prefix. getStartDate and
 * getEndDate help callers pick the period, from the earliest valid person detail or from the first
 * started server's log.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.kms.integral.calculate.inteface.IKmsIntegralServiceLog;
import com.selnotix.kmss.kms.integral.model.KmsIntegralModule;
import com.selnotix.kmss.kms.integral.model.KmsIntegralModuleMonth;
import com.selnotix.kmss.kms.integral.model.KmsIntegralServer;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralModuleMonthService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralServerService;
import com.selnotix.kmss.kms.integral.util.KmsIntegralUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;

public class KmsIntegralModuleScoreSumService {
	
    /**
     * Unions person details with target details credited to their owner, so both count toward the
     * owner; rows come back as person id, modelName, summed exp and summed riche, one per person
     * and modelName pair.
     */
    private static final String SELECT_SQL = 
			"SELECT a.fd_person_id,a.modelName,SUM(a.exp),SUM(a.riche)"+
			"FROM("+
			"SELECT p.fd_person_id,p.modelName,p.exp,p.riche FROM kms_integral_person_detail p" +
			" WHERE p.doc_create_time >= :startDate AND p.doc_create_time < :endDate" +
			" UNION all " +
			"SELECT t.owner_id AS fd_person_id,t.modelName,t.exp,t.riche FROM kms_integral_target_detail t" +
			" WHERE t.doc_create_time >= :startDate AND t.doc_create_time < :endDate AND t.owner_id is NOT NULL" +
		    ") a GROUP BY a.fd_person_id,a.modelName";

	private IBaseDao baseDao;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	private ISysOrgCoreService sysOrgCoreService = null;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	private IKmsIntegralServerService kmsIntegralServerService = null;

	public void setKmsIntegralServerService(IKmsIntegralServerService kmsIntegralServerService) {
		this.kmsIntegralServerService = kmsIntegralServerService;
	}

	private IKmsIntegralServiceLog kmsIntegralServiceLogDao = null;

	public void setKmsIntegralServiceLogDao(IKmsIntegralServiceLog kmsIntegralServiceLogDao) {
		this.kmsIntegralServiceLogDao = kmsIntegralServiceLogDao;
	}

	private IKmsIntegralModuleMonthService kmsIntegralModuleMonthService = null;

	public void setKmsIntegralModuleMonthService(
			IKmsIntegralModuleMonthService kmsIntegralModuleMonthService) {
		this.kmsIntegralModuleMonthService = kmsIntegralModuleMonthService;
	}

	/**
	 * Months are compared as the numbers returned by getYearAndMonth, and the value returned for
	 * null is the loop's upper bound. If startTime falls after it, no month is processed.
	 */
	public void scoreSum(Date startTime) throws HibernateException,
			Exception {
		// 获取开始时间
		Long yearAndMonth = KmsIntegralUtil.getYearAndMonth(startTime);
		// 获取结束时间
		Long currMonth = KmsIntegralUtil.getYearAndMonth(null);
		// 至到当前时间，每月1次
		while (currMonth >= yearAndMonth) {
			// The window is taken from startTime's month, while yearAndMonth labels the stored
			// rows, so the two must be advanced together at the end of each pass.
			Map<String, Date> map = KmsIntegralUtil.getMonthFirstAndLastday(startTime);
			Date startDate = map.get("first");
			Date endDate = map.get("last");
			SQLQuery query = querySQL(SELECT_SQL);
			// The SQL keeps rows with startDate <= doc_create_time < endDate.
			query.setTimestamp("startDate", startDate).setTimestamp("endDate", endDate);
			fill(query.list(), yearAndMonth);

			// The next pass starts from the month after startDate, so the map lookup above moves
			// forward one month per iteration.
			startTime = KmsIntegralUtil.getNextMonth(startDate);
			yearAndMonth = KmsIntegralUtil.getNextLastYearAndMonth(yearAndMonth);
		}
	}

	/**
	 * Deletes the month's stored records before the empty check, so a month with no detail rows
	 * ends up with no records rather than stale ones. Rows whose modelName differs only after the
	 * last dot merge into one record. Example: (p1, a.b.x, 3, 1) and (p1, a.b.y, 2, 4) both map to
	 * key "p1;a.b", giving totals 5 and 5.
	 */
	private void fill(List<Object[]> recordList, Long yearAndMonth) throws Exception {
		// 删除该月已有的数据
		kmsIntegralModuleMonthService.delete(yearAndMonth);

		if (recordList.isEmpty()) {
			return;
		}

		// Module lookup keyed by the same prefix as the rows; a prefix with no matching module
		// leaves the record's module null.
		Map<String, KmsIntegralModule> moduels = getAllModule();
		KmsIntegralModuleMonth month = null;
		String modelKeyStr = "";
		// 保存模块月积分对象
		KmsIntegralModule module = null;
		Map<String, KmsIntegralModuleMonth> months = new HashMap<String, KmsIntegralModuleMonth>();
		for (int i = 0; i < recordList.size(); i++) {
			Object[] obj = recordList.get(i);
			// obj[0]人员标识，obj[1]模块，obj[2]积分值，obj[3]财富值
			String tempStr = getModuleStr(obj[1].toString());
			// One record per person and module key; all rows with that pair are summed into it.
			modelKeyStr = obj[0].toString() + ";" + tempStr;
			month = months.get(modelKeyStr);
			if (month == null) {
				month = new KmsIntegralModuleMonth();
				module = moduels.get(tempStr);
				month.setModule(module);
				month.setUser(findPerson(obj[0].toString()));
				month.setFdMonth(yearAndMonth);
				months.put(modelKeyStr, month);
				// The record is added once, before its totals are set; later rows with the same
				// key change the same instance held in the map.
				kmsIntegralModuleMonthService.add(month);
			}
			// Sums are read through their string form and parsed as int before being stored as
			// Long.
			int monthScore = Integer.valueOf(String.valueOf(obj[2]));
			int monthRiches = Integer.valueOf(String.valueOf(obj[3]));
			// A new record has no totals yet, so the first row sets them and each later row adds
			// to them.
			if (month.getTotalScore() != null) {
				monthScore += month.getTotalScore().intValue();
				monthRiches += month.getTotalRiches().intValue();
			}
			month.setTotalScore(Long.valueOf(monthScore));
			month.setTotalRiches(Long.valueOf(monthRiches));
		}
	}

	/**
	 * Reads modules only from the first started server returned by getAllStartServer, keyed by
	 * getModuleStr of each modelName.
	 */
	private Map<String, KmsIntegralModule> getAllModule() throws Exception {
		Map<String, KmsIntegralModule> map = new HashMap<String, KmsIntegralModule>();
		List<KmsIntegralServer> servers = kmsIntegralServerService
				.getAllStartServer();
		List<KmsIntegralModule> list = servers.get(0)
				.getKmsIntegralModuleList();
		for (KmsIntegralModule module : list) {
			map.put(getModuleStr(module.getModelName()), module);
		}
		return map;
	}

	/**
	 * Cuts the name at its last dot, so "a.b.C" becomes "a.b"; a name with no dot makes substring
	 * throw.
	 */
	private String getModuleStr(String name) {
		return name.substring(0, name.lastIndexOf("."));
	}

	public SysOrgElement findPerson(String id) throws Exception {
		return sysOrgCoreService.findByPrimaryKey(id);
	}

	/**
	 * 如果是第一次启动积分，获取周期的开始时间从表kms_integral_person_detail中拿去第一条个人明细产生时间，
	 * 否则获取周期的开始时间从最后一次成功执行开始时间
	 * 
	 * @param startDate
	 * @return
	 * @throws Exception
	 */
	public Date getStartDate(Date startDate) throws Exception {
		// Only a null input triggers the lookup; if there is no detail row with fd_status=1, null
		// is returned.
		if (startDate == null) {
			String sql = "select doc_create_time from"
					+ " kms_integral_person_detail where fd_status=1"
					+ " order by doc_create_time asc";
			// The query is sorted ascending and limited to one row, giving the earliest creation
			// time.
			List<?> list = querySQL(sql).setMaxResults(1).list();
			if (!ArrayUtil.isEmpty(list)) {
				startDate = (Timestamp) list.get(0);
			}
		}
		return startDate;
	}

	/**
	 * Returns null when no server is started; otherwise it asks the log source for the first
	 * started server's update time.
	 */
	public Date getEndDate() throws Exception {
		List<KmsIntegralServer> serverList = kmsIntegralServerService
				.getAllStartServer();
		if (!ArrayUtil.isEmpty(serverList)) {
			KmsIntegralServer server = serverList.get(0);
			return kmsIntegralServiceLogDao.getLogUpdateTime(server);
		}
		return null;
	}

	private SQLQuery querySQL(String sql) throws Exception {
		return baseDao.getHibernateSession().createSQLQuery(sql);
	}

	

}
