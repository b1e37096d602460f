/*
 * Maps a key to a set of URL strings declared by extensions of the plugin point
 * com.selnotix.kmss.sys.attachment.third.sfs.jsp. The extensions are read on the first lookup and
 * cached in a static volatile list that later calls reuse. Each public getter calls
 * getThirdJspPlugin to find the entry whose key equals the argument. It then returns one of that
 * entry's eight URL fields, or null when no entry matches.
 */
package com.selnotix.kmss.sys.attachment.thirdSfs.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.sun.istack.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 非第三方存储的第三方在线预览
 * 
 *
 */
public class SysAttThirdJspUtil {

    /**
     * Volatile, so a thread reading without the lock sees the fully filled list assigned at the
     * end of loading. The list is replaced as a whole, never changed in place. If no extension
     * qualifies it stays empty, and every lookup repeats the load under the lock.
     */
    private static volatile List<ThirdJspPlugin> thirdJspPlugins = new ArrayList<>();

    /**
     * Returns null both when no entry has this key and when the matched entry holds a null
     * viewUrl, so a null result does not tell these cases apart.
     */
    public static String getViewUrl(@NotNull String key) {
        ThirdJspPlugin plugin = getThirdJspPlugin(key);
        if (plugin == null) {
            return null;
        }
        return plugin.getViewUrl();
    }

    /**
     * Uses the same lookup as getViewUrl but returns the matched entry's editUrl.
     */
    public static String getEditUrl(@NotNull String key) {
        ThirdJspPlugin plugin = getThirdJspPlugin(key);
        if (plugin == null) {
            return null;
        }

        return plugin.getEditUrl();
    }

    /**
     * Returns the viewOLUrl field, which is read from its own extension parameter, separate from
     * viewUrl.
     */
    public static String getViewOLUrl(@NotNull String key) {
        ThirdJspPlugin plugin = getThirdJspPlugin(key);
        if (plugin == null) {
            return null;
        }
        return plugin.getViewOLUrl();
    }

    /**
     * Returns editOLUrl; like every getter here, it returns null when the key is unknown.
     */
    public static String getEditOLUrl(@NotNull String key) {
        ThirdJspPlugin plugin = getThirdJspPlugin(key);
        if (plugin == null) {
            return null;
        }
        return plugin.getEditOLUrl();
    }

    /**
     * This getter and the three after it mirror the four above but read the 4M fields. Each 4M
     * field is filled from a separate extension parameter.
     */
    public static String getViewUrl4M(@NotNull String key) {
        ThirdJspPlugin plugin = getThirdJspPlugin(key);
        if (plugin == null) {
            return null;
        }
        return plugin.getViewUrl4M();
    }

    /**
     * Returns editUrl4M from the matched entry, or null if nothing matches.
     */
    public static String getEditUrl4M(@NotNull String key) {
        ThirdJspPlugin plugin = getThirdJspPlugin(key);
        if (plugin == null) {
            return null;
        }
        return plugin.getEditUrl4M();
    }

    /**
     * Returns viewOLUrl4M from the matched entry.
     */
    public static String getViewOLUrl4M(@NotNull String key) {
        ThirdJspPlugin plugin = getThirdJspPlugin(key);
        if (plugin == null) {
            return null;
        }
        return plugin.getViewOLUrl4M();
    }

    /**
     * Returns editOLUrl4M, the last of the eight URL fields.
     */
    public static String getEditOLUrl4M(@NotNull String key) {
        ThirdJspPlugin plugin = getThirdJspPlugin(key);
        if (plugin == null) {
            return null;
        }
        return plugin.getEditOLUrl4M();
    }

    /**
     * Scans the entries in extension order and returns the first whose key equals the argument.
     * Example: if two config extensions both declare key "a", the one returned earlier by
     * getExtensions() shadows the other. A null argument matches nothing, because equals(null) is
     * false.
     */
    private static ThirdJspPlugin getThirdJspPlugin(String key) {
        List<ThirdJspPlugin> thirdJspPlugins = getThirdJspPlugins();
        for (ThirdJspPlugin p : thirdJspPlugins) {
            if (p.getKey().equals(key)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Loads on first use while holding the class lock, filling a new list that is published only
     * when complete. The second isEmpty check stops a thread that waited on the lock from loading
     * every entry a second time.
     */
    private static List<ThirdJspPlugin> getThirdJspPlugins() {
        // Once the list has content, this check skips the lock entirely.
        if (thirdJspPlugins.isEmpty()) {
            // 双重锁定创建插件
            synchronized (SysAttThirdJspUtil.class) {
                if (thirdJspPlugins.isEmpty()) {
                    // The entries are collected in a local list so that the shared field is never
                    // seen half-filled.
                    List<ThirdJspPlugin> loaded = new ArrayList<>();
                    IExtensionPoint point = Plugin.getExtensionPoint("com.selnotix.kmss.sys.attachment.third.sfs.jsp");
                    IExtension[] extensions = point.getExtensions();
                    for (IExtension extension : extensions) {
                        // Extensions whose name attribute is not "config" are skipped and never
                        // reach the list.
                        if ("config".equals(extension.getAttribute("name"))) {
                            String key = Plugin.getParamValueString(extension, "key");
                            String name = Plugin.getParamValueString(extension, "name");
                            String viewUrl = Plugin.getParamValueString(extension, "viewUrl");
                            String editUrl = Plugin.getParamValueString(extension, "editUrl");
                            String viewOLUrl = Plugin.getParamValueString(extension, "viewOLUrl");
                            String editOLUrl = Plugin.getParamValueString(extension, "editOLUrl");
                            String viewUrl4M = Plugin.getParamValueString(extension, "viewUrl4M");
                            String editUrl4M = Plugin.getParamValueString(extension, "editUrl4M");
                            String viewOLUrl4M = Plugin.getParamValueString(extension, "viewOLUrl4M");
                            String editOLUrl4M = Plugin.getParamValueString(extension, "editOLUrl4M");
                            // All ten arguments are Strings, so their order must match the
                            // constructor exactly; the compiler cannot catch two swapped values.
                            loaded.add(new ThirdJspPlugin(key, name, viewUrl, editUrl, viewOLUrl,
                                    editOLUrl, viewUrl4M, editUrl4M, viewOLUrl4M, editOLUrl4M));
                        }
                    }
                    // The list is published only after the loop ends, so threads on the unlocked
                    // path see either the old empty list or the complete new one.
                    thirdJspPlugins = loaded;
                }
            }
        }
        // Callers only iterate this list and never add to it.
        return thirdJspPlugins;
    }

    /**
     * Holds one extension's key, name and eight URL strings. It has no setters, so an entry does
     * not change after loading.
     */
    static class ThirdJspPlugin {
        private String key;
        private String name;
        private String viewUrl;
        private String editUrl;
        private String viewOLUrl;
        private String editOLUrl;
        private String viewUrl4M;
        private String editUrl4M;
        private String viewOLUrl4M;
        private String editOLUrl4M;

        /**
         * The parameter order is key, name, then the four desktop URLs, then the four 4M URLs;
         * getThirdJspPlugins passes its arguments in this order.
         */
        public ThirdJspPlugin(String key, String name, String viewUrl, String editUrl, String viewOLUrl,
                String editOLUrl, String viewUrl4M, String editUrl4M, String viewOLUrl4M, String editOLUrl4M) {
            this.key = key;
            this.name = name;
            this.viewUrl = viewUrl;
            this.editUrl = editUrl;
            this.viewOLUrl = viewOLUrl;
            this.editOLUrl = editOLUrl;
            this.viewUrl4M = viewUrl4M;
            this.editUrl4M = editUrl4M;
            this.viewOLUrl4M = viewOLUrl4M;
            this.editOLUrl4M = editOLUrl4M;
        }

        /**
         * Lookups compare this value with equals against the requested key.
         */
        public String getKey() {
            return key;
        }

        /**
         * No lookup in this class reads the name.
         */
        public String getName() {
            return name;
        }

        public String getViewUrl() {
            return viewUrl;
        }

        public String getEditUrl() {
            return editUrl;
        }

        public String getViewOLUrl() {
            return viewOLUrl;
        }

        public String getEditOLUrl() {
            return editOLUrl;
        }

        public String getViewUrl4M() {
            return viewUrl4M;
        }

        public String getEditUrl4M() {
            return editUrl4M;
        }

        public String getViewOLUrl4M() {
            return viewOLUrl4M;
        }

        public String getEditOLUrl4M() {
            return editOLUrl4M;
        }
    }

}
