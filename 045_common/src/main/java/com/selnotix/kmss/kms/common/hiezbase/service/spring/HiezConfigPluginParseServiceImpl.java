/*
 * Collects Hiez configurations from plugin extensions into a map keyed by appId. Each init call
 * looks up the Spring bean named by the extension's serviceBean parameter, asks it for its config
 * and stores that config. result hands back the same map, so it reflects every init call made so
 * far.
 */
package com.selnotix.kmss.kms.common.hiezbase.service.spring;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.kms.common.hiezbase.bean.HiezBaseConfig;
import com.selnotix.kmss.kms.common.hiezbase.service.IGetHiezConfigService;
import com.selnotix.kmss.kms.common.hiezbase.service.IPluginParseService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @className com.selnotix.kmss.kms.common.hiezbase.service.spring.HiezConfigPluginParseServiceImpl
 * @description hiez 配置项拓展点解析实现
 */
public class HiezConfigPluginParseServiceImpl implements IPluginParseService {
    private Map<String, HiezBaseConfig> result = new HashMap<>();

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void init(IExtension extension) {
        // A blank bean name, a null bean or a null config skips the extension quietly. Any
        // exception is logged and the extension is skipped, so one failing bean does not stop the
        // rest.
        String serviceBean = Plugin.getParamValueString(extension, "serviceBean");
        if(StringUtils.isBlank(serviceBean)){
            return ;
        }
        try {
            IGetHiezConfigService getHiezConfigService = (IGetHiezConfigService) SpringBeanUtil.getBean(serviceBean);
            if(getHiezConfigService == null){
                return ;
            }
            HiezBaseConfig config = getHiezConfigService.getConfig();
            if(config == null){
                return ;
            }
            // A second config with the same appId replaces the first.
            result.put(config.getAppId(),config);
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
    }

    @Override
    public <T> T result() {
        return (T)result;
    }
}
