package com.selnotix.kmss.tic.core.provider.process.events;

import org.springframework.context.ApplicationEvent;

/**
 * Published for a function call when an exception was raised while it ran; the source carries the call's data.
 */
public class TicCoreExceptionEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public TicCoreExceptionEvent(Object source) {
		super(source);
	}
}
