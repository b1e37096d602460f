/*
 * Builds JSON that lists the configured modules and the data-dictionary models, each as a key plus
 * a display name. The name is looked up from the entry's message key and falls back to the key
 * itself when that lookup gives null. gain merges both results into one object carrying a
 * "modules" array and a "models" array.
 */
package com.selnotix.kmss.dbcenter.behavior.config;

import com.selnotix.kmss.sys.config.design.SysCfgModuleInfo;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DesignGainer {

	public JSONObject gainModules() {
		List<SysCfgModuleInfo> modules = SysConfigs.getInstance().getModuleInfoList();
		JSONArray j_modules = new JSONArray();
		for (SysCfgModuleInfo module : modules) {
			JSONObject j_module = new JSONObject();
			String key = module.getUrlPrefix();
			// Without a message key no lookup happens, so the name at the next lines becomes the
			// URL prefix.
			String message = module.getMessageKey() == null ? null : ResourceUtil.getString(module.getMessageKey());
			j_module.put("key", key);
			j_module.put("name", message == null ? key : message);
			j_modules.add(j_module);
		}

		JSONObject result = new JSONObject();
		result.put("modules", j_modules);
		return result;
	}

	public JSONObject gainModels() {
		SysDataDict dataDict = SysDataDict.getInstance();
		List<String> models = dataDict.getModelInfoList();
		JSONArray j_models = new JSONArray();
		for (String className : models) {
			SysDictModel model = dataDict.getModel(className);
			String message = model.getMessageKey() == null ? null : ResourceUtil.getString(model.getMessageKey());
			// The key is the simple class name: for "a.b.Foo" the index is 3 and the key is "Foo";
			// a name with no dot gives -1, so substring(0) keeps it whole.
			int index = className.lastIndexOf(".");
			String key = className.substring(index + 1);
			JSONObject j_model = new JSONObject();
			j_model.put("key", key);
			j_model.put("name", message == null ? key : message);
			j_models.add(j_model);
		}

		JSONObject result = new JSONObject();
		result.put("models", j_models);
		return result;
	}

	public JSONObject gain() {
		JSONObject json = gainModules();
		// The two results use different top-level keys, so putAll adds "models" without
		// overwriting "modules".
		json.putAll(gainModels());
		return json;
	}
}
