package com.selnotix.kmss.tic.core.provider.process.events;

import org.springframework.context.ApplicationEvent;

/**
 * Published for a function call when its request was received; the source carries the call's data.
 */
public class TicCoreReceiveEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public TicCoreReceiveEvent(Object source) {
		super(source);
	}
}
