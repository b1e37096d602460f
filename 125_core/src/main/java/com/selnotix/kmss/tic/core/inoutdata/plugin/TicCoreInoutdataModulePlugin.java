/*
 * Reads and caches the import/export module items registered on the extension point, turning each
 * extension named inoutModule into a string map of its seven parameters. getConfigs loads the list
 * lazily under a class lock and returns the shared list. getConfigByKey calls it first and then
 * picks one entry by module key and module type.
 */
package com.selnotix.kmss.tic.core.inoutdata.plugin;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 导入导出模块扩展机制
 * 
 */
public class TicCoreInoutdataModulePlugin {

  private static final Log logger = LogFactory.getLog(TicCoreInoutdataModulePlugin.class);

  private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.tic.core.inoutdata.service";

  public static final String ITEM = "inoutModule"; // 模块扩展点

  public static final String moduleKey = "moduleKey";// 数据的模块名

  public static final String moduleType = "moduleType";// 数据的应用机制

  public static final String messageKey = "messageKey";// 模块的显示名称

  public static final String springName = "springName";// 模块对应的业务service

  public static final String showName = "showName";// 树结构下的文字显示

  public static final String parentRelation = "parentRelation";// 父级分类

  public static final String parentShowName = "parentShowName";// 父级分类的显示名字

  // 所有的模块扩展点
  private static volatile List<Map<String, String>> configs = new ArrayList<Map<String, String>>();

  /**
   * The empty list doubles as the not-loaded marker, so if no extension matches, the extension
   * point is scanned again on every call. Callers receive the cached list itself.
   */
  public static List<Map<String, String>> getConfigs() {
    if (configs.isEmpty()) {
      synchronized (TicCoreInoutdataModulePlugin.class) {
        // Checked again inside the lock because another thread may have finished loading while
        // this one waited.
        if (configs.isEmpty()) {
          List<Map<String, String>> loaded = new ArrayList<Map<String, String>>();
          IExtensionPoint xpoint = Plugin
              .getExtensionPoint(EXTENSION_POINT_ID);
          IExtension[] extensions = xpoint.getExtensions();
          for (IExtension ext : extensions) {
            if (ITEM.equals(ext.getAttribute("name"))) {
              Map<String, String> params = new HashMap<String, String>();
              params.put(moduleKey,
                  Plugin.getParamValueString(ext, moduleKey));
              params.put(moduleType,
                  Plugin.getParamValueString(ext, moduleType));
              params.put(messageKey,
                  Plugin.getParamValueString(ext, messageKey));
              params.put(springName,
                  Plugin.getParamValueString(ext, springName));
              params.put(showName,
                  Plugin.getParamValueString(ext, showName));
              params.put(parentRelation,
                  Plugin.getParamValueString(ext, parentRelation));
              params.put(parentShowName,
                  Plugin.getParamValueString(ext, parentShowName));
              loaded.add(params);
            }
          }
          // The list is filled in a local variable and published in one volatile write, so readers
          // outside the lock never see a half-built list.
          configs = loaded;
        }
      }
      if (logger.isDebugEnabled()) {
        logger.debug("加载导入导出扩展点项" + configs.size() + "个");
      }
    }
    return configs;
  }

  /**
   * Returns null when either argument is null or empty, or when nothing matches. If several items
   * share the same key and type, the first in extension order wins.
   */
  public static Map<String, String> getConfigByKey(String key,String modoluType) {
    if (StringUtil.isNull(key) || StringUtil.isNull(modoluType)) {
      return null;
    }
    getConfigs();
    for (Map<String, String> map : configs) {
      String value = map.get(moduleKey);
      String moduleTypeValue = map.get(moduleType);
      if (key.equals(value) && modoluType.equals(moduleTypeValue)) {
        return map;
      }
    }
    return null;
  }

}
