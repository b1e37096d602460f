package com.selnotix.kmss.tic.core.provider.process.events;

import org.springframework.context.ApplicationEvent;

/**
 * Published for a function call when it finished; the source carries the call's data.
 */
public class TicCoreFinishEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public TicCoreFinishEvent(Object source) {
		super(source);
	}
}
