/*
 * Migration task that, unless the transfer task record matching this run's UUID has status 1,
 * fills in every knowledge document whose fdIsTop is null. For each such document it sets fdIsTop
 * to false, copies the publish time into the alter time and saves it with its own update call. Any
 * failure is logged and rethrown as a RuntimeException, so OK is returned only after every update
 * succeeds.
 */
package com.selnotix.kmss.km.doc.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.doc.model.KmDocKnowledge;
import com.selnotix.kmss.km.doc.service.IKmDocKnowledgeService;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

public class KmDocKnowledgeTask extends KmDocKnowledgeChecker implements ISysAdminTransferTask {

	@Override
	public SysAdminTransferResult run(
			SysAdminTransferContext sysAdminTransferContext) {

		String uuid = sysAdminTransferContext.getUUID();
		ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil
				.getBean("sysAdminTransferTaskService");
		IKmDocKnowledgeService kmDocKnowledgeService = (IKmDocKnowledgeService) SpringBeanUtil
				.getBean("kmDocKnowledgeService");

		try {

			List list = new ArrayList();
			// The first record matching the UUID is used; if none matches, get(0) throws and the
			// catch below turns that into a RuntimeException.
			list = sysAdminTransferTaskService.getBaseDao().findValue(null,
					"sysAdminTransferTask.fdUuid='" + uuid + "'", null);
			SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask) list
					.get(0);

			if (sysAdminTransferTask.getFdStatus() != 1) {
				HQLInfo hql = new HQLInfo();
				hql.setWhereBlock("kmDocKnowledge.fdIsTop is null");
				List<KmDocKnowledge> l = kmDocKnowledgeService.findList(hql);
				for (KmDocKnowledge k : l) {
					k.setFdIsTop(false);
					// Copying the publish time gives each migrated document an alter time equal to
					// when it was published.
					k.setDocAlterTime(k.getDocPublishTime());
					kmDocKnowledgeService.update(k);
				}
			}

		} catch (Exception e) {
			logger.error("执行旧数据迁移为空异常", e);
			throw new RuntimeException(e);
		}

		return SysAdminTransferResult.OK;
	}

}
