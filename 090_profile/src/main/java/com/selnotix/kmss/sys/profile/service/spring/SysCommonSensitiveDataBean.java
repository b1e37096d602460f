/*
 * Supplies an XML data bean list with one id/name map for each extension of the sensitive config
 * point. Each extension's formName becomes "id" and its name becomes "name"; the request context
 * is not read.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysCommonSensitiveDataBean implements IXMLDataBean {
  @Override
  public List<Object> getDataList(RequestContext requestInfo) throws Exception {
    List<Object> rtnList = new ArrayList<Object>();
    // The list follows the order of the returned extension array; with no extensions it is empty.
    IExtension[] extensions = Plugin.getExtensions(
        "com.selnotix.sys.profile.sensitive.config", "*", "sensitiveConfig");
    for (IExtension extension : extensions) {
      // A new map for each extension, so list entries share no state.
      Map<String, String> moduleMap = new HashMap<>();
      String formName = Plugin.getParamValueString(extension, "formName");
      String name = Plugin.getParamValueString(extension, "name");
      moduleMap.put("id", formName);
      moduleMap.put("name", name);
      rtnList.add(moduleMap);
    }
    return rtnList;
  }
}
