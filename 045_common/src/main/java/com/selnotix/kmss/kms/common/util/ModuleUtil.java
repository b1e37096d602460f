/*
 * Loads the extensions of the plugin extension point com.selnotix.kmss.kms.common whose name
 * attribute is cardInfo or chartInfo, and caches them in two static lists. getTasksCard turns each
 * card extension into a map of icon, text, href, order and auth strings. getTasksChart turns each
 * chart extension into a Task that holds an order and a service bean. Each method fills its list
 * only while the list is empty, under a lock on that list, sorts it by ascending order and returns
 * the shared list itself.
 */
package com.selnotix.kmss.kms.common.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.kms.common.service.IKmsKnowledgeHomeMobileService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleUtil {
    /**
     * Both loaders query this one extension point and tell card entries from chart entries only by
     * the extension's name attribute.
     */
    private final static String EXTENSION_POINT_ID = "com.selnotix.kmss.kms.common";
    private final static String ITEMNAME_CARD = "cardInfo";
    private final static String ITEMNAME_CHART = "chartInfo";

    /**
     * These are the parameter names read from each extension; the card map uses the same strings
     * as its keys, so callers look values up with these constants.
     */
    public final static String SERVICE_BEAN ="serviceBean";
    public final static String ICON ="icon";
    public final static String TEXT = "text";
    public final static String HREF = "href";
    public final static String ORDER = "order";
    public final static String AUTH = "auth";

    /**
     * All threads share this card cache, and it is also the lock that guards its own filling.
     */
    private final static List<Map<String, String>> tasks_card = new ArrayList<Map<String, String>>();

    private final static List<Task> tasks_chart = new ArrayList<Task>();

    public static class Task {

        private int order;
        private IKmsKnowledgeHomeMobileService service;

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public IKmsKnowledgeHomeMobileService getService() {
            return service;
        }

        public void setService(
                IKmsKnowledgeHomeMobileService service) {
            this.service = service;
        }
    }

    /**
     * 获取Task任务列表
     * @return
     */
    public static List<Map<String, String>> getTasksCard() {
        // The emptiness check, made under the lock, stops a thread that waited on the lock from
        // loading the cards again. If no extension matches, the list stays empty and every call
        // scans the extension point again.
        synchronized (tasks_card) {
            if (tasks_card.isEmpty()) {
                IExtensionPoint point = Plugin
                        .getExtensionPoint(EXTENSION_POINT_ID);
                for (IExtension extension : point.getExtensions()) {
                    if (ITEMNAME_CARD
                            .equals(extension.getAttribute("name"))) {
                        Map<String, String> card = new HashMap<String, String>();
                        card.put(ICON,
                                Plugin.getParamValueString(extension, ICON));
                        card.put(TEXT,
                                Plugin.getParamValueString(extension, TEXT));
                        card.put(HREF,
                                Plugin.getParamValueString(extension, HREF));
                        card.put(ORDER,
                                Plugin.getParamValueString(extension, ORDER));
                        card.put(AUTH,
                                Plugin.getParamValueString(extension, AUTH));
                        tasks_card.add(card);
                    }
                }

                Collections.sort(tasks_card, new Comparator<Map<String, String>>() {
                    @Override
                    public int compare(Map<String, String> o1, Map<String, String> o2) {
                        // Order values are parsed as integers while sorting, so "10" and "2" sort
                        // as 2 then 10, not as strings; a card with a missing or non-numeric order
                        // makes parseInt throw out of this call.
                        return Integer.compare(Integer.parseInt(o1.get(ORDER)), Integer.parseInt(o2.get(ORDER)));
                    }
                });

            }
        }
        // The cached list itself is returned rather than a copy, so a change made by a caller
        // affects what every later call returns.
        return tasks_card;
    }

    public static List<Task> getTasksChart(){

        synchronized (tasks_chart) {
            if ( tasks_chart.isEmpty()) {
                IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
                for (IExtension extension : point.getExtensions()) {
                    if (ITEMNAME_CHART.equals(extension.getAttribute("name"))) {
                        Task task = new Task();
                        // The order parameter comes back as an object and is converted through its
                        // string form, so a value of 3 becomes "3" and then the int 3.
                        task.setOrder(Integer.valueOf(Plugin.getParamValue(extension,ORDER).toString()));
                        // The serviceBean parameter is cast straight to the mobile service
                        // interface, so an object of any other type raises ClassCastException
                        // here.
                        task.setService((IKmsKnowledgeHomeMobileService)Plugin.getParamValue(extension,SERVICE_BEAN));
                        tasks_chart.add(task);
                    }
                }

                Collections.sort(tasks_chart, new Comparator<Task>() {
                    @Override
                    public int compare(Task o1, Task o2) {
                        return Integer.compare(o1.getOrder(), o2.getOrder());
                    }
                });
            }
        }
        return tasks_chart;
    }
}
