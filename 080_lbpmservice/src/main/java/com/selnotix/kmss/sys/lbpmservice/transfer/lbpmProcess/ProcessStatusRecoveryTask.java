/*
 * Finds processes still at status '20' whose main document already has doc_status '10' and sets
 * those processes back to '10', as an admin transfer task that can also report whether such
 * processes remain. getModelNames supplies the candidate model names for both paths. run calls
 * updateLbpmProcessStatus, which issues one native UPDATE per model. check adds up the per-model
 * counts from getNeedUpdateCount and reports the task as already run when the total is zero. Each
 * step gets its Hibernate session from the KmssBaseDao bean.
 */
package com.selnotix.kmss.sys.lbpmservice.transfer.lbpmProcess;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.HibernateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 流程状态恢复
 * 主文档状态为10而流程状态仍为20时，将流程状态恢复为10
 */
public class ProcessStatusRecoveryTask
		implements ISysAdminTransferTask, ISysAdminTransferChecker {

	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Returns the distinct fdModelName values of status-'20' processes, keeping only those for
	 * which SysConfigs has a flow definition for that main model; the result is an empty list,
	 * never null, when the query finds nothing or no name has a flow definition.
	 */
	private List<String> getModelNames() {
		Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"))
				.getHibernateSession();
		// 按modelName分组，取出存在状态为20的流程的modelName
		String strHql = "SELECT lp.fdModelName FROM LbpmProcess lp WHERE lp.fdStatus='20'"
				+ " GROUP BY lp.fdModelName";
		Query query = session.createQuery(strHql);
		List<String> listQuery = query.list();
		List<String> listTemp = new ArrayList<String>();
		if (listQuery != null && listQuery.size() > 0) {
			// 去除掉那些不是流程模块的modelName
			for (String modelName : listQuery) {
				SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance()
						.getFlowDefByMain(modelName);
				if (sysCfgFlowDef != null) {
					listTemp.add(modelName);
				}
			}
			return listTemp;
		}
		return listTemp;

	}

	// 更新指定modelName的lbpm_process的状态
	private int updateLbpmProcessStatusForModelName(String modelName) {
		Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"))
				.getHibernateSession();
		String tableName = null;
		try {
			// 相应主文档的表名
			tableName = HibernateUtil
					.getTableName(ClassUtils.forName(modelName));
		} catch (Exception e) {
			logger.error("主文档" + modelName + "无法解析到表", e);
			// A model class that cannot be loaded or mapped to a table adds 0 to the total instead
			// of stopping the loop over the other models.
			return 0;
		}
		int result = 0;
		// 获取去modelName中的.号
		int i = modelName.lastIndexOf(".");
		String strModeName = modelName.substring(i + 1);
		// The matching ids are wrapped in the derived table temp so the UPDATE does not read
		// lbpm_process directly in its own subquery, a form MySQL rejects; the main document table
		// name comes from the Hibernate mapping and must have fd_id and doc_status columns.
		String strHql = "UPDATE lbpm_process set fd_status='10' where fd_id in (select temp.fd_id from (SELECT lp.fd_id fd_id FROM lbpm_process lp,"
				+ tableName + " m" + " WHERE lp.fd_model_id=m.fd_id AND m.doc_status='10'"
				+ " AND lp.fd_status='20') temp)";
		// 由于处理的是lbpm_process,因此只同步lbpm_process的缓存
		Query query = session.createNativeQuery(strHql)
				.addSynchronizedQuerySpace("lbpm_process");
		// executeUpdate returns the number of lbpm_process rows changed, which becomes this
		// model's share of the total.
		result += query.executeUpdate();
		return result;
	}

	// 扫描指定modelName需要更新的lbpm_process的数量
	private int getNeedUpdateCount(String modelName) {
		Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"))
				.getHibernateSession();
		int result = 0;
		// 获取去modelName中的.号
		int i = modelName.lastIndexOf(".");
		String strModeName = modelName.substring(i + 1);
		// The HQL joins on the simple class name after the last dot, so com.x.Foo becomes Foo, and
		// that name must be a valid entity name in the session; a name without a dot gives -1 from
		// lastIndexOf, so the whole name is used.
		String strHql = "SELECT lp.fdId FROM LbpmProcess lp," + strModeName
				+ " m" + " WHERE lp.fdModelId=m.fdId AND m.docStatus='10'"
				+ " AND lp.fdStatus='20'";
		Query query = session.createQuery(strHql);
		// Loads every matching id and uses the size of the list as the count.
		List list = query.list();
		if (list != null && list.size() > 0) {
			result = list.size();
		}
		return result;

	}

	/**
	 * Skips blank model names and classes that fail to load, then returns the total number of rows
	 * changed across all models, or 0 when there is no candidate model.
	 */
	public int updateLbpmProcessStatus() {
		List<String> modelNames = this.getModelNames();
		int iUpdateCount = 0;
		if (modelNames != null && modelNames.size() > 0) {
			for (String modelName : modelNames) {
				if (StringUtil.isNull(modelName))
					continue;
				try {
					ClassUtils.forName(modelName);
				} catch (Exception e) {
					continue;
				}
				iUpdateCount += updateLbpmProcessStatusForModelName(modelName);
			}
			return iUpdateCount;
		}
		return iUpdateCount;
	}

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		// 批处理作用,所有的状态不正常的主文档的流程要修改状态为10
		this.updateLbpmProcessStatus();
		// The update count is discarded, and the result is OK whenever no exception escapes.
		return SysAdminTransferResult.OK;
	}

	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		List<String> modelNames = this.getModelNames();
		int iCount = 0;
		if (modelNames != null && modelNames.size() > 0) {
			for (String modelName : modelNames) {
				iCount += this.getNeedUpdateCount(modelName);
			}
		}
		// 没有需要更新的流程时视为已执行
		if (iCount == 0) {
			// Returns RUNED when every model reports zero mismatches, and also when there is no
			// candidate model at all; a single mismatched process in any model gives NOT_RUNED.
			return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
		}
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}
}
