/*
 * Listener type entry that pairs the base-class id, message key and model name with an
 * IStartEventListener set after construction.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

public class StartEventListenerType extends AbstractListenerType{
	
	private IStartEventListener listener;

	public StartEventListenerType(String unid, String messageKey, String modelName) {
		super(unid, messageKey, modelName);
	}

	public IStartEventListener getListener() {
		return listener;
	}

	public void setListener(IStartEventListener listener) {
		this.listener = listener;
	}
	
}
