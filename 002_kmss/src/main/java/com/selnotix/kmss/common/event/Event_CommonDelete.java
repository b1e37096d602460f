package com.selnotix.kmss.common.event;

import org.springframework.context.ApplicationEvent;

/**
 * Published when a model is deleted; the source is the model.
 */
public class Event_CommonDelete extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public Event_CommonDelete(Object model) {
		super(model);
	}
}
