/*
 * Fills in the top flag on knowledge records that lack one, as one step of a system transfer run.
 * run looks up the transfer task by the UUID in the context. Unless that task's status is 1, it
 * issues one HQL bulk update through the knowledge service's Hibernate session. Both services are
 * fetched from Spring by bean name on each call.
 */
package com.selnotix.kmss.km.institution.transfer;

import com.selnotix.kmss.km.institution.service.IKmInstitutionKnowledgeService;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class KmInstitutionKnowledgeTask extends KmInstitutionKnowledgeChecker implements ISysAdminTransferTask {
	
	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext context) {
		String uuid = context.getUUID();
		ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil
				.getBean("sysAdminTransferTaskService");

		IKmInstitutionKnowledgeService mainService = (IKmInstitutionKnowledgeService) SpringBeanUtil
				.getBean("kmInstitutionKnowledgeService");
		try {
			List<SysAdminTransferTask> sysAdminTransferTasks = new ArrayList<SysAdminTransferTask>();
			// Matches task records on the context UUID; an empty result makes get(0) throw, and
			// the catch below logs that and rethrows it as a RuntimeException.
			sysAdminTransferTasks = sysAdminTransferTaskService.getBaseDao().findValue(null,
					"sysAdminTransferTask.fdUuid='" + uuid + "'", null);
			SysAdminTransferTask sysAdminTransferTask = sysAdminTransferTasks.get(0);
			// The update is skipped only when the status equals 1; any other value runs it.
			if (sysAdminTransferTask.getFdStatus() != 1) {
				// Only rows whose top flag is null are touched, so a repeat run updates nothing.
				// Each matched row gets false and its alter time reset to its publish time.
				String hql = "update  KmInstitutionKnowledge kmInstitutionKnowledge set kmInstitutionKnowledge.fdIsTop=:fdIsTop,kmInstitutionKnowledge.docAlterTime=kmInstitutionKnowledge.docPublishTime  where kmInstitutionKnowledge.fdIsTop is null";
				Query query = mainService.getBaseDao().getHibernateSession().createQuery(hql);
				// The named parameter must be bound before executeUpdate, or Hibernate rejects the
				// query.
				query.setBoolean("fdIsTop", false);
				query.executeUpdate();
			}
		} catch (Exception e) {
			logger.error("执行旧数据迁移为空异常", e);
			throw new RuntimeException(e);
		}
		// Failures are logged and rethrown, so OK is not returned after a failed lookup or update.
		return SysAdminTransferResult.OK;
	}
}
