package com.selnotix.kmss.sys.attachment.integrate.wps.interfaces;

import org.springframework.context.ApplicationEvent;

/**
 * Spring application event; listeners registered in the context receive it when it is published.
 */
public class WpsCallbackEvent extends ApplicationEvent {

	/**
	 * Kept fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 98326389576952354L;

	/**
	 * Create a new ApplicationEvent.
	 * 
	 * @param source
	 *            the component that published the event (never {@code null})
	 */
	public WpsCallbackEvent(Object source) {
		super(source);
	}

}
