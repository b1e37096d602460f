/*
 * Collects profile filter services contributed through an extension point. Each extension named
 * profileFilter supplies a Spring bean name and a list of module prefixes, and every prefix is
 * mapped to that bean in a shared map. getFilter loads the extensions and returns the services
 * found in that map.
 */
package com.selnotix.kmss.sys.profile.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.profile.interfaces.ISysProfilePluginFilter;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 个人配置中心筛选服务扩展点
 *
 */
public class SysProfileFilterPluginUtil {

    private static Logger logger = LoggerFactory.getLogger(SysProfileFilterPluginUtil.class);
    
    private static final String POINT_ID = "com.selnotix.kmss.sys.profile.filter";
    
    private static final String item_name = "profileFilter";
    
    private static final String PARAM_MODULEPREFIXS = "modulePrefixs";
    
    private static final String PARAM_SEVICENAME = "serviceName";
    
    private static Map<String, ISysProfilePluginFilter> resultMap = new HashMap<>();
    
    private static boolean isload = false;
	
    public static List<ISysProfilePluginFilter> getFilter() {
    	isload = false;
		if(!isload) {
			synchronized (SysProfileFilterPluginUtil.class) {
				if(!isload) {
					loadItem();					
				}
			}
		}
		// Returns a new list with one value per prefix entry, so a bean registered for two
		// prefixes appears twice.
		return new ArrayList<>(resultMap.values());
	}

	private static void loadItem() {
		IExtensionPoint point = Plugin.getExtensionPoint(POINT_ID);
		// Without the extension point, or with no extensions, the map is left as it was.
		if (point == null) {
			return;
		}
		IExtension[] allModule = point.getExtensions();
		if (ArrayUtils.isEmpty(allModule)) {
			return;
		}
		for(IExtension extension : allModule) {
			if(item_name.equals(extension.getAttribute("name"))) {
				String prefixs = Plugin.getParamValueString(extension, PARAM_MODULEPREFIXS);
				String serviceName = Plugin.getParamValueString(extension, PARAM_SEVICENAME);
				// Both parameters must be non-blank, or the extension is ignored.
				if(!StringUtils.isBlank(prefixs) && !StringUtils.isBlank(serviceName)) {
					ISysProfilePluginFilter sysProfilePluginFilter = null;
					try {
						sysProfilePluginFilter = (ISysProfilePluginFilter) SpringBeanUtil.getBean(serviceName);
						// A null bean skips only this extension; the remaining extensions are
						// still read. If getBean throws, the error is logged and the prefixes map to
						// null.
						if(sysProfilePluginFilter == null) {
							continue;
						}
					}catch(Exception e) {
						logger.error(e.getMessage(), e);
					}					

					// Prefixes are split on commas or semicolons without trimming; a prefix
					// already mapped is overwritten by the bean of a later extension.
					String[] modulePrefixs = prefixs.split("[,;]");
					for(String prefix : modulePrefixs) {
						resultMap.put(prefix, sysProfilePluginFilter);
					}					
				}
			}			
		}	
	}

}
