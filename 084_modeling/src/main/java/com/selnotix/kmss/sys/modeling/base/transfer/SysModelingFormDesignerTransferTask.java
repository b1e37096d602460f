/*
 * Data-migration task that regenerates the form JSPs of every form template whose fdKey is
 * "modelingApp". check reports the task as already run if the transfer record with the context's
 * UUID has status 1, or if no template with that key exists; otherwise it reports not run. run
 * selects the fdModelId of those templates, removes nulls and duplicates, and passes the remaining
 * ids in one call to the JSP update service. Every service is looked up by bean name on first use
 * and then cached. Both methods catch every exception: check then reports not run, and run always
 * returns OK.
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
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTempateJspUpdateService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingFormDesignerTransferTask implements ISysAdminTransferChecker, ISysAdminTransferTask{
	private final Logger logger = LoggerFactory.getLogger(SysModelingFormDesignerTransferTask.class);
	private IModelingAppModelService modelingAppModelService;
	private ISysFormTemplateService sysFormTemplateService;

	private ISysFormTempateJspUpdateService sysFormTempateJspUpdateService;

	public IModelingAppModelService getModelingAppModelService() {
		if (modelingAppModelService == null) {
			modelingAppModelService = (IModelingAppModelService) SpringBeanUtil.getBean("modelingAppModelService");
		}
		return modelingAppModelService;
	}

	public ISysFormTemplateService getSysFormTemplateService() {
		if (sysFormTemplateService == null) {
			sysFormTemplateService = (ISysFormTemplateService) SpringBeanUtil.getBean("sysFormTemplateService");
		}
		return sysFormTemplateService;
	}

	private ISysFormTempateJspUpdateService getSysFormTempateJspUpdateService() {
		if (sysFormTempateJspUpdateService == null) {
			sysFormTempateJspUpdateService = (ISysFormTempateJspUpdateService) SpringBeanUtil.getBean("sysFormTempateJspUpdateService");
		}
		return sysFormTempateJspUpdateService;
	}

	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		try {
			ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil.getBean("sysAdminTransferTaskService");
			String uuid = sysAdminTransferCheckContext.getUUID();
			List list = new ArrayList<>();
			// Only the first matching transfer record is considered, and status 1 is read as
			// completed.
			list = sysAdminTransferTaskService.getBaseDao().findValue(null, "sysAdminTransferTask.fdUuid='" + uuid + "'", null);
			if(list.size()>0){
				SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask) list.get(0);
				if(sysAdminTransferTask.getFdStatus()==1){
					return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
				}
			}
			HQLInfo hqlInfo = new HQLInfo();
			// Only the existence of rows matters here, so the template id is selected just to
			// count matches.
			hqlInfo.setSelectBlock("sysFormTemplate.fdId");
			hqlInfo.setWhereBlock("sysFormTemplate.fdKey=:fdKey");
			hqlInfo.setParameter("fdKey","modelingApp");
			// An empty result means there are no modeling templates, so the migration is reported
			// as run.
			List<String> count = getSysFormTemplateService().findValue(hqlInfo);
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
			// run selects fdModelId, not the fdId that check selects, so the ids sent for update
			// are model ids.
			hqlInfo.setSelectBlock("sysFormTemplate.fdModelId");
			hqlInfo.setWhereBlock("sysFormTemplate.fdKey=:fdKey");
			hqlInfo.setParameter("fdKey","modelingApp");
			// Rows may come back as single values or as Object[] arrays, so the loop below accepts
			// both shapes.
			List<Object> fdIdList = getSysFormTemplateService().findValue(hqlInfo);

			// The set removes duplicates: model ids "a", "a", "b" give two ids. The order of the
			// returned rows is not kept.
			Set<String> ids = new HashSet<>();
			if (fdIdList != null && !fdIdList.isEmpty()) {
				for (Object obj : fdIdList) {
					if (obj == null) {
						continue;
					}
					// Only the first column of an array row is used; empty arrays and null first
					// elements are skipped.
					if (obj instanceof Object[]) {
						Object[] objs = (Object[]) obj;
						if (objs.length == 0) {
							continue;
						}
						if (objs[0] != null) {
							ids.add((String) objs[0]);
						}
					} else {
						// A non-String value would throw ClassCastException here, which the outer
						// catch handles, so no ids are sent for that run.
						ids.add((String) obj);
					}
				}

				// The service is called only when at least one non-null id was collected.
				if (!ids.isEmpty()) {
					List<String> fdIds = new ArrayList<>(ids);
					getSysFormTempateJspUpdateService().updateTemplateJspByIds(fdIds);
				}
			}
		} catch (Exception e) {
			// The error is logged, and the method still returns OK below.
			logger.error("数据迁移：业务建模表单重新保存出错："+e.getMessage(),e);
		}
		return SysAdminTransferResult.OK;
	}
}
