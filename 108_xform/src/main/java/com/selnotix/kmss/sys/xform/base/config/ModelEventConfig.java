/*
 * Builds data event lists from plugin extensions of one extension point, reading a label and a DAO
 * bean name from each entry. Global events, taken from the "*" module, are loaded once and cached
 * in a static field. Module events are loaded once per module and cached in a map. getEvents
 * returns a new list holding the global events followed by that module's events.
 */
package com.selnotix.kmss.sys.xform.base.config;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModelEventConfig {

	/**
	 * 数据事件扩展点
	 */
	private final static String EVENT_EXTENSION_POINT = "com.selnotix.kmss.sys.xform.base.service.dataEvents";

	/**
	 * 扩展点对应配置名称
	 */
	private final static String EVENT_PARAM_ITEM = "dataEvent";
	private final static String EVENT_PARAM_BEAN = "bean";
	private final static String EVENT_PARAM_LABEL = "label";

	private final static Object locker = new Object();
	/**
	 * Volatile so that the double-checked lock below publishes a fully built list.
	 */
	private static volatile List<DataEvent> gEvents;

	/**
	 * Returns the cached list itself, not a copy.
	 */
	public static List<DataEvent> getGEvents() {
		if (gEvents == null) {
			synchronized (locker) {
				if (gEvents == null) {
					List<DataEvent> list = new ArrayList<DataEvent>();
					for (IExtension ext : Plugin.getExtensions(
							EVENT_EXTENSION_POINT, "*",
							EVENT_PARAM_ITEM)) {
						DataEvent event = new DataEvent();
						event.setLabel(Plugin.getParamValueString(
								ext, EVENT_PARAM_LABEL));
						event.setDaoBean(Plugin.getParamValueString(
								ext, EVENT_PARAM_BEAN));
						list.add(event);
					}
					gEvents = list;
				}
			}
		}
		return gEvents;
	}

	/**
	 * Must not receive a null module, because ConcurrentHashMap rejects null keys.
	 */
	private static Map<String, List<DataEvent>> moduleEvents = new ConcurrentHashMap<String, List<DataEvent>>();

	/**
	 * 获取模块对应的事件列表（含全局事件）
	 */
	public static List<DataEvent> getEvents(String module) {
		// Copies the global events so that appending module events leaves the cache unchanged.
		List<DataEvent> events = new ArrayList<DataEvent>(getGEvents());
		List<DataEvent> mEvents = moduleEvents.get(module);
		if (mEvents == null) {
			synchronized (moduleEvents) {
				// Checked again inside the lock so that two threads do not both build and store
				// the same module's list.
				mEvents = moduleEvents.get(module);
				if (mEvents == null) {
					mEvents = new ArrayList<DataEvent>();
					for (IExtension ext : Plugin.getExtensions(
							EVENT_EXTENSION_POINT, module,
							EVENT_PARAM_ITEM)) {
						DataEvent event = new DataEvent();
						event.setLabel(Plugin.getParamValueString(
								ext, EVENT_PARAM_LABEL));
						event.setDaoBean(Plugin.getParamValueString(
								ext, EVENT_PARAM_BEAN));
						mEvents.add(event);
					}
					moduleEvents.put(module, mEvents);
				}
			}
		}
		events.addAll(mEvents);
		return events;
	}
}
