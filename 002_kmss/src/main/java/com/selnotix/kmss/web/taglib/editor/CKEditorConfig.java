package com.selnotix.kmss.web.taglib.editor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings passed to CKEDITOR.replace, in the order they were added.
 */
public class CKEditorConfig {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	private final Map<String, String> events = new LinkedHashMap<String, String>();

	public void addConfigValue(String key, Object value) {
		values.put(key, value);
	}

	public boolean isEmpty() {
		return values.isEmpty() && events.isEmpty();
	}

	/**
	 * @return a copy of these settings with the handlers of the events (none when null)
	 */
	public CKEditorConfig configSettings(EventHandler eventHandler) {
		CKEditorConfig config = new CKEditorConfig();
		config.values.putAll(values);
		config.events.putAll(events);
		if (eventHandler != null) {
			config.events.putAll(eventHandler.getHandlers());
		}
		return config;
	}

	Map<String, Object> getValues() {
		return values;
	}

	Map<String, String> getEvents() {
		return events;
	}
}
