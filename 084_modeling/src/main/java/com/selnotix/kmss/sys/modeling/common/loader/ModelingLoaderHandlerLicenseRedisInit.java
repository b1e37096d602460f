/*
 * On the first cluster-ready event, calls doRedisInit on four modeling services, but only if the
 * modeling queue thread pool reports it has started. The isInit flag makes later events return at
 * once. It is set before the pool check, so a first event that finds the pool not started skips
 * the Redis load for good on this instance. Each service is fetched by bean name at call time, and
 * the services are initialized one after another.
 */
package com.selnotix.kmss.sys.modeling.common.loader;

import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.modeling.base.application.service.IModelingExternalQueryService;
import com.selnotix.kmss.sys.modeling.base.application.service.IModelingExternalShareService;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.main.queue.service.spring.ModelingQueueThreadPoolManager;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;

public class ModelingLoaderHandlerLicenseRedisInit extends ModelingLoaderHandlerAbstract implements ApplicationListener<Event_ClusterReady> {

    private static Logger logger = LoggerFactory.getLogger(ModelingLoaderHandlerLicenseRedisInit.class);

    private boolean isInit = false;

    @Override
    public void onApplicationEvent(Event_ClusterReady event_clusterReady) {
        if (isInit) {
            return;
        }
        isInit = true;
        ModelingQueueThreadPoolManager executor = ModelingQueueThreadPoolManager.getInstance();
        if (executor.isStarted()) {
            logger.info("业务建模启动项 ModelingLoaderHandlerLicenseRedisInit  start");
            doRedisInit();
            logger.info("业务建模启动项 ModelingLoaderHandlerLicenseRedisInit end");
        }
    }

    private void doRedisInit() {
        // 应用
        IModelingAppModelService modelingAppModelService = (IModelingAppModelService) SpringBeanUtil.getBean("modelingAppModelService");
        // Order is app models, external query, external share, then mobile apps. An exception in
        // one stops the rest and propagates out of onApplicationEvent.
        modelingAppModelService.doRedisInit();
        // 外部查询
        IModelingExternalQueryService modelingExternalQueryService = (IModelingExternalQueryService) SpringBeanUtil.getBean("modelingExternalQueryService");
        modelingExternalQueryService.doRedisInit();
        // 外部共享
        IModelingExternalShareService modelingExternalShareService = (IModelingExternalShareService) SpringBeanUtil.getBean("modelingExternalShareService");
        modelingExternalShareService.doRedisInit();
        // 移动应用
        IModelingAppMobileService modelingAppMobileService = (IModelingAppMobileService) SpringBeanUtil.getBean("modelingAppMobileService");
        modelingAppMobileService.doRedisInit();

    }
}
