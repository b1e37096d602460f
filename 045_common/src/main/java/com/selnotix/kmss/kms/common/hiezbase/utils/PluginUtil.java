/*
 * Lazily reads plugin extension points and returns whatever each plugin's parse service collected.
 * A plugin marked for immediate parsing is read again on every get call. Other plugins are parsed
 * once, under a class-wide lock with a double check of the loaded flag. A plugin flagged as parsed
 * together triggers a pass over every plugin in the once list.
 */
package com.selnotix.kmss.kms.common.hiezbase.utils;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.kms.common.hiezbase.bean.PluginInfoModel;
import com.selnotix.kmss.kms.common.hiezbase.constants.PluginConstant;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * 插件缺省解析工具，和具体插件类型无关
 */
public class PluginUtil {

    // 需要一次解析的插件集合
    private static List<PluginInfoModel> onecePluginList = new ArrayList<PluginInfoModel>(){
        {
            // 知识同步
            add(PluginConstant.PLUGIN_KNOWLEDGE_SYNC);
            // 应用模型关联模型
            add(PluginConstant.PLUGIN_MODULES);
        }
    };
    // 需要立即解析的插件集合
    private static List<PluginInfoModel> straightwayList = new ArrayList<PluginInfoModel>(){
        {
            // 海乂知配置
            add(PluginConstant.PLUGIN_HIEZ_CONFIG);
        }
    };

    public static <T> T get(PluginInfoModel plugin){
        // 需要立刻解析的直接解析并返回
        if (plugin.isStraightwayParse()){
            // This path runs loadItem on every call, without the lock and without setting the
            // loaded flag.
            loadItem(plugin);
            return (T) plugin.getPluginParseService().result();
        }
        // 已经解析完成的直接返回
        if (!plugin.isIsload()){
            synchronized (PluginUtil.class){
                // 打开一次，解析多个插件的数据
                if (plugin.isFromOnce()){
                    // The flag is checked again inside the lock because another thread may have
                    // finished loading while this one waited. Without the check, init would run
                    // twice and register the same extensions again.
                    if (!plugin.isIsload()){
                        loadItem();
                        plugin.setIsload(true);
                    }
                }else {
                    // 一次解析一个插件的数据
                    if (!plugin.isIsload()){
                        loadItem(plugin);
                        plugin.setIsload(true);
                    }
                }
            }
        }
        return plugin.getPluginParseService().result();
    }

    private static void loadItem() {
        for (PluginInfoModel plugin : onecePluginList) {
            loadItem(plugin);
        }
    }

    /**
     * Finds the extension point by the plugin's point id. Each extension whose name attribute
     * equals the plugin's item is passed to that plugin's parse service. A missing point or an
     * empty extension array leaves the service untouched.
     */
    private static void loadItem(PluginInfoModel plugin) {
        IExtensionPoint extensionPoint = Plugin.getExtensionPoint(plugin.getPointId());
        if(extensionPoint == null) {
            return;
        }
        IExtension[] extensions = extensionPoint.getExtensions();
        if(ArrayUtils.isEmpty(extensions)) {
            return;
        }
        for (IExtension extension : extensions) {
            String key = extension.getAttribute("name");
            if(plugin.getItem().equals(key)) {
                plugin.getPluginParseService().init(extension);
            }
        }
    }
}
