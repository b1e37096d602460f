/*
 * Carries a listener resolved by id from the event listener registry, together with its
 * configuration string as read from an event definition.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.EventDefinition;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;

public class EventListenerParameters implements Parameters {

	private final IEventListener listener;
	
	private String parameter;
	
	public EventListenerParameters(EventDefinition definition){
		this.listener = getListener(definition.getListenerId());
		this.parameter = definition.getListenerConfig();
	}
	
	/**
	 * This constructor leaves parameter null.
	 */
	public EventListenerParameters(String listenerId){
		this.listener = getListener(listenerId);
	}
	
	private IEventListener getListener(String listenerId) {
		EventListenerType type = EventListenerTypeManager.getInstance().getType(listenerId);
		// An unknown id yields a null listener rather than an error, so getListener can return
		// null.
		if(type == null){
			return null;
		}
		return type.getListener();
	}

	public IEventListener getListener() {
		return listener;
	}
	
	public String getParameter(){
		return parameter;
	}
}
