/*
 * Decides whether the vote-category migration still has to run. It reports the task as already run
 * in two cases: the first transfer-task record for the context's UUID has status 1, or no vote
 * category exists. Otherwise it reports not run, and that includes any lookup that throws.
 */
package com.selnotix.kmss.km.vote.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.vote.service.IKmVoteCategoryService;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * check类，判断是否要进行执行
 * 
*/
public class KmVoteTransferChecker implements ISysAdminTransferChecker {

	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * 检查旧数据迁移任务是否需要执行
	 */
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext context) {
		ISysAdminTransferTaskService taskService  = (ISysAdminTransferTaskService) SpringBeanUtil.getBean("sysAdminTransferTaskService");
		IKmVoteCategoryService kmVoteCategoryService = (IKmVoteCategoryService) SpringBeanUtil.getBean("kmVoteCategoryService");
		try {
			
			String uuid  = context.getUUID();
			
			List<SysAdminTransferTask> taskList  = new ArrayList<SysAdminTransferTask>();
			// Only the first matching record is read below; an empty list means this UUID was
			// never recorded, so the check goes on.
			taskList = taskService.getBaseDao().findValue(null, "sysAdminTransferTask.fdUuid='" + uuid + "'", null);
			
			// 判断该uuid的sysAdminTransferTask记录是否执行过。如果执行过，就不执行了。				
			if (taskList.size() > 0) {
				SysAdminTransferTask task = taskList.get(0);
				if (task.getFdStatus().shortValue() == 1) {
					return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
				}
			}
			
			// 没有投票分类数据时无需迁移
			HQLInfo hqlInfo = new HQLInfo();
			// Only emptiness matters, so at most 15 rows are fetched instead of every category.
			hqlInfo.setRowSize(15);
			taskList = kmVoteCategoryService.findValue(hqlInfo);
			
			if(taskList.size() == 0) {
				
				return SysAdminTransferCheckResult.TASK_STATUS_RUNED;	
			}
			
		} catch (Exception e) {
			// The exception is only logged, and control falls through to the final return. A
			// failed check therefore reports not run and lets the task execute.
			logger.error("检查是否执行过旧数据迁移为空异常", e);
		}
		
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}

}
