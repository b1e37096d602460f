/*
 * Indexes listener types by event type and model-name scope and answers which types apply to an
 * event in a given module. A subclass owns the scope map: its appendType(T) passes that map to
 * appendType(T, map), and its getTypesForSelect passes the same map to getTypes. addType always
 * indexes first and then records the type by id in allTypes.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class AbstractListenerTypeManager<T extends AbstractListenerType> {

	/**
	 * For each event type, this holds the set of eventType#modelName scope keys registered for it,
	 * so findTypes can test each one as a prefix.
	 */
	private final Map<String/* eventType */, Collection<String/*
															 * eventType#modelName
															 */>> keys = new HashMap<String, Collection<String>>();

	private final Map<String, T> allTypes = new HashMap<String, T>();

	public final void addType(T type) {
		this.appendType(type);
		// A later type with the same id replaces the earlier one here, but the earlier one stays
		// in the scope lists it was added to.
		allTypes.put(type.getType(), type);
	}

	protected abstract void appendType(T type);

	protected void appendType(T type, Map<String, List<T>> typeMap) {
		Collection<String> eventTypes = type.getEventTypes();
		for (String eventType : eventTypes) {
			appendTypeFor(eventType, type, typeMap);
		}
	}

	private void appendTypeFor(String eventType, T type,
			Map<String, List<T>> typeMap) {
		String eventKey = eventType + "#" + type.getModelName();

		Collection<String> keyList = keys.get(eventType);
		if (keyList == null) {
			keyList = new HashSet<String>();
			keys.put(eventType, keyList);
		}
		keyList.add(eventKey);

		List<T> result = typeMap.get(eventKey);
		if (result == null) {
			result = new ArrayList<T>();
			typeMap.put(eventKey, result);
		}
		// The contains check keeps a type from being listed twice under one scope when it is added
		// again.
		if (!result.contains(type)) {
			result.add(type);
		}
	}

	public abstract List<T> getTypesForSelect(String eventType,String modelName);

	/**
	 * The result holds the matches for the given event first, followed by the matches for types
	 * registered under the * event.
	 */
	protected List<T> getTypes(String eventType, String modelName,
			Map<String, List<T>> typeMap) {
		/*
		 * 可能会同时返回指定事件的监听和监听所有事件的监听，结果中是包含两种情况的
		 */
		List<T> listenerTypes = new ArrayList<T>();
		// 获取对应事件的监听
		ArrayUtil.concatTwoList(
				findTypes(eventType, modelName, typeMap), listenerTypes);
		// 获取监听所有事件的监听
		ArrayUtil.concatTwoList(findTypes("*", modelName, typeMap),
				listenerTypes);
		return listenerTypes;
	}

	private List<T> findTypes(String eventType, String modelName,
			Map<String, List<T>> typeMap) {
		List<T> listenerTypes = new ArrayList<T>();
		// A blank model name or * skips prefix matching and returns only global scopes; otherwise
		// scope submit#com.a.Doc matches a key submit#com.a, so a type registered for a name
		// prefix applies to every model under it.
		if (StringUtil.isNotNull(modelName) && !"*".equals(modelName)) { // 不是全局监听，那么就在指定范围内查找
			String scope = eventType + "#" + modelName; // 事件#模块
			Collection<String> keyList = keys.get(eventType); // 获取注册了该事件的监听对应的范围
			if (keyList != null) {
				for (String key : keyList) {
					if (scope.startsWith(key)) { // 只要此范围的前缀以其他的监听范围的前缀就算是此监听的范围
						// 获得监听点集合
						ArrayUtil.concatTwoList(typeMap.get(key),
								listenerTypes);
					}
				}
			}
		}

		// 最后取出全局监听点
		List<T> allScope = typeMap.get(eventType + "#*");
		if (allScope != null) {
			// 合并监听集合
			ArrayUtil.concatTwoList(allScope,
					listenerTypes);
		}
		return listenerTypes;
	}

	/**
	 * Returns null for an id that addType never registered.
	 */
	public T getType(String type) {
		return allTypes.get(type);
	}

}
