/*
 * Loads the "register" extensions of the plugin point identified by ID into a sorted list of
 * RegisterPluginData, cached in a static field after the first successful load.
 * getRegisterPluginData and getExtensionArray trigger that load when the cache is empty and then
 * read the same list, one looking up a type by mainModelName and the other turning each type into
 * JSON with its name resolved through ResourceUtil.
 */
package com.selnotix.kmss.tic.core.register;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.json.simple.JSONArray;

public class RegisterPlugin {

    /**
     * 插件标识
     */
    private static final String ID = "com.selnotix.kmss.tic.core.model.register";

    // 所有注册类型
    private static volatile List<RegisterPluginData> extensionList = null;

    public static List<RegisterPluginData> getExtensionList() {
        // 通过插件读取配置信息
        if (extensionList == null) {
            IExtension[] extensions = Plugin.getExtensions(ID, "*",
                    "register");
            List<RegisterPluginData> list = new ArrayList<RegisterPluginData>();
            for (IExtension extension : extensions) {
                // 配置信息
                String modelName = Plugin.getParamValueString(extension,
                        "mainModelName");
                // Extensions whose mainModelName has no model in the SysDataDict are left out of
                // the list entirely.
                SysDictModel sysDict = SysDataDict.getInstance().getModel(modelName);
				if (sysDict != null) {
					RegisterPluginData data = new RegisterPluginData();
					data.setMainModelName(modelName);
					data.setTemplateModelName(Plugin.getParamValueString(extension,
							"templateModelName"));
					data.setTemplateType(Plugin.getParamValueString(extension,
							"templateType"));
					data.setName(
							Plugin.getParamValueString(extension, "name"));
					// The order parameter must parse as an int; otherwise NumberFormatException
					// leaves extensionList null, so the next call retries the whole load.
					data.setOrder(Integer.parseInt(
							Plugin.getParamValueString(extension, "order")));
					list.add(data);
				}
            }
            // Sorted once before the cached list is published, using
            // RegisterPluginData's natural ordering.
            Collections.sort(list);
            extensionList = list;
        }
        return extensionList;
    }

    // 通过注册模块的mainModelName获取是否存在配置的类型RegisterPluginData
    public static RegisterPluginData getRegisterPluginData(String mainModelName) {
        if (extensionList == null) {
            RegisterPlugin.getExtensionList();
        }
        Iterator iterator = extensionList.iterator();
        RegisterPluginData register = null;
        while (iterator.hasNext()) {
            register = (RegisterPluginData) iterator.next();
            // mainModelName must be non-null, since equals is called on it; the first match in
            // sorted order is returned, and null means no registered type matches.
            if (mainModelName.equals(register.getMainModelName())) {
                return register;
            }
        }
        return null;
    }

    public static JSONArray getExtensionArray() {
        if (extensionList == null) {
            RegisterPlugin.getExtensionList();
        }
        JSONArray array = new JSONArray();
        for (RegisterPluginData data : extensionList) {
            JSONObject o = new JSONObject();
            // The order value is not exported; each object carries only the two model names, the
            // template type and the display name.
            o.put("mainModelName", data.getMainModelName());
            o.put("templateModelName", data.getTemplateModelName());
            o.put("templateType", data.getTemplateType());
            o.put("name", ResourceUtil.getString(data.getName()));
            array.add(o);
        }
        return array;
    }

}
