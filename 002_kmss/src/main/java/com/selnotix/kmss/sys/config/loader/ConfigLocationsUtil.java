package com.selnotix.kmss.sys.config.loader;

import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;

/**
 * 配置文件位置工具：与插件框架的PluginConfigLocationsUtil是同一个工具
 * （getWebContentPath、getKmssConfigPath、getConfigLocationArray、getConfigLocations）
 */
public class ConfigLocationsUtil extends PluginConfigLocationsUtil {

}
