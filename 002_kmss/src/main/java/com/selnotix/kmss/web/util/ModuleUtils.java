/*
 * Singleton that finds the current module configuration and maps short form names to form class
 * names. getModuleConfig searches request, then session, then servlet context attributes under one
 * key. getFormName builds its lookup map on its first call from the model classes listed in
 * SysDataDict, and later calls read from that map.
 */
package com.selnotix.kmss.web.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.web.config.ModuleConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ModuleUtils
{
  private static final ModuleUtils instance = new ModuleUtils();
  /**
   * Null until the first getFormName call fills it, after which it is never rebuilt.
   */
  private Map<String, String> formMapping;

  public static ModuleUtils getInstance()
  {
    return instance;
  }

  protected ModuleUtils()
  {
  }

  public ModuleConfig getModuleConfig(HttpServletRequest request)
  {
    ModuleConfig mc = (ModuleConfig)request.getAttribute(ModuleConfig.MODULE_CONFIG_KEY);
    if (mc == null) {
      // getSession() creates a session when none exists, so this fallback can start one.
      mc = (ModuleConfig)request.getSession().getAttribute(ModuleConfig.MODULE_CONFIG_KEY);
      if (mc == null)
        mc = (ModuleConfig)request.getServletContext().getAttribute(ModuleConfig.MODULE_CONFIG_KEY);
    }
    return mc;
  }

  /**
   * Synchronized so only one thread builds the map and no caller reads it half-filled.
   */
  public synchronized String getFormName(String formType) {
    if (this.formMapping == null) {
      this.formMapping = new HashMap<>();
      List<String> list = SysDataDict.getInstance().getModelInfoList();
      for (String name : list)
        try {
          Object obj = ClassUtils.forName(name).newInstance();
          // A listed class that fails to load or instantiate, or is not an IBaseModel, is left out
          // of the map.
          if ((obj instanceof IBaseModel)) {
            IBaseModel model = (IBaseModel)obj;
            Class<?> formClass = model.getFormClass();
            if (formClass != null) {
              String formName = formClass.getName();
              String prefix = formName.substring(formName.lastIndexOf(".") + 1);
              // Key is the simple class name with its first letter lowercased, so com.x.FooForm is
              // stored as fooForm; a later class with the same key replaces the earlier one.
              this.formMapping.put(prefix.substring(0, 1).toLowerCase() + prefix.substring(1), formName);
            }
          }
        }
        catch (Exception localException)
        {
        }
    }
    return this.formMapping.get(formType);
  }
}
