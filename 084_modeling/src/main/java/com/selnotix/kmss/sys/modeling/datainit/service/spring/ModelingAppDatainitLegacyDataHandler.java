/*
 * Creates a first version for each modeling application that has none, once the root Spring
 * context has finished refreshing. onApplicationEvent accepts only the refresh of the context with
 * no parent, then calls initApplicationVersion. That method queries the ids of applications
 * without a version and passes each id to the version service. Both services are injected through
 * the setters and must be set before the refresh event arrives.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppVersionService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class ModelingAppDatainitLegacyDataHandler
        implements ApplicationListener<ContextRefreshedEvent> {

    private static Logger logger = LoggerFactory
            .getLogger(ModelingAppDatainitLegacyDataHandler.class);

    private IModelingApplicationService modelingApplicationService;

    private IModelingAppVersionService modelingAppVersionService;

    public void setModelingApplicationService(
            IModelingApplicationService modelingApplicationService) {
        this.modelingApplicationService = modelingApplicationService;
    }

    public void setModelingAppVersionService(
            IModelingAppVersionService modelingAppVersionService) {
        this.modelingAppVersionService = modelingAppVersionService;
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // 只在根容器刷新时处理，避免重复执行
        if (event.getApplicationContext().getParent() == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("开始处理业务建模相关历史遗留数据");
            }
            initApplicationVersion();
        }
    }

    public void initApplicationVersion() {
        HQLInfo hqlInfo = new HQLInfo();
        try {
            hqlInfo.setSelectBlock("modelingApplication.fdId");
            // The left join keeps applications that have no version row, so the where clause can
            // select exactly those.
            hqlInfo.setJoinBlock(
                    "left join modelingApplication.fdVersion fdVersion");
            hqlInfo.setWhereBlock("fdVersion is null");
            // Only fdId is selected, so the result is a list of id strings; a null or empty list
            // means there is nothing to do.
            List<String> list = modelingApplicationService.findValue(hqlInfo);
            if (list != null && !list.isEmpty()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("没有版本的应用数量：" + list.size());
                }
                for (String id : list) {
                    // Each id has its own try, so one application that fails is logged and the
                    // remaining ids are still processed.
                    try {
                        modelingAppVersionService.addFirstVersionByAppId(id);
                    } catch (Exception e) {
                        logger.error("应用初始化版本失败：" + id, e);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so startup continues.
            logger.error(e.getMessage(), e);
        }
    }

}
