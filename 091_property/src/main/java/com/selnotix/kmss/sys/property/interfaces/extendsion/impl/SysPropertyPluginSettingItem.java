/*
 * Turns each plugin extension into a value/text entry that names a model and its display label,
 * the same shape the module filter interface receives. Entries accumulate across init calls, and
 * result returns the list.
 */
package com.selnotix.kmss.sys.property.interfaces.extendsion.impl;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.interfaces.extendsion.ISysPropertyPlugin;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 扩展点:扩展数据字典
 *
 */
public class SysPropertyPluginSettingItem implements ISysPropertyPlugin {

	private final String itemName = "";

	private final String messageText = "messageText";

	private List<Map<String, String>> result = new ArrayList<Map<String, String>>();

	@Override
	public void init(IExtension extension) {
		if (extension == null) {
			return;
		}
		String model = extension.getModel();
		String msg = Plugin.getParamValueString(extension, messageText);
		// Both the model and the messageText parameter must be present, even when the dictionary
		// would supply the label.
		if (StringUtils.isBlank(model) || StringUtils.isBlank(msg)) {
			return;
		}
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(model);
		// When the dictionary model has a message key, it overrides the configured text, so the
		// label follows the resource bundle.
		if (sysDictModel != null
				&& StringUtils.isNotBlank(sysDictModel.getMessageKey())) {
			msg = ResourceUtil.getString(sysDictModel.getMessageKey());
		}
		Map<String, String> node = new HashMap<String, String>();
		node.put("value", model);
		node.put("text", msg);
		result.add(node);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T result() {
		return (T) result;
	}
}
