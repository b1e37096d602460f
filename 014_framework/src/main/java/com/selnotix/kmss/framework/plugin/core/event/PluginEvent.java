/*
 * Base for plugin events: it keeps the sending object as the EventObject source and marks the
 * event as an IEvent.
 */
package com.selnotix.kmss.framework.plugin.core.event;

import java.util.EventObject;

/**
 * 描述：插件事件，事件源为发出事件的对象
 */
public abstract class PluginEvent extends EventObject implements IEvent {

	private static final long serialVersionUID = 1L;

	public PluginEvent(Object source) {
		super(source);
	}

}
