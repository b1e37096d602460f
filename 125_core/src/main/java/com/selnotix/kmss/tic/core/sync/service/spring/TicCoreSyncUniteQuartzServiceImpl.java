/*
 * Entry point for a scheduled sync job. It reads the job id from the soapQuartzId key of the job's
 * JSON parameter, loads the job, and walks its temp functions. For each one it resolves the base
 * function and hands it to an executor chosen by function type: type "1" is created by reflection
 * from a fixed class name, and any other type is looked up through TicMiddlewareService. Functions
 * with no base id, base function, type or executor are skipped without logging. An executor
 * exception stops the remaining functions and propagates.
 */
package com.selnotix.kmss.tic.core.sync.service.spring;

import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;
import com.selnotix.kmss.tic.core.common.service.ITicCoreFuncBaseService;
import com.selnotix.kmss.tic.core.middleware.TicMiddlewareService;
import com.selnotix.kmss.tic.core.sync.model.TicCoreSyncJob;
import com.selnotix.kmss.tic.core.sync.model.TicCoreSyncTempFunc;
import com.selnotix.kmss.tic.core.sync.service.ITicCoreSyncJobService;
import com.selnotix.kmss.tic.core.sync.service.ITicCoreSyncUniteQuartzService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TicCoreSyncUniteQuartzServiceImpl {

    private static final Log logger = LogFactory.getLog(TicCoreSyncUniteQuartzServiceImpl.class);

    //获取任务service
    private ITicCoreSyncJobService ticCoreSyncJobService = (ITicCoreSyncJobService) SpringBeanUtil.getBean("ticCoreSyncJobService");

    /**
     * Both services are fetched from Spring when this object is constructed, so the Spring context
     * must already be available at that point.
     */
    private ITicCoreFuncBaseService ticCoreFuncBaseService = (ITicCoreFuncBaseService) SpringBeanUtil.getBean("ticCoreFuncBaseService");


    public void methodJob(SysQuartzJobContext sysQuartzJobContext) throws Exception {
        logger.debug("开始执行SAP定时任务");
        // The job parameter must parse as a JSON object; if soapQuartzId is absent, the id is
        // null.
        JSONObject jsonObj = JSONObject.fromObject(sysQuartzJobContext.getParameter());
        String ticCoreSyncId = (String) jsonObj.get("soapQuartzId");
        //获取soap定时任务信息
        TicCoreSyncJob ticCoreSyncJob = (TicCoreSyncJob) ticCoreSyncJobService.findByPrimaryKey(ticCoreSyncId);
        // A missing job is logged as a warning and the run ends quietly instead of failing.
        if (ticCoreSyncJob == null) {
            logger.warn("找不到定时任务信息,抛弃当前同步动作~");
            return;
        }

        //遍历每种功能
        for(TicCoreSyncTempFunc tempFunc :ticCoreSyncJob.getFdFuncInfo()){
            String functId = tempFunc.getFdFuncBaseId();
            if (StringUtil.isNull(functId)) {
                continue;
            }
            TicCoreFuncBase ticBase = ticCoreFuncBaseService.findFunc(functId);
            if (ticBase == null || ticBase.getFdFuncType() == null) {
                continue;
            }
            ITicCoreSyncUniteQuartzService iTicCoreSyncUniteQuartzService = null;
            String funcType = String.valueOf(ticBase.getFdFuncType());
            if("1".equals(funcType)){
                //根据功能类型创建类对象
                Class<?> clazz = Class.forName("com.selnotix.kmss.tic.sap.sync.service.spring.TicSapSyncUniteQuartzService");
                // A fresh executor is created for each type-1 function, and it is created outside
                // Spring, so Spring performs no injection on it.
                iTicCoreSyncUniteQuartzService = (ITicCoreSyncUniteQuartzService) clazz.newInstance();
            }else{
                //根据功能类型获取bean
                iTicCoreSyncUniteQuartzService = TicMiddlewareService.getTicCoreSyncUniteQuartzService(funcType);
            }
            if (iTicCoreSyncUniteQuartzService == null) {
                continue;
            }
            // Functions run one after another, and the first exception here leaves the rest of the
            // job's functions unexecuted.
            iTicCoreSyncUniteQuartzService.executeFuncByTask(ticCoreSyncJob, tempFunc, ticBase);
        }
    }

}
