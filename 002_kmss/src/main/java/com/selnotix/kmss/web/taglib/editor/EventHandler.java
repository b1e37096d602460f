package com.selnotix.kmss.web.taglib.editor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Script functions to attach to editor events, by event name (e.g. instanceReady).
 */
public class EventHandler {

	private final Map<String, String> handlers = new LinkedHashMap<String, String>();

	/**
	 * @param function
	 *            a JavaScript function expression
	 */
	public void addEventHandler(String event, String function) {
		handlers.put(event, function);
	}

	public Map<String, String> getHandlers() {
		return handlers;
	}
}
