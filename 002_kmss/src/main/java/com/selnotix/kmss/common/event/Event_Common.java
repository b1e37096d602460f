package com.selnotix.kmss.common.event;

import java.util.Map;

import org.springframework.context.ApplicationEvent;

/**
 * A general application event: its source is the event's name (or the object it is about), its
 * params the values it carries.
 */
public class Event_Common extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private Map params;

	public Event_Common(Object source) {
		super(source);
	}

	public Event_Common(Object source, Map params) {
		super(source);
		this.params = params;
	}

	public Map getParams() {
		return params;
	}
}
