/*
 * A Spring application event that carries only its source object and adds no fields of its own.
 */
package com.selnotix.kmss.sys.config;

import org.springframework.context.ApplicationEvent;

public class KmssConfigSavedEvent extends ApplicationEvent {

	private static final long serialVersionUID = -837474234L;

	public KmssConfigSavedEvent(Object source) {
		super(source);
	}

}
