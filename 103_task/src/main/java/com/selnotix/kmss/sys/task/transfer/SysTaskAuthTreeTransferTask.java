/*
 * Migration step that saves again, unchanged, only the tasks that sit deep in the task tree,
 * judged from each task's fdHierarchyId, and then reports OK. A failure on any task is logged and
 * rethrown as a RuntimeException, so OK is not returned.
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

public class SysTaskAuthTreeTransferTask implements ISysAdminTransferTask {

	protected final Log logger = LogFactory.getLog(getClass());
	
	@Override
    public SysAdminTransferResult run(SysAdminTransferContext ctx) {
		ISysTaskMainService sysTaskMainService = (ISysTaskMainService)SpringBeanUtil.getBean("sysTaskMainService");
		try {
			HQLInfo hqlInfo = new HQLInfo();
			List<SysTaskMain> models = sysTaskMainService.findList(hqlInfo);
			for(SysTaskMain model:models){
				String hier = model.getFdHierarchyId();
				// The first and last characters are dropped before splitting on "x". "x1x2x3x4x"
				// gives "1x2x3x4", four parts, so it is updated, while "x1x2x" gives two parts and
				// is skipped. A null id, or one shorter than two characters, throws here and ends
				// the whole run.
				hier = hier.substring(1, hier.length()-1);
				if(hier.split("x").length>3){
					sysTaskMainService.getBaseDao().update(model);
				}
			}	
		} catch (Exception e) {
			logger.error("执行旧数据迁移为空异常", e);
			throw new RuntimeException(e);
		}
		return SysAdminTransferResult.OK;
	}

}
