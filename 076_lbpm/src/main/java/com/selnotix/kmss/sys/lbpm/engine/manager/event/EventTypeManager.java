/*
 * Keeps a single shared registry of event types, indexed four ways. addType files a type under
 * each "monitor#model" scope, records that scope for its monitor, and maps it by type code.
 * bindRelation then links types to the node types held by NodeTypeManager, so it must run after
 * both are registered. Lookups filter by model name: a type whose model is "*" matches any model;
 * otherwise the given model name must start with the type's model name.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.util.CollectionUtils;

public class EventTypeManager {

	private final static EventTypeManager instance = new EventTypeManager();

	public static EventTypeManager getInstance() {
		return instance;
	}

	/**
	 * Key is "monitorClass#model"; each value lists the types registered under that scope, with no
	 * repeats.
	 */
	private final Map<String, List<EventType>> eventsForMonitorScope = new HashMap<String, List<EventType>>();

	/**
	 * Monitor class name to its scope keys, in the order addType first saw them; getTypeKey
	 * searches this list.
	 */
	private final Map<String, List<String>> scopesForMonitor = new HashMap<String, List<String>>();

	/**
	 * Node type code to the event types bound to it; filled only by bindRelation.
	 */
	private final Map<String, List<EventType>> eventsForNode = new HashMap<String, List<EventType>>();

	/**
	 * Type code to type; registering a second type with the same code replaces the first here but
	 * leaves it in the other maps.
	 */
	private final Map<String, EventType> eventsForType = new HashMap<String, EventType>();

	private EventTypeManager() {
	}

	/**
	 * Returns the registered list itself, or a new empty list when the monitor or its scope is
	 * unknown.
	 */
	public List<EventType> getTypes(EngineEvent monitor, String modelName) {
		String key = getTypeKey(monitor.getClass().getName(), modelName);
		if (key != null) {
			List<EventType> rtn = eventsForMonitorScope.get(key);
			if (rtn != null) {
				return rtn;
			}
		}
		return new ArrayList<EventType>();
	}

	/**
	 * Example: monitor M has keys ["M#*", "M#km"] and modelName is "km.doc", so commonScope is
	 * "M#km.doc". "M#*" is no prefix but equals allScope, so it is remembered; "M#km" is a prefix
	 * and is returned. With no prefix hit the "*" scope is the fallback. Returns null when the
	 * monitor is unregistered.
	 */
	private String getTypeKey(String monitor, String modelName) {
		List<String> keysToUse = scopesForMonitor.get(monitor);
		if (keysToUse == null) {
			return null;
		}
		String allScope = monitor + "#*";
		String commonScope = StringUtil.isNull(modelName) ? allScope
				: (monitor + "#" + modelName);
		String keyInWhole = null;
		for (String key : keysToUse) {
			if (commonScope.startsWith(key)) {
				return key;
			}
			if (allScope.equals(key)) {
				keyInWhole = key;
			}
		}
		return keyInWhole;
	}

	public EventType getType(String type) {
		return eventsForType.get(type);
	}

	public List<EventType> getAllEventType(String modelName) {
		List<EventType> results = new ArrayList<EventType>();

		String allScope = "*";
		// With no model name, commonScope is "*", so only types scoped to "*" match. Result order
		// follows HashMap iteration.
		String commonScope = StringUtil.isNotNull(modelName) ? modelName : "*";
		for (String key : eventsForType.keySet()) {
			EventType eventType = eventsForType.get(key);
			if (eventType.isDisplay()) {
				String scope = eventType.getModelName();
				if (allScope.equals(scope) || commonScope.startsWith(scope)) {
					results.add(eventType);
				}
			}
		}
		return results;
	}

	/**
	 * Returns node type code to a JSON array of type codes; every bound node type gets an entry,
	 * even one whose array is empty.
	 */
	public JSONObject getAllEventOnNode(String modelName) {
		JSONObject results = new JSONObject();

		String allScope = "*";
		String commonScope = StringUtil.isNotNull(modelName) ? modelName : "*";
		Map<String, JSONArray> resultEvents1 = new HashMap<String, JSONArray>();
		for (String key : eventsForNode.keySet()) {
			List<EventType> eventType = eventsForNode.get(key);
			JSONArray resultEvents = new JSONArray();
			for (int i = 0; i < eventType.size(); i++) {
				if (eventType.get(i).isDisplay()) {
					String scope = eventType.get(i).getModelName();
					if (allScope.equals(scope)
							|| commonScope.startsWith(scope)) {
						resultEvents.add(eventType.get(i).getType());
					}
				}
			}
			results.put(key, resultEvents);
		}

		return results;
	}

	/**
	 * Same filter as getAllEventType, applied only to the types bound to nodeType; returns an
	 * empty list when none are bound.
	 */
	public List<EventType> getTypesForSelect(String nodeType, String modelName) {
		List<EventType> results = new ArrayList<EventType>();

		String allScope = "*";
		String commonScope = StringUtil.isNotNull(modelName) ? modelName : "*";
		List<EventType> eventTypes = eventsForNode.get(nodeType);
		if (CollectionUtils.isEmpty(eventTypes)) {
			return results;
		}
		for (EventType eventType : eventTypes) {
			if (eventType.isDisplay()) {
				String scope = eventType.getModelName();
				if (allScope.equals(scope) || commonScope.startsWith(scope)) {
					results.add(eventType);
				}
			}
		}

		return results;
	}

	/**
	 * Example: monitor "M" and model "km" give key "M#km", which holds the type and is added to
	 * M's scope list. Node binding is a separate step: call bindRelation afterwards.
	 */
	public void addType(EventType type) {
		Collection<String> monitors = type.getMonitors();
		for (String monitor : monitors) {
			String keyToUse = monitor + "#" + type.getModelName();
			appendType(keyToUse, type, eventsForMonitorScope);
			appendType(monitor, keyToUse, scopesForMonitor);
		}
		eventsForType.put(type.getType(), type);
	}

	/**
	 * Creates the list on first use of a key and skips values already present by equals, so
	 * registering or binding twice adds nothing.
	 */
	private <T> void appendType(String key, T value, Map<String, List<T>> map) {
		List<T> values = map.get(key);
		if (values == null) {
			values = new ArrayList<T>();
			map.put(key, values);
		}
		if (!values.contains(value)) {
			values.add(value);
		}
	}

	/**
	 * 为所有已注册的事件和已注册的节点建立关系
	 */
	public void bindRelation() {
		// Safe to run again, because appendType ignores pairs that are already bound.
		Collection<NodeType> nodeTypes = getNodeTypes();
		Collection<EventType> eventTypes = eventsForType.values();
		for (EventType eventType : eventTypes) {
			bindRelation(eventType, nodeTypes);
		}
	}

	/**
	 * 注册完事件后，为其和已注册的节点建立关系
	 *
	 * @param eventType
	 */
	public void bindRelation(EventType eventType) {
		this.bindRelation(eventType, this.getNodeTypes());
	}

	private Collection<NodeType> getNodeTypes() {
		return NodeTypeManager.getInstance().getTypeList();
	}

	/**
	 * A type with no provider binds to every node type. A node type without a node desc type binds
	 * to no other.
	 */
	private void bindRelation(EventType eventType,
			Collection<NodeType> nodeTypes) {
		for (NodeType nodeType : nodeTypes) {
			IEventProvider provider = eventType.getProvider();
			if (provider == null || (nodeType.getNodeDescType() != null
					&& provider.bindNode(nodeType))) {
				// Keyed by node type code, which getTypesForSelect and getAllEventOnNode read
				// back.
				appendType(nodeType.getType(), eventType, eventsForNode);
			}
		}
	}

}
