/*
 * Prepares the numbering mechanism entry of an imported model. Before JSON-to-form conversion,
 * beforeJSONToForm drops the entry unless the model's mechanism config turns numbering on, and
 * strips the exported identity fields from it. After conversion, afterJSONToForm points the entry
 * at the new model class and id, but only when the sys/number module exists and ids are being
 * replaced.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.core.register.loader.ModuleDictUtil;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppModelForm;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

public class SysNumberHandler {

	/**
	 * Key of the numbering entry inside the JSON's mechanismMap and in the form's enhanced
	 * mechanisms.
	 */
	public static final String SYS_NUMBER_MAPP_FORM_KEY = "SysNumberMainMapp";
	
	/**
	 * Mutates the import JSON in place and returns early whenever the entry is removed.
	 */
	public static void beforeJSONToForm(ImportContext importContext) {
		// 机制相关解析
		JSONObject mainJson = importContext.getJson();
		if (mainJson.containsKey("mechanismMap")) {
			JSONObject json = mainJson.getJSONObject("mechanismMap");
			if (json.containsKey(SysNumberHandler.SYS_NUMBER_MAPP_FORM_KEY)) {
				// The entry survives only if fdMechanismConfig is a non-empty JSON string whose
				// number value reads as "true". For example, {"number":"true"} keeps it, while a
				// missing config, {} or {"number":"false"} removes it.
				if (!mainJson.containsKey("fdMechanismConfig")) {
					json.remove(SysNumberHandler.SYS_NUMBER_MAPP_FORM_KEY);
		    		return;
				}
				String fdMechanismConfig = mainJson.getString("fdMechanismConfig");
				if (StringUtil.isNull(fdMechanismConfig)) {
					json.remove(SysNumberHandler.SYS_NUMBER_MAPP_FORM_KEY);
		    		return;
				}
				JSONObject mechConfig = JSONObject.fromObject(fdMechanismConfig);
				if (mechConfig.isEmpty() || !mechConfig.containsKey("number")) {
					json.remove(SysNumberHandler.SYS_NUMBER_MAPP_FORM_KEY);
		    		return;
				}
				String numberConfig = mechConfig.getString("number");
				// 机制配置没有启用编号时，直接删掉Mapp的信息
				if (!"true".equals(numberConfig)) {
					json.remove(SysNumberHandler.SYS_NUMBER_MAPP_FORM_KEY);
					return;
				}
				// fdNumberId is changed to -1 only when the key is present. The three id fields
				// are removed so they do not carry the exported model's identity.
				JSONObject mappJSON = json.getJSONObject(SysNumberHandler.SYS_NUMBER_MAPP_FORM_KEY);
				// 去掉fdId、fdModelId、fdModelName，fdNumberId置为-1用于标记存在
				if (mappJSON.containsKey("fdId")) {
					mappJSON.remove("fdId");
				}
				if (mappJSON.containsKey("fdNumberId")) {
					mappJSON.put("fdNumberId", "-1");
				}
				if (mappJSON.containsKey("fdModelId")) {
					mappJSON.remove("fdModelId");
				}
				if (mappJSON.containsKey("fdModelName")) {
					mappJSON.remove("fdModelName");
				}
			}
		}
	}
	
	/**
	 * Skipped entirely unless the sys/number module is registered and the import replaces ids.
	 */
	public static void afterJSONToForm(ImportContext importContext, String oldFdId) {
		if (!ModuleDictUtil.isModuleExist("sys/number")) {
    		return;
    	}
		if (importContext.isReplaceId()) {
			IBeanEnhance<IExtendForm> enhance = ModuleCenter.enhanceBean(importContext.getForm());
			IBeanEnhance<?> mappForm = enhance.getMechanism(SysNumberHandler.SYS_NUMBER_MAPP_FORM_KEY);
			if (mappForm != null) {
				Object fdMainModelName = mappForm.getProperty("fdMainModelName");
				if (fdMainModelName != null && StringUtil.isNotNull(fdMainModelName.toString())) {
					// The form must be a ModelingAppModelForm. Its flow flag picks the main model
					// class, and a set fdMainModelName is overwritten with that class name.
					boolean fdEnableFlow = ((ModelingAppModelForm) importContext.getForm()).getFdEnableFlow();
					if (fdEnableFlow) {
						mappForm.setProperty("fdMainModelName", ModelingAppModelMain.class.getName());
					} else {
						mappForm.setProperty("fdMainModelName", ModelingAppSimpleMain.class.getName());
					}
				}
				ValueSetMap<String, String> idReplace = importContext.getProcessRuntime().getIdReplace();
				// fdModelId is set only when the old form id has a replacement; otherwise the
				// property is left as converted.
				if (idReplace.containsKey(oldFdId)) {
					mappForm.setProperty("fdModelId", idReplace.get(oldFdId));
				}
			}
		}
	}
	
}
