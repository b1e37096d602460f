/*
 * Computes a ranking ratio for each workflow process and stores it in the process's fdEfficiency
 * field. The ratio is the share of processes under the same template whose recorded cost time is
 * strictly greater than its own. Native SQL counts rows of lbpm_process joined to
 * lbpm_process_definition, and getEfficiency turns the total and the "slower" count into a ratio
 * with three decimals. The batch update methods read rows of [process id, cost time, definition
 * id], compute the ratio for each row and write it back in transactions committed in chunks. For
 * display, getCostTimeAndEfficiencyToString joins a formatted total duration with the stored ratio
 * shown as a percentage.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.integrate.calendar.ILbpmTimeCountService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEfficiencyService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

public class LbpmEfficiencyServiceImp extends BaseServiceImp implements
		ILbpmEfficiencyService {

	/**
	 * Used only to log a failed batch just before it is rolled back in updateEfficienfyToList.
	 */
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * 获取指定失效模板的被完成流程总数
	 */
	public String getTemplateSum(String strFdId) throws Exception {
		// Each query method fetches a Hibernate session from the KmssBaseDao bean on every call. A
		// COUNT query gives one number, whose text is later parsed by BigDecimal in getEfficiency.
		Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"))
				.getHibernateSession();
		String strSql = getTemplateSumSql();
		Query query = session.createNativeQuery(strSql);
		query.setString("fdId", strFdId);

		return query.uniqueResult().toString();
	}

	/**
	 * 获取比本条流程花费时间大的同模板流程数
	 */
	public String getCostTimeLowSelfSum(String strFdId, Long lCostTime)
			throws Exception {
		Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"))
				.getHibernateSession();
		// Same count as getTemplateSum, narrowed to processes that took strictly longer than
		// lCostTime, so processes with an equal cost time are not counted.
		String strSql = this.getTemplateSumSql();
		StringBuilder sb = new StringBuilder(strSql);
		sb.append(" AND a.fd_cost_time > :fdCostTime");
		Query query = session.createNativeQuery(sb.toString());
		query.setString("fdId", strFdId);
		query.setLong("fdCostTime", lCostTime.longValue());
		return query.uniqueResult().toString();
	}

	/**
	 * 计算流程效率
	 */
	public Double getEfficiency(String strFdId, Long lCostTime, Boolean type)
			throws Exception {
		// The ratio is the slower count divided by the total, rounded half-up to three decimals: a
		// total of 10 with 4 slower gives 0.4. A total of "0" gives 1. When the total (after the
		// optional increment) equals slower+1, the result is forced to 1, so a total of 10 with 9
		// slower gives 1 rather than 0.9.
		Double result = Double.valueOf(0);
		String strTemplateSum = null;// 总模块个数
		String strCostTimeLowSelfSum = null; // 比本条记录花费的时间大的同类模块个数
		strTemplateSum = this.getTemplateSum(strFdId);
		strCostTimeLowSelfSum = this.getCostTimeLowSelfSum(strFdId, lCostTime);
		if ((strTemplateSum != null) && (strCostTimeLowSelfSum != null)) {
			if ("0".equals(strTemplateSum)) {
				result = Double.valueOf(1);
			} else {
				BigDecimal bdCostTimeLowSelfSum = new BigDecimal(
						strCostTimeLowSelfSum);
				BigDecimal bdTmplateSum = new BigDecimal(strTemplateSum);
				// With type true the denominator becomes total+1: a total of 10 with 10 slower
				// compares 11 with 11 and yields 1.
				if (type.booleanValue()) {
					bdTmplateSum = bdTmplateSum.add(new BigDecimal("1"));
				}
				int iType = bdTmplateSum.compareTo(bdCostTimeLowSelfSum
						.add(new BigDecimal("1")));
				if (iType == 0) {
					result = Double.valueOf(1);
				} else {
					result = Double.valueOf(bdCostTimeLowSelfSum.divide(
							bdTmplateSum, 3, BigDecimal.ROUND_HALF_UP)
							.doubleValue());
				}
			}
		}
		return result;
	}

	/**
	 * Counts processes with a non-null cost time whose definition shares its template with the
	 * definition of the process bound to :fdId. Two nested subqueries, each used with "=" as a
	 * single scalar value, resolve that template.
	 */
	private String getTemplateSumSql() throws Exception {

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(a.fd_id) FROM lbpm_process a LEFT JOIN lbpm_process_definition b");
		sb.append(" ON a.fd_template_id = b.fd_id");
		sb.append(" WHERE");
		sb.append(" a.fd_cost_time IS NOT NULL");
		sb.append(" AND");
        sb.append(" b.fd_template_id = ");
        sb.append("(");
        sb.append("SELECT fd_template_id FROM lbpm_process_definition where");
        sb.append(" fd_id = ");
        sb.append("(");
        sb.append("SELECT lp.fd_template_id FROM lbpm_process lp");
        sb.append(" WHERE");
        sb.append(" lp.fd_id = :fdId");
        sb.append(")");
        sb.append(")");
		return sb.toString();
	}

	/**
	 * 更新流程审批效率排名字段
	 */

	private Integer updateEfficienfyToList(List<Object[]> list) {
		// Updates the rows in order and returns the sum of rows changed by the HQL updates. The
		// work is split into separately committed transactions, so a failure leaves the earlier
		// batches written.
		Integer result = Integer.valueOf(0);
		Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"))
				.getHibernateSession();
		TransactionStatus status = null;
		try {
			if ((list != null) && (list.size() > 0)) {
				for (int i = 0; i < list.size(); i++) {
					// A new transaction is opened lazily at the start of each batch, after the
					// previous one was committed and status reset to null.
					if (status == null) {
						status = TransactionUtils.beginNewTransaction();
					}
					Object[] processRow = list.get(i);
					// Row layout follows the select lists of both updateEfficiencyOfProcess
					// queries: [fdId, fdCostTime, fdTemplateId], where the last column is a
					// definition id.
					String strFdId = (String) processRow[0];
					Long lFdCostTime = (Long) processRow[1];
					String strFdTemplateId = (String) processRow[2];
					// The definition is loaded only to obtain its template id, which scopes the
					// counts. If no definition is found, the call on it throws, and the open batch
					// is rolled back.
					LbpmProcessDefinition lbpmProcessDefinition = session
							.get(LbpmProcessDefinition.class, strFdTemplateId);

					// An HQL bulk update writes straight to the table and does not change entity
					// instances already loaded in the session.
					String strUpdate = "update LbpmProcess lbpmProcess set lbpmProcess.fdEfficiency = :FdEfficiency where lbpmProcess.fdId = :FdId";
					Query queryUpdateEfficiency = session
							.createQuery(strUpdate);
					queryUpdateEfficiency.setDouble(
							"FdEfficiency",
							getEfficiency(strFdId, lFdCostTime,
									lbpmProcessDefinition.getFdTemplateId(),
									Boolean.valueOf(false)).doubleValue());
					queryUpdateEfficiency.setString("FdId", strFdId);
					result = Integer.valueOf(result.intValue()
							+ queryUpdateEfficiency.executeUpdate());
					// Commits after index 0, then after every hundredth index, and after the last
					// row. For 250 rows this commits after indices 0, 100, 200 and 249, giving
					// batches of 1, 100, 100 and 49 rows.
					if ((i % 100 == 0) || (i == list.size() - 1)) {
						// Flush and clear before each commit so that pending work is written and
						// loaded definitions do not pile up in the session across batches.
						session.flush();
						session.clear();
						TransactionUtils.getTransactionManager().commit(status);
						status = null;
					}
				}
			}
		} catch (Exception e) {
			// Only the current uncommitted batch is rolled back and logged. If the failure comes
			// when no batch is open, the exception is just rethrown as a RuntimeException.
			if (status != null) {
				TransactionUtils.rollback(status);
				logger.error("更新lbpm_process表的流程审批效率排名字段出现异常", e);
			}
			throw new RuntimeException(e);
		}

		return result;
	}

	/**
	 * Recomputes the ratio for every process whose cost time is not -1. Returns 0 without touching
	 * any transaction when there are no such rows.
	 */
	public Integer updateEfficiencyOfProcess() {
		Integer result = Integer.valueOf(0);
		Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"))
				.getHibernateSession();
		String strHqlQuery = "select lbpmProcess.fdId,lbpmProcess.fdCostTime,lbpmProcess.fdTemplateId from LbpmProcess lbpmProcess where lbpmProcess.fdCostTime <> -1";
		Query query = session.createQuery(strHqlQuery);
		List<Object[]> list = query.list();
		if ((list != null) && (list.size() > 0)) {
			result = updateEfficienfyToList(list);
		}
		return result;
	}

	/**
	 * Selects only processes whose definition belongs to the template id given as modelid, with
	 * the same -1 exclusion and the same row layout.
	 */
	private Integer updateEfficiencyOfProcess(String modelid) {
		Integer result = Integer.valueOf(0);
		Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"))
				.getHibernateSession();
		String strHqlQuery = "select p.fdId,p.fdCostTime,p.fdTemplateId from LbpmProcess  p, LbpmProcessDefinition d where p.fdTemplateId=d.fdId and d.fdTemplateId = :FdTemplateId and p.fdCostTime <> -1";

		Query query = session.createQuery(strHqlQuery);
		query.setString("FdTemplateId", modelid);
		List<Object[]> list = query.list();
		if ((list != null) && (!list.isEmpty())) {
			result = updateEfficienfyToList(list);
		}

		return result;
	}



	/**
	 * Looks up lbpm_template FD_ID values for the given model ids with a native IN query. Each row
	 * of this single-column query is one value. Returns null for a null or empty array.
	 */
	private List getModelId(String[] strArray) {
		Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"))
				.getHibernateSession();
		List<Object[]>  result = null;
		if ((strArray != null) && (strArray.length > 0)) {
			String strSql = "SELECT FD_ID  FROM lbpm_template WHERE FD_MODEL_ID IN (:modelIds)";

			Query query = session.createNativeQuery(strSql);
			query.setParameterList("modelIds", strArray);
			result = query.list();
		} else {
			return result;
		}

		return result;
	}

	/**
	 * Each array element is passed as a template id to the private overload, so each one commits
	 * its own batches. Returns the total number of rows updated, and 0 for a null or empty array.
	 */
	public Integer updateEfficiencyOfProcess(String[] strArray) {
		Integer result = Integer.valueOf(0);
		if ((strArray != null) && (strArray.length > 0)) {
			List list = Arrays.asList(strArray);
			if ((list != null) && (!list.isEmpty())) {
				for (int i = 0; i < list.size(); i++) {
					result = Integer.valueOf(result.intValue()
							+ updateEfficiencyOfProcess(list.get(i).toString())
									.intValue());
				}
			}
		}
		return result;
	}

	/**
	 * Picks a remark by range: 20 or less, up to 50, up to 90, above 90. For example, 35.7 gives
	 * reMarks_2. NaN fails every comparison and returns "".
	 */
	public String getRemarks(double d) {
		String result = "";

		if (d <= 20.0D) {
			result = ResourceUtil.getString("lbpmAuditNote.reMarks_1",
					"sys-lbpmservice-support");
		} else if (d <= 50.0D) {
			result = ResourceUtil.getString("lbpmAuditNote.reMarks_2",
					"sys-lbpmservice-support");
		} else if (d <= 90.0D) {
			result = ResourceUtil.getString("lbpmAuditNote.reMarks_3",
					"sys-lbpmservice-support");
		} else if (d > 90.0D) {
			result = ResourceUtil.getString("lbpmAuditNote.reMarks_4",
					"sys-lbpmservice-support");
		}

		return result;
	}

	/**
	 * Reads the stored fraction and formats it as a percentage with at most one decimal: 0.357
	 * gives "35.7" and 0.4 gives "40". Returns null when there is no row or the value is null.
	 */
	private String getEfficiency(String processId) {
		String result = null;

		Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"))
				.getHibernateSession();
		String strHqlQuery = "select p.fdEfficiency from LbpmProcess  p where p.fdId = :fdId";
		Query query = session.createQuery(strHqlQuery);
		query.setString("fdId", processId);
		try {
			List resultList = query.list();
			if ((resultList != null) && (!resultList.isEmpty())
					&& (resultList.get(0) != null)) {
				BigDecimal bd = new BigDecimal(resultList.get(0).toString());
				double dEfficiency = bd.multiply(new BigDecimal("100"))
						.doubleValue();

				DecimalFormat df = new DecimalFormat("###.#");
				result = df.format(dEfficiency);
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return result;
	}

	/**
	 * Returns the process duration in milliseconds. A blank id returns 0 straight away.
	 */
	private Long getTotalTime(String processId) {
		AccessManager accessManager = (AccessManager) SpringBeanUtil
				.getBean("accessManager");
		Long duration = Long.valueOf(0L);

		if (StringUtil.isNull(processId)) {
			return duration;
		}
		LbpmProcess lbpmProcess = accessManager.get(
				LbpmProcess.class, processId);

		// Work-time mode applies only to ended processes. It asks lbpmTimeCountService for the
		// man-hours between the finish date of the history node with fact node id N2 and the
		// process end time.
		if ((lbpmProcess.getFdEndedTime() != null)
				&& ("true".equals(getLbpmSetting().getIsWorkTime()))) {
			Map params = new HashMap();
			params.put("processId", processId);
			params.put("factNodeId", "N2");
			LbpmHistoryNode historyNode = (LbpmHistoryNode) accessManager
					.findFirst("LbpmHistoryNode.findByProcessIdAndFactNodeId",
							params);
			// If no such history node exists, duration stays 0 and is replaced by 1000 below.
			if (historyNode != null) {
				ILbpmTimeCountService lbpmTimeCountService = (ILbpmTimeCountService) SpringBeanUtil
						.getBean("lbpmTimeCountService");
				duration = Long.valueOf(lbpmTimeCountService.getManHour(
						lbpmProcess.getFdIdentity(),
						historyNode.getFdFinishDate().getTime(), lbpmProcess
								.getFdEndedTime().getTime()));
			}
		} else {
			// Otherwise the stored cost time is used as it is. A value of -1 passes through, and
			// getCostTimeAndEfficiencyToString then returns null.
			duration = lbpmProcess.getFdCostTime();
		}
		// A null or zero duration becomes 1000 ms, so the display shows one second instead of an
		// empty time.
		if ((duration == null) || (duration.longValue() == 0L)) {
			duration = Long.valueOf(1000L);
		}
		return duration.longValue();
	}

	/**
	 * Builds a fresh LbpmSetting on each call. Any failure during construction is wrapped in a
	 * WorkflowRuntimeException.
	 */
	private LbpmSetting getLbpmSetting() {
		try {
			return new LbpmSetting();
		} catch (Exception ex) {
			throw new WorkflowRuntimeException("获取流程功能配置参数出现异常", ex);
		}
	}

	/**
	 * Splits milliseconds into days, hours, minutes and seconds, dropping any remainder below a
	 * second. For example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second. Zero units are
	 * omitted, so 0 ms gives an empty string.
	 */
	private String formatTime(Long ms) {
		Integer ss = Integer.valueOf(1000);

		Integer mi = Integer.valueOf(ss.intValue() * 60);

		Integer hh = Integer.valueOf(mi.intValue() * 60);

		Integer dd = Integer.valueOf(hh.intValue() * 24);

		Long day = Long.valueOf(ms.longValue() / dd.intValue());

		Long hour = Long.valueOf((ms.longValue() - day.longValue()
				* dd.intValue())
				/ hh.intValue());

		Long minute = Long.valueOf((ms.longValue() - day.longValue()
				* dd.intValue() - hour.longValue() * hh.intValue())
				/ mi.intValue());

		Long second = Long.valueOf((ms.longValue() - day.longValue()
				* dd.intValue() - hour.longValue() * hh.intValue() - minute
				.longValue() * mi.intValue())
				/ ss.intValue());

		StringBuffer sb = new StringBuffer();
		// A positive value below one second is rounded up to one second instead of showing
		// nothing.
		if ((ms.longValue() < 1000L) && (ms.longValue() > 0L)) {
			second = Long.valueOf(second.longValue() + 1L);
		}

		if (second.longValue() > 0L) {
			sb.append(new StringBuilder().append(second).append(
					ResourceUtil.getString(
							"FlowChartObject.Lang.Node.second",
							"sys-lbpmservice")).toString());
		}

		// Later units are inserted at the front, so the text reads from the largest unit to the
		// smallest even though seconds are added first.
		if (minute.longValue() > 0L) {
			sb.insert(0, new StringBuilder().append(minute).append(
					ResourceUtil.getString(
							"FlowChartObject.Lang.Node.minute",
							"sys-lbpmservice")).toString());
		}

		if (hour.longValue() > 0L) {
			sb.insert(0, new StringBuilder().append(hour).append(
					ResourceUtil
							.getString("FlowChartObject.Lang.Node.hour",
									"sys-lbpmservice")).toString());
		}

		if (day.longValue() > 0L) {
			sb.insert(0, new StringBuilder().append(day).append(
					ResourceUtil
							.getString("FlowChartObject.Lang.Node.day",
									"sys-lbpmservice")).toString());
		}

		return sb.toString();
	}

	/**
	 * Returns null when the total time is -1. The efficiency part is added after a full-width
	 * comma only when a stored ratio exists.
	 */
	public String getCostTimeAndEfficiencyToString(String processId) {
		String result = null;

		Long lTotalTime = getTotalTime(processId);
		if ((lTotalTime != null) && (lTotalTime.longValue() != -1L)) {
			result = new StringBuilder().append(
					ResourceUtil.getString("lbpmAuditNote.totalTime",
							"sys-lbpmservice-support")).append(
					formatTime(lTotalTime)).toString();
			String strEfficiency = getEfficiency(processId);
			if (strEfficiency != null) {
				result = new StringBuilder().append(result).append("，").append(
						ResourceUtil.getString("lbpmAuditNote.efficiency",
								"sys-lbpmservice-support", null,
								new String[] { strEfficiency })).toString();
			}
		}

		return result;
	}

	/**
	 * Same ratio rules as the three-argument overload, but the template is given directly as
	 * processDefTempId instead of being resolved from the process.
	 */
	public Double getEfficiency(String strFdId, Long lCostTime,
			String processDefTempId, Boolean type) throws Exception {
		Double result = Double.valueOf(0);
		String strTemplateSum = null;// 总模块个数

		String strCostTimeLowSelfSum = null; // 比本条记录花费的时间大的同类模块个数
        
		strTemplateSum = this.getTemplateSum(strFdId, processDefTempId);
		strCostTimeLowSelfSum = this.getCostTimeLowSelfSum(strFdId,lCostTime, processDefTempId);
		if ((strTemplateSum != null) && (strCostTimeLowSelfSum != null)) {
			if ("0".equals(strTemplateSum)) {
				result = Double.valueOf(1);
			} else {
				BigDecimal bdCostTimeLowSelfSum = new BigDecimal(strCostTimeLowSelfSum);
				BigDecimal bdTmplateSum = new BigDecimal(strTemplateSum);
				if (type.booleanValue()) {
					bdTmplateSum = bdTmplateSum.add(new BigDecimal("1"));
				}
				int iType = bdTmplateSum.compareTo(bdCostTimeLowSelfSum.add(new BigDecimal("1")));
				if (iType == 0) {
					result = Double.valueOf(1);
				} else {
					result = Double.valueOf(bdCostTimeLowSelfSum.divide(bdTmplateSum, 3, BigDecimal.ROUND_HALF_UP)
							.doubleValue());
				}
			}
		}
		return result;
	}

	/**
	 * Counts all processes with a cost time whose definition belongs to processDefTempId.
	 */
	private String getTemplateSum(String strFdId, String processDefTempId) throws Exception {
		Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao")).getHibernateSession();
		String strSql = getTemplateSumSqlByDefinition();
		Query query = session.createNativeQuery(strSql);
		query.setString("processDefTempId", processDefTempId);
		return query.uniqueResult().toString();
	}
	
    /**
     * Same template-scoped count, limited to processes whose cost time is strictly greater than
     * lCostTime.
     */
    private String getCostTimeLowSelfSum(String strFdId, Long lCostTime, String processDefTempId)
            throws Exception {
        Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao")).getHibernateSession();
        String strSql = getTemplateSumSqlByDefinition();
        StringBuilder sb = new StringBuilder(strSql);
        sb.append(" AND a.fd_cost_time > :fdCostTime");
        Query query = session.createNativeQuery(sb.toString());
        query.setString("processDefTempId", processDefTempId);
        query.setLong("fdCostTime", lCostTime);
        return query.uniqueResult().toString();
    }
    
	/**
	 * 按流程定义模板统计的SQL，模板ID通过参数 processDefTempId 绑定
	 */
	private String getTemplateSumSqlByDefinition() throws Exception {
		// The condition fd_cost_time > -1 drops rows whose cost time is -1 or null. The IS NOT
		// NULL test in getTemplateSumSql still keeps -1 rows.
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(a.fd_id) FROM lbpm_process a LEFT JOIN lbpm_process_definition b");
		sb.append(" ON a.fd_template_id=b.fd_id");
		sb.append(" WHERE");
		sb.append(" a.fd_cost_time > -1");
		sb.append(" AND");
		sb.append(" b.fd_template_id = :processDefTempId");
		return sb.toString();
	}

}
