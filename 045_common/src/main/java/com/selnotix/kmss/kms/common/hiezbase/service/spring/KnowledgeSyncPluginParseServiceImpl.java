/*
 * Builds a map from model name to the knowledge sync service that handles it, one entry per plugin
 * extension. init reads the fdModelName and serviceBean parameters, fetches that Spring bean and
 * stores it under the model name. result returns the live map.
 */
package com.selnotix.kmss.kms.common.hiezbase.service.spring;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.kms.common.hiezbase.service.IKmsHiezKnowledgeSyncService;
import com.selnotix.kmss.kms.common.hiezbase.service.IPluginParseService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * @className com.selnotix.kmss.kms.common.hiezbase.service.spring.KnowledgeSyncPluginParseServiceImpl
 * @description 知识同步拓展点解析实现
 */
public class KnowledgeSyncPluginParseServiceImpl implements IPluginParseService {

    private Map<String, IKmsHiezKnowledgeSyncService> result = new HashMap<>();

    @Override
    public void init(IExtension extension) {
        String fdModelName = Plugin.getParamValueString(extension, "fdModelName");
        String serviceBean = Plugin.getParamValueString(extension, "serviceBean");
        // Both parameters must be non-blank and the bean must be non-null, otherwise the extension
        // is skipped; a repeated model name replaces the earlier service. Unlike the config
        // parser, errors from the bean lookup are not caught here and reach the caller.
        if(StringUtils.isBlank(fdModelName) || StringUtils.isBlank(serviceBean)){
            return ;
        }
        IKmsHiezKnowledgeSyncService hiezKnowledgeSyncService = (IKmsHiezKnowledgeSyncService)SpringBeanUtil.getBean(serviceBean);
        if(hiezKnowledgeSyncService != null){
            result.put(fdModelName, hiezKnowledgeSyncService);
        }
    }

    @Override
    public <T> T result() {
        return (T)this.result;
    }
}
