/*
 * Collects module registrations from plugin extensions into a map keyed by model name, and hands
 * that map back as the parse result. init is called once for each matching extension. Each call
 * reads three parameters, skips the extension if any of them is blank, and stores a bean under its
 * model name. A later extension with the same model name therefore replaces an earlier one. result
 * returns this same map instance.
 */
package com.selnotix.kmss.kms.common.hiezbase.service.spring;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.kms.common.hiezbase.bean.HiezModuleBean;
import com.selnotix.kmss.kms.common.hiezbase.service.IPluginParseService;
import com.selnotix.kmss.sys.authentication.ssoclient.Logger;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 海之知 模块对应的模型 注册的地方
 */
public class ModulesPluginParseServiceImpl implements IPluginParseService{

    private Map<String, HiezModuleBean> typeMap = new HashMap<>();

    @Override
    public void init(IExtension iExtension) {
        // 0-知识 1 -百科 3-评论(评论与文档是同一个类型)  4-文库
        String messageKey = Plugin.getParamValueString(iExtension, "messageKey");
        String fdModelName = Plugin.getParamValueString(iExtension, "fdModelName");
        String type = Plugin.getParamValueString(iExtension, "type");
        // All three parameters must be non-blank, or the extension is ignored without a log entry.
        if (StringUtils.isBlank(messageKey) || StringUtils.isBlank(fdModelName) || StringUtils.isBlank(type)){
            return;
        }
        try {
            typeMap.put(fdModelName, new HiezModuleBean(messageKey, fdModelName, type));
        }catch (Exception e){
            Logger.error(e.getMessage(), e);
        }
    }

    @Override
    public <T> T result() {
        return (T) typeMap;
    }

}
