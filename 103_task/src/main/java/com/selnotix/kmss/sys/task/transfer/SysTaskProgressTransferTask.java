/*
 * Migration step that fills the numeric progress field from the text progress field on tasks where
 * the number is still null. Rows whose number is already set are not loaded, so a rerun touches
 * only rows left null, such as blank or unparseable ones.
 */
package com.selnotix.kmss.sys.task.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 任务主表新增字段 进度-百分比时运行的任务类
 */
public class SysTaskProgressTransferTask implements ISysAdminTransferTask {

	protected final Log logger = LogFactory.getLog(getClass());
	
	@Override
    public SysAdminTransferResult run(SysAdminTransferContext ctx) {
		ISysTaskMainService sysTaskMainService = (ISysTaskMainService)SpringBeanUtil.getBean("sysTaskMainService");
		try {
			HQLInfo hqlInfo = new HQLInfo();
			// Restricting the query to a null number keeps already converted rows out of the list.
			hqlInfo.setWhereBlock("sysTaskMain.fdProgressNumber is null");
			List<SysTaskMain> models = sysTaskMainService.findList(hqlInfo);
			for (SysTaskMain model : models) {
				String progress = model.getFdProgress();
				// A blank progress string leaves the number null. For example, "45.5" becomes
				// 45.5. A non-numeric string is logged and its row skipped, so later rows are
				// still converted.
				if (StringUtil.isNotNull(progress)) {
					Double progressNumber;
					try {
						progressNumber = Double.valueOf(progress);
					} catch (NumberFormatException e) {
						logger.warn("任务进度无法转换为数字: " + model.getFdId() + ", " + progress, e);
						continue;
					}
					model.setFdProgressNumber(progressNumber);
					sysTaskMainService.getBaseDao().update(model);
				}
			}
			return null;
		} catch (Exception e) {
			logger.error("执行旧数据迁移为空异常", e);
			throw new RuntimeException(e);
		}
	}

}
