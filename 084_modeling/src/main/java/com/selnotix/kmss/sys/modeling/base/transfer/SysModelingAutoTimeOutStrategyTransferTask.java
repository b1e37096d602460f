/*
 * Data-migration task that fills in the model of auto timeout strategies that have none, copying
 * it from the automatic fill record each strategy points to. check reports the task as already run
 * if the transfer record with the context's UUID has status 1, or if no strategy still has a null
 * modelMain; otherwise it reports not run. run loads the same strategies, looks up each one's
 * automatic fill by id, copies that fill's model into the strategy and updates it. Strategies
 * whose fill record is missing are logged and left as they are. Both methods catch every
 * exception: check then reports not run, and run always returns OK.
 */
package com.selnotix.kmss.sys.modeling.base.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutoTimeoutStrategy;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutomaticFill;
import com.selnotix.kmss.sys.modeling.base.formDesign.service.IModelingAutoTimeoutStrategyService;
import com.selnotix.kmss.sys.modeling.base.formDesign.service.IModelingAutomaticFillService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingAutoTimeOutStrategyTransferTask implements ISysAdminTransferChecker,ISysAdminTransferTask {

	private final Logger logger = LoggerFactory.getLogger(SysModelingAutoTimeOutStrategyTransferTask.class);

	private IModelingAppModelService modelingAppModelService;
	private IModelingAutomaticFillService modelingAutomaticFillService;

	private IModelingAutoTimeoutStrategyService  modelingAutoTimeoutStrategyService;

	/**
	 * Each service getter looks its bean up by name on the first call and reuses the cached field
	 * afterwards.
	 */
	public IModelingAppModelService getModelingAppModelService(){
		if(modelingAppModelService==null){
			modelingAppModelService=(IModelingAppModelService) SpringBeanUtil.getBean("modelingAppModelService");
		}
		return modelingAppModelService;
	}

	public IModelingAutomaticFillService getModelingAutomaticFillService(){
		if (modelingAutomaticFillService == null) {
			modelingAutomaticFillService = (IModelingAutomaticFillService) SpringBeanUtil.getBean("modelingAutomaticFillService");
		}
		return modelingAutomaticFillService;
	}

	public IModelingAutoTimeoutStrategyService getModelingAutoTimeoutStrategyService(){
		if(modelingAutoTimeoutStrategyService==null){
			modelingAutoTimeoutStrategyService = (IModelingAutoTimeoutStrategyService) SpringBeanUtil.getBean("modelingAutoTimeoutStrategyService");
		}
		return modelingAutoTimeoutStrategyService;
	}

	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		try {
			ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil.getBean("sysAdminTransferTaskService");
			String uuid = sysAdminTransferCheckContext.getUUID();
			List list = new ArrayList();
			// Only the first matching transfer record is considered when there are several.
			list = sysAdminTransferTaskService.getBaseDao().findValue(null, "sysAdminTransferTask.fdUuid='" + uuid + "'", null);
			if(list.size()>0){
				SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask) list.get(0);
				// Status 1 is treated as already completed, so the strategy query below is
				// skipped.
				if(sysAdminTransferTask.getFdStatus()==1){
					return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
				}
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("modelingAutoTimeoutStrategy.modelMain is null");
			// Uses the same condition as run, so once every strategy has a model, check reports
			// the task as run even if run was never invoked.
			List<ModelingAutoTimeoutStrategy> count = getModelingAutoTimeoutStrategyService().findValue(hqlInfo);
			if(count.isEmpty()){
				return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
			}

		} catch (Exception e) {
			// On failure, control falls through to TASK_STATUS_NOT_RUNED, so the task still counts
			// as pending.
			logger.error(e.getMessage(),e);
		}

		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {

		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("modelingAutoTimeoutStrategy.modelMain is null");
			// The where block matches check's, so run works on exactly the rows that make check
			// report not run.
			List<ModelingAutoTimeoutStrategy> list = getModelingAutoTimeoutStrategyService().findValue(hqlInfo);
			if(list!=null && !list.isEmpty()){
				for (int i = 0; i < list.size(); i++) {
					ModelingAutoTimeoutStrategy modelingAutoTimeoutStrategy = list.get(i);
					String fdAutomaticFillId = modelingAutoTimeoutStrategy.getFdAutomaticFillId();
					// A missing fill id or a deleted fill record gives null here, which is handled
					// just below.
					ModelingAutomaticFill  modelingAutomaticFill = (ModelingAutomaticFill) getModelingAutomaticFillService().findByPrimaryKey(fdAutomaticFillId);
					if (modelingAutomaticFill == null) {
						logger.warn("数据迁移：低代码平台超时策略对应的自动填充记录不存在：" + fdAutomaticFillId);
						// A skipped strategy keeps a null modelMain, so check will keep reporting
						// the task as not run while any such row remains.
						continue;
					}
					// After this update the row no longer matches "modelMain is null"; for
					// example, with three such strategies all updated, the next check finds an
					// empty list and returns TASK_STATUS_RUNED.
					modelingAutoTimeoutStrategy.setModelMain(modelingAutomaticFill.getFdModel());
					getModelingAutoTimeoutStrategyService().update(modelingAutoTimeoutStrategy);
				}
			}
		} catch (Exception e) {
			// An exception ends the loop early, leaving any remaining strategies unprocessed, yet
			// the method still returns OK.
			logger.error("数据迁移：低代码平台超时策略重新保存出错："+e.getMessage(),e);
		}
		return SysAdminTransferResult.OK;
	}
}
