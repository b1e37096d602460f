/*
 * Spring application event carrying only the source object passed to its constructor.
 */
package com.selnotix.kmss.sys.authentication.user;

import org.springframework.context.ApplicationEvent;

public class KmssUserInitedEvent extends ApplicationEvent {

	public KmssUserInitedEvent(Object source) {
		super(source);
	}
}
