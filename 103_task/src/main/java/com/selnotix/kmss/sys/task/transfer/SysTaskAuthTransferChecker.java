/*
 * Decides whether the task authorization migration still has to run. It first looks up the
 * transfer record whose fdUuid equals the context UUID, and a status of 1 there means the
 * migration already ran. Otherwise it counts the rows in sys_task_main, and an empty table also
 * counts as done because there is nothing to migrate.
 */
package com.selnotix.kmss.sys.task.transfer;

import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysTaskAuthTransferChecker implements ISysAdminTransferChecker {

	protected final Log logger = LogFactory.getLog(getClass());
	
	@Override
    public SysAdminTransferCheckResult check(SysAdminTransferCheckContext ctx) {
		ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService)SpringBeanUtil.getBean("sysAdminTransferTaskService");
		ISysTaskMainService sysTaskMainService = (ISysTaskMainService)SpringBeanUtil.getBean("sysTaskMainService");
		try {
			String uuid = ctx.getUUID();
			List list = new ArrayList();
			list = sysAdminTransferTaskService.getBaseDao().findValue(null, "sysAdminTransferTask.fdUuid='"+uuid+"'", null);
			// Only the first matching record is read; a missing record or any status other than 1
			// moves on to the row count.
			if(list.size()>0){
				SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask)list.get(0);
				if(sysAdminTransferTask.getFdStatus()==1){
					return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
				}
			}
			String sql = "select count(*) from sys_task_main";
			List results = sysTaskMainService.getBaseDao().getHibernateSession().createSQLQuery(sql).list();
			
			// The count comes back as a one-element list and its text form is parsed, so "0"
			// yields TASK_STATUS_RUNED and "12" falls through to NOT_RUNED.
			if(Long.parseLong(results.get(0).toString())==0){
				return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
			}
		} catch (Exception e) {
			logger.error("检查是否执行过旧数据迁移为空异常", e);
		}
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}
}
