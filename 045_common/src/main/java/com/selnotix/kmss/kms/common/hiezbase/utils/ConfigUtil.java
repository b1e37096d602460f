/*
 * Looks up the configuration for an app id in the plugin-parsed config map and rejects it unless
 * it is usable. The checks run in this order: the map exists, the entry is found, the switch is
 * on, and the name, id and key are all filled. The first check that fails throws HiezBizException
 * with a message.
 */
package com.selnotix.kmss.kms.common.hiezbase.utils;

import com.selnotix.kmss.kms.common.hiezbase.bean.HiezBaseConfig;
import com.selnotix.kmss.kms.common.hiezbase.constants.PluginConstant;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezBizException;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 海之知 配置工具类
 */
public class ConfigUtil {

    public static HiezBaseConfig getConfig(String appId) throws HiezBizException {
        Map<String, HiezBaseConfig> map = (Map<String, HiezBaseConfig>) PluginUtil.get(PluginConstant.PLUGIN_HIEZ_CONFIG);
        if (MapUtils.isEmpty(map)){
            throw new HiezBizException("请在后台中配置海乂知相关的配置信息");
        }
        // The id is stripped of surrounding whitespace before the lookup, so " abc " finds the
        // entry stored under "abc".
        HiezBaseConfig config = map.get(StringUtils.strip(appId));
        if (config == null){
            throw new HiezBizException("海乂知后台中不存在改应用配置信息， appId: " + appId);
        }
        if (!config.isEnable()){
            throw new HiezBizException("海乂知开关未开启，" + config.getSourceModule());
        }
        if (StringUtils.isBlank(config.getAppName()) || StringUtils.isBlank(config.getAppId()) || StringUtils.isBlank(config.getAppKey())){
            throw new HiezBizException("请在后台配置中配置应用名称、应用ID、应用秘钥");
        }
        return config;
    }
}
