/*
 * Builds the JSON for event and listener selection from the request parameters nodeType,
 * modelName, isSelectAllEvent and isSelectAllEventOnNode. When isSelectAllEventOnNode is "true",
 * it returns EventTypeManager's per-node object as it is. Otherwise it gets event types for the
 * model or for the node type and sorts them by pinyin of their localized names. It emits one
 * object per event, with its selectable listener types, also sorted by name, nested under
 * "listeners".
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class EventDataProvider implements IJSONDataBean {

	@Override
    public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		String nodeType = requestInfo.getParameter("nodeType");
		String modelName = requestInfo.getParameter("modelName");
		// 获取所有的事件节点
		String isSelectAllEvent = requestInfo.getParameter("isSelectAllEvent");
		String isSelectAllEventOnNode = requestInfo.getParameter("isSelectAllEventOnNode");
		List<EventType> eventTypes = null;
		// This branch returns early, so its result is neither sorted nor given listeners.
		if(StringUtil.isNotNull(isSelectAllEventOnNode) && "true".equals(isSelectAllEventOnNode)) {
			JSONObject jsonObject = new JSONObject();
			jsonObject = EventTypeManager.getInstance().getAllEventOnNode(modelName);
			return jsonObject;
		} else if(StringUtil.isNotNull(isSelectAllEvent) && "true".equals(isSelectAllEvent)) {
			eventTypes = EventTypeManager.getInstance().getAllEventType(modelName);
		} else {
			// 获取该节点所有事件列表 modelName
			eventTypes = EventTypeManager.getInstance().getTypesForSelect(nodeType,modelName);
		}
		// Collections.sort reorders the manager's returned list in place, so the output follows
		// pinyin order of localized names, not registration order.
		Collections.sort(eventTypes, new Comparator<EventType>() {
			@Override
            public int compare(EventType o1, EventType o2) {
				return ChinesePinyinComparator.compare(getName(o1.getMessageKey()), getName(o2.getMessageKey()));
			}
		});
		JSONArray results = new JSONArray();
		for (EventType eventType : eventTypes) {
			JSONObject event = addEventType(eventType, requestInfo);
			JSONArray listeners = addListenerTypes(getListenerTypes(eventType,modelName), requestInfo);
			event.put("listeners", listeners);
			results.add(event);
		}
		return results;
	}

	private JSONObject addEventType(EventType eventType, RequestContext requestContext) {
		JSONObject event = new JSONObject();
		String type = eventType.getType();

		event.put("type", type);
		String name = getName(eventType.getMessageKey());
		// An event without a resolvable name shows its type code instead.
		event.put("typeName", StringUtil.isNotNull(name) ? name : type);
		event.put("typeJsp", getUrl(requestContext, eventType.getConditionJsp()));
		String description = getName(eventType.getDescription());
		event.put("typeDescription", description);
		return event;
	}
	
	
	private List<? extends AbstractListenerType> getListenerTypes(EventType eventType,String modelName) {
		// Start events draw listeners from the start-event listener registry. Every other BPMN
		// type, including null, uses the ordinary registry, whose select list holds only
		// non-enforced listeners.
		if ("start".equals(eventType.getBpmnType())) {
			return StartEventListenerTypeManager.getInstance().getTypesForSelect(eventType.getType(),modelName);
		} else {
			return EventListenerTypeManager.getInstance().getTypesForSelect(eventType.getType(),modelName);
		}
	}

	private JSONArray addListenerTypes(List<? extends AbstractListenerType> listenerTypes, RequestContext requestContext) {
		Collections.sort(listenerTypes, new Comparator<AbstractListenerType>() {
			@Override
            public int compare(AbstractListenerType o1, AbstractListenerType o2) {
				return ChinesePinyinComparator.compare(getName(o1.getMessageKey()), getName(o2.getMessageKey()));
			}
		});
		JSONArray results = new JSONArray();
		for (AbstractListenerType listenerType : listenerTypes) {
			JSONObject eventListenerTypeObj = new JSONObject();
			eventListenerTypeObj.put("listenerId", listenerType.getType());
			String name = getName(listenerType.getMessageKey());
			eventListenerTypeObj.put("listenerName", StringUtil.isNotNull(name) ? name : listenerType.getType());
			eventListenerTypeObj.put("listenerJsp", getUrl(requestContext, listenerType.getConditionJsp()));
			String description = getName(listenerType.getDescription());
			eventListenerTypeObj.put("listenerDescription", description);
			results.add(eventListenerTypeObj);
		}
		return results;
	}
	
	/**
	 * Returns the resource text for the key. An empty key, or one with no resource text, comes
	 * back through StringUtil.getString of the key, so a raw key can appear as a name or
	 * description.
	 */
	private String getName(String messageKey) {
		if (StringUtil.isNull(messageKey)) {
			return StringUtil.getString(messageKey);
		}
		String name = ResourceUtil.getString(messageKey);
		if(StringUtil.isNull(name)) {
			return StringUtil.getString(messageKey);
		}
		return name;
	}

	
	/**
	 * Example: "sys/a.jsp" under context path "/app" gives "/app/sys/a.jsp"; an empty path gives
	 * "", meaning no condition page.
	 */
	private String getUrl(RequestContext requestInfo, String url) {
		if (StringUtil.isNull(url)) {
			return "";
		}
		if (!url.startsWith("/")) {
			url = "/" + url;
		}
		return requestInfo.getRequest().getContextPath() + url;
	}

}
