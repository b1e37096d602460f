/*
 * Builds a JSON array describing the timer condition types registered for the requested model
 * name. Each entry holds the type, a display name resolved from the message key with a fallback to
 * the type, and the event types joined by commas when any exist.
 */
package com.selnotix.kmss.sys.lbpm.engine.event.timer;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collection;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.util.CollectionUtils;

public class EventConditionProvider implements IJSONDataBean {

	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		String modelName = requestInfo.getParameter("modelName");
		List<ConditionType> conditionTypes = ConditionTypeManager.getInstance()
				.getType(modelName);
		JSONArray results = new JSONArray();
		for (ConditionType type : conditionTypes) {
			JSONObject condition = new JSONObject();
			condition.put("type", type.getType());
			// If the resolved name is empty the raw type string is shown instead.
			String name = getName(type.getMessageKey());
			condition.put("name", StringUtil.isNotNull(name) ? name : type
					.getType());
			String events = getEvents(type);
			if (events != null) {
				condition.put("eventTypes", events);
			}
			results.add(condition);
		}
		return results;
	}

	/**
	 * Looks up the localized text for the key; when the key or its lookup result is empty, it
	 * falls back to the key itself via StringUtil.getString.
	 */
	private String getName(String messageKey) {
		if (StringUtil.isNull(messageKey)) {
			return StringUtil.getString(messageKey);
		}
		String name = ResourceUtil.getString(messageKey);
		if (StringUtil.isNull(name)) {
			return StringUtil.getString(messageKey);
		}
		return name;
	}

	/**
	 * Returns null for a null or empty collection, so the caller leaves out the eventTypes field.
	 */
	private String getEvents(ConditionType type) {
		Collection<String> eventTypes = type.getEventTypes();
		if (!CollectionUtils.isEmpty(eventTypes)) {
			StringBuffer buff = new StringBuffer();
			for (String eventType : eventTypes) {
				buff.append(",").append(eventType);
			}
			// Each item is prefixed with a comma and the first is cut off: ["a","b"] gives ",a,b"
			// then "a,b".
			return buff.toString().substring(1);
		}
		return null;
	}

}
