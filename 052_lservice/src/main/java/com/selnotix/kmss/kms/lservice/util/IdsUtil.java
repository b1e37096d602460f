/*
 * Maps each customer model name to the IAuthorizeIds service declared in an "ids" extension of the
 * lservice extension point. The map is built once on first use, under a private lock, and then
 * read without locking.
 */
package com.selnotix.kmss.kms.lservice.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.kms.lservice.auth.interfaces.IAuthorizeIds;

import java.util.HashMap;
import java.util.Map;

public class IdsUtil {

    private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.kms.lservice";
    private final static String ITEMNAME = "ids";

    private static final String SERVICENAME = "serviceName";

    private static final String CUSTOMER_NAME = "customerName";

    private static final Object locker = new Object();

    /**
     * null means not yet loaded. Unlike the list caches, an empty map counts as loaded, so the
     * extension point is scanned at most once.
     */
    private static volatile Map<String, IAuthorizeIds> itemMap = null;

    /**
     * Returns null when no "ids" extension is registered for the given customer name.
     */
    public static IAuthorizeIds getService(String customerName) {
        if (itemMap != null) {
            return itemMap.get(customerName);
        }
        synchronized (locker) {
            if (itemMap == null) {
                loadItemMap();
            }
            return itemMap.get(customerName);
        }
    }

    private static void loadItemMap() {
        Map<String, IAuthorizeIds> map = new HashMap<String, IAuthorizeIds>();
        IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
        IExtension[] extensions = point.getExtensions();
        for (IExtension extension : extensions) {
            if (ITEMNAME.equals(extension.getAttribute("name"))) {
                // If two extensions use the same customer name, the later one replaces the earlier
                // in the map.
                map.put(Plugin.getParamValueString(extension, CUSTOMER_NAME),
                        (IAuthorizeIds) Plugin.getParamValue(extension, SERVICENAME));
            }
        }
        // The map is assigned only after it has been filled, so lock-free readers never see a
        // partial map.
        itemMap = map;
    }
}
