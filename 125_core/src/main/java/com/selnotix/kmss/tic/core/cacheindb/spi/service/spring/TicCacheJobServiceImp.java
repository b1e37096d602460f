/*
 * Runs on each trigger of a cache job: parses the JSON parameter stored with the job, checks the
 * function's sync config, and then removes the job, updates its cron expression or refreshes the
 * cache. The refresh loads the stored cache parameter by conditions UUID and calls cache on the
 * Spring bean named by its fdServiceName. The sync-job, scheduler and parameter services come
 * through setters, while the lock service is fetched from Spring on first use.
 */
package com.selnotix.kmss.tic.core.cacheindb.spi.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.selnotix.kmss.component.locker.interfaces.IComponentLockService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.service.ISysQuartzJobService;
import com.selnotix.kmss.tic.core.cacheindb.config.model.TicCacheSyncJob;
import com.selnotix.kmss.tic.core.cacheindb.config.service.ITicCacheSyncJobService;
import com.selnotix.kmss.tic.core.cacheindb.spi.model.TicCacheParameter;
import com.selnotix.kmss.tic.core.cacheindb.spi.service.ITicCacheJobService;
import com.selnotix.kmss.tic.core.cacheindb.spi.service.ITicCacheParameterService;
import com.selnotix.kmss.tic.core.cacheindb.spi.service.TicCacheSynchroModel;
import com.selnotix.kmss.tic.core.mapping.plugins.control.ITicCoreMappingControlDispatcher;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

public class TicCacheJobServiceImp implements ITicCacheJobService{

    private ISysQuartzJobService sysQuartzJobService;

    private ITicCacheSyncJobService ticCacheSyncJobService;

    private ITicCacheParameterService ticCacheParameterService;

    public void setSysQuartzJobService(ISysQuartzJobService sysQuartzJobService) {
        this.sysQuartzJobService = sysQuartzJobService;
    }

    public void setTicCacheSyncJobService(
            ITicCacheSyncJobService ticCacheSyncJobService) {
        this.ticCacheSyncJobService = ticCacheSyncJobService;
    }

    public void setTicCacheParameterService(
            ITicCacheParameterService ticCacheParameterService) {
        this.ticCacheParameterService = ticCacheParameterService;
    }

    /**
     * Filled on the first getter call and reused afterwards.
     */
    IComponentLockService componentLockService=null;
    private IComponentLockService getComponentLockService(){
        if(componentLockService==null) {
            componentLockService=(IComponentLockService) SpringBeanUtil.getBean("componentLockService");
        }
        return componentLockService;
    }
    
    @Override
    public void doCacheData(SysQuartzJobContext jobContext) {
        System.out.println(new StringBuilder(String.valueOf(DateUtil.convertDateToString(new Date(),
                "yyyy-MM-dd HH:mm:ss"))).append(" ").append(jobContext.getParameter()).toString());
        String parameter=jobContext.getParameter();
        JSONObject json=JSONObject.parseObject(parameter,Feature.OrderedField);
        // Returns without work when the parameter lacks fdConditionUuid, when fdFuncId is given
        // but matches no sync config, or when fdQuartzId is missing.
        if(!json.containsKey("fdConditionUuid")) {
            return ;
        }
        TicCacheSynchroModel model=new TicCacheSynchroModel();
        model.setFdId(json.getString("fdConditionUuid"));
        try {
            TicCacheSyncJob syncJob=null;
            if(json.containsKey("fdFuncId")) {
                syncJob = ticCacheSyncJobService.findByFuncId(
                        json.getString("fdFuncId"), null);
                if(syncJob==null) {
                    return ;
                }
            }
            if(!json.containsKey("fdQuartzId")) {
                return ;
            }
            SysQuartzJob job =(SysQuartzJob)sysQuartzJobService.findByPrimaryKey(json.getString("fdQuartzId"), SysQuartzJob.class.getName() , true);
            // Config changes take effect on the next trigger and skip that run's refresh: a
            // disabled cache deletes the job, and a changed cron expression is copied onto the job
            // and saved.
            if(syncJob!=null && !syncJob.getFdUseCache()) {
                sysQuartzJobService.delete(job);
                return ;
            }
            if(syncJob!=null && !job.getFdCronExpression().equals(syncJob.getFdCronExpression())) {
                job.setFdCronExpression(syncJob.getFdCronExpression());
                sysQuartzJobService.update(job);
                return ;
            }
            if(json.containsKey("fdConditionUuid")) {
                TicCacheParameter ticCacheParameter = ticCacheParameterService
                        .findByUuId(json.getString("fdConditionUuid"));
                // Only parameters with a service name are refreshed; the name must resolve to a
                // Spring bean implementing the mapping dispatcher.
                if(StringUtil.isNotNull(ticCacheParameter.getFdServiceName())) {
                    ITicCoreMappingControlDispatcher ticControlDispatcher=
                            (ITicCoreMappingControlDispatcher)SpringBeanUtil.getBean(ticCacheParameter.getFdServiceName());
                    ticControlDispatcher.cache(ticCacheParameter);
                }

            }
        }
        catch(Exception ex) {
            // Every exception is printed and swallowed, so the scheduler sees the run end
            // normally.
            ex.printStackTrace();
        }
    }
}
