/*
 * Supplies the entries for the mobile personal page from plugin extensions named config under the
 * mobile my extension point, each as a map with url and name. getLinks loads the list lazily
 * through initLinks and then returns the stored list.
 */
package com.selnotix.kmss.sys.person.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysPersonMlinkUtil {

    /**
     * 扩展点ID
     */
    private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.sys.person.mobile.my";

    /**
     * Null until the first load, and replaced whole by initLinks.
     */
    private static volatile List<Map<String, String>> myLinks = null;

    /**
     * Fills a new list and then replaces the stored one. The "message" parameter is stored under the key "name".
     */
    private static synchronized void initLinks() {
        List<Map<String, String>> links = new ArrayList<Map<String, String>>();
        IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
        IExtension[] extensions = point.getExtensions();
        for (IExtension extension : extensions) {
            if ("config".equals(extension.getAttribute("name"))) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("url", Plugin.getParamValueString(extension, "url"));
                map.put("name", Plugin.getParamValueString(extension, "message"));
                links.add(map);
            }
        }
        myLinks = links;
    }

    public static List<Map<String, String>> getLinks() {
        // An empty list counts as not loaded, so when no extension matches, every call reads the
        // extension point again. Because initLinks is synchronized, two loads never run at the
        // same time.
        if (ArrayUtil.isEmpty(myLinks)) {
            initLinks();
        }
        return myLinks;
    }
}
