package com.selnotix.kmss.tic.rest.sync.service.spring;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;
import com.selnotix.kmss.tic.core.log.constant.TicCoreLogConstant;
import com.selnotix.kmss.tic.core.middleware.TicMiddlewareService;
import com.selnotix.kmss.tic.core.sync.model.TicCoreSyncJob;
import com.selnotix.kmss.tic.core.sync.model.TicCoreSyncTempFunc;
import com.selnotix.kmss.tic.core.sync.service.ITicCoreSyncUniteQuartzService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

/**
 * A sync job's REST function: called with the function's input of the job (fdInParam), logged as a
 * sync job call; the time of the run is kept on the job's function (fdLastDate).
 */
public class TicRestSyncUniteQuartzService implements ITicCoreSyncUniteQuartzService {

	@Override
	public void executeFuncByTask(TicCoreSyncJob ticCoreSyncJob, TicCoreSyncTempFunc tempFunc, TicCoreFuncBase ticBase)
			throws Exception {
		JSONObject in = StringUtil.isNull(tempFunc.getFdInParam()) ? new JSONObject() : JSON.parseObject(tempFunc.getFdInParam());
		TicMiddlewareService middleware = (TicMiddlewareService) SpringBeanUtil.getBean("ticMiddlewareService");
		middleware.executeFromExecSource(in, ticBase.getFdId(), TicCoreLogConstant.TIC_CORE_LOG_SOURCE_SYNC_JOB.toString());
		tempFunc.setFdLastDate(new Date());
		((IBaseService) SpringBeanUtil.getBean("ticCoreSyncTempFuncService")).update(tempFunc);
	}
}
