/*
 * Intercepts the loading of an extension point to register timer conditions. After the chain loads
 * the point, each extension named "condition" becomes a ConditionType keyed by its type and model.
 * That type carries a message key, the event types it applies to and its TimerCondition, and it is
 * added to the shared ConditionTypeManager, where condition lookups by type value and model find
 * it.
 */
package com.selnotix.kmss.sys.lbpm.engine.event.timer;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointChain;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointInterceptor;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.Collection;

/**
 * 定时事件加载器
 * 可扩展定时触发的条件类型
 *
 */
public class TimerPluginLoader implements ILoadPointInterceptor {

	private static final String EVENT_POINT = "com.selnotix.kmss.lbpm.engine.event";

	@Override
	public IExtensionPoint doLoad(IExtensionPointDefinition definition,
			ILoadPointChain chain) throws Exception {

		Plugin.getExtensionPoint(EVENT_POINT);
		// Loading is delegated first, so the point's extensions exist before they are scanned.
		IExtensionPoint point = chain.doLoad(definition);
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension : extensions) {
			String itemName = extension
					.getAttribute("name");
			if ("condition".equals(itemName)) {
				// 定时触发条件
				addCondition(extension, point);
			}
		}
		return null;
	}

	private void addCondition(IExtension condition, IExtensionPoint point) {
		Collection<String> eventTypes = Plugin.getParamValues(condition,
				"eventTypes", point);
		ConditionType type = new ConditionType(
				getValue(condition, "type", point), condition.getModel());
		type.setMessageKey(Plugin.getParamValueString(condition, "messageKey"));
		type.setEventTypes(eventTypes);
		// The condition parameter must be a TimerCondition, or this cast throws
		// ClassCastException.
		type.setCondition((TimerCondition) Plugin.getParamValue(condition,
				"condition", point));
		ConditionTypeManager.getInstance().addType(type);
	}

	private String getValue(IExtension extension, String paramName,
			IExtensionPoint point) {
		return (String) Plugin.getParamValue(extension, paramName, point);
	}

}
