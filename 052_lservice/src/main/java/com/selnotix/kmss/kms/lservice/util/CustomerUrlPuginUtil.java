/*
 * Caches the "customerUrl" extensions of the lservice extension point as a list of maps. Each map
 * holds the customer name, producer name and service object.
 */
package com.selnotix.kmss.kms.lservice.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerUrlPuginUtil {
    //组装插件信息
    private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.kms.lservice";
    private static final String CUSTOMER_ITEM = "customerUrl";
    public static final String CUSTOMER_NAME = "customerName";
    public static final String PRODUCER_NAME = "producerName";
    public static final String CUS_URL_SERVICE = "serviceName";
    //加缓存
    private static volatile List<Map<String, Object>> customers = new ArrayList<>();

    /**
     * A non-empty cache is returned without locking. An empty cache is filled under the class
     * lock, with a second check so that only one thread scans. If no extension matches, the list
     * stays empty and every call rescans.
     */
    public static List<Map<String, Object>> getCustomers() {
        if (!customers.isEmpty()) {
            return customers;
        }
        // The list is built in a local and published only when complete.
        synchronized (CustomerUrlPuginUtil.class) {
            if (!customers.isEmpty()) {
                return customers;
            }
            IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
            // Only extensions whose name attribute equals "customerUrl" are kept. Other items of
            // the same point are ignored.
            IExtension[] extensions = point.getExtensions();
            List<Map<String, Object>> loaded = new ArrayList<>();
            Map<String, Object> item;
            for (IExtension extension : extensions) {
                if (CUSTOMER_ITEM.equals(extension.getAttribute("name"))) {
                    item = new HashMap<String, Object>();
                    item.put(CUSTOMER_NAME, Plugin.getParamValueString(extension, CUSTOMER_NAME));
                    item.put(PRODUCER_NAME, Plugin.getParamValueString(extension, PRODUCER_NAME));
                    // The service is stored as the object returned by getParamValue, not as a
                    // string, which is why the map values are Object.
                    item.put(CUS_URL_SERVICE, Plugin.getParamValue(extension, CUS_URL_SERVICE));
                    loaded.add(item);
                }
            }
            // Assigning the volatile field after the loop lets other threads see either the old
            // empty list or the complete new one.
            customers = loaded;
            return loaded;
        }
    }
}
