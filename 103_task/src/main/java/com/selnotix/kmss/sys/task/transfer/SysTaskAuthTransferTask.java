/*
 * Migration step that saves every task row again through the task DAO without changing any of its
 * fields, then reports OK. It looks up the task service from the Spring context on each run and
 * does not use the context argument.
 */
package com.selnotix.kmss.sys.task.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysTaskAuthTransferTask implements ISysAdminTransferTask {

	protected final Log logger = LogFactory.getLog(getClass());
	
	@Override
    public SysAdminTransferResult run(SysAdminTransferContext ctx) {
		ISysTaskMainService sysTaskMainService = (ISysTaskMainService)SpringBeanUtil.getBean("sysTaskMainService");
		try {
			HQLInfo hqlInfo = new HQLInfo();
			// An empty HQLInfo loads all tasks in one list. An exception ends the loop, is
			// logged and is rethrown, so OK is not returned.
			List<SysTaskMain> models = sysTaskMainService.findList(hqlInfo);
			// Each task is updated separately, in the order the list returns them. With no tasks
			// the list is empty and OK is still returned.
			for(SysTaskMain model:models){
				sysTaskMainService.getBaseDao().update(model);
			}	
		} catch (Exception e) {
			logger.error("执行旧数据迁移为空异常", e);
			throw new RuntimeException(e);
		}
		return SysAdminTransferResult.OK;
	}

}
