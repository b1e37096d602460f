/*
 * Reads the module beans that the modules plugin registers and finds them by type or by model
 * name. Every lookup goes through PluginUtil.get, which parses the plugin on first use. A missing
 * or empty map gives an empty list or null rather than an error.
 */
package com.selnotix.kmss.kms.common.hiezbase.utils;

import com.selnotix.kmss.kms.common.hiezbase.bean.HiezModuleBean;
import com.selnotix.kmss.kms.common.hiezbase.constants.PluginConstant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class HiezModuleUtil {

    public static List<HiezModuleBean> getAll(){
        Map<String, HiezModuleBean> map = (Map<String, HiezModuleBean>) PluginUtil.get(PluginConstant.PLUGIN_MODULES);
        if (MapUtils.isEmpty(map)){
            // Collections.EMPTY_LIST is immutable, so a caller that adds to the result fails when
            // no module is registered.
            return Collections.EMPTY_LIST;
        }
        // Copies the values into a new list, so callers can change the list without touching the
        // registry map.
        return new ArrayList<>(map.values());
    }

    public static HiezModuleBean getByType(String type){
        Map<String, HiezModuleBean> map = (Map<String, HiezModuleBean>) PluginUtil.get(PluginConstant.PLUGIN_MODULES);
        if (MapUtils.isEmpty(map)){
            return null;
        }
        return getByType(type, map.values());
    }

    /**
     * 跟据 标签类型获取
     * @param type 【0-知识 1 -百科 2-说教(暂时不支持) 3-评论(评论与文档是同一个类型) 4-文库】
     * @param modules 模块数据
     * @return
     */
    public static HiezModuleBean getByType(String type, Collection<HiezModuleBean> modules){
        // Returns the first bean whose type equals the given one, in the collection's iteration
        // order. If two beans share type "0", which one comes back depends on that order.
        if (StringUtils.isBlank(type) || CollectionUtils.isEmpty(modules)){
            return null;
        }
        for (HiezModuleBean module : modules) {
            if (module.getType().equals(type)){
                return module;
            }
        }
        return null;
    }

    public static HiezModuleBean getByFdModelName(String fdModelName){
        Map<String, HiezModuleBean> map = (Map<String, HiezModuleBean>) PluginUtil.get(PluginConstant.PLUGIN_MODULES);
        if (MapUtils.isEmpty(map)){
            return null;
        }
        for (HiezModuleBean module : map.values()) {
            // A null model name matches nothing, so the loop ends and null is returned.
            if (module.getFdModelName().equals(fdModelName)){
                return module;
            }
        }
        return null;
    }
}
