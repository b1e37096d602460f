/*
 * Describes one registered event listener type: the IEventListener instance to call and an enforce
 * flag, which EventListenerTypeManager uses to keep the type out of its selectable lists.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

/**
 * 事件监听器类型
 * 
 */
public class EventListenerType extends AbstractListenerType {

	public EventListenerType(String unid, String messageKey, String modelName) {
		super(unid, messageKey, modelName);
	}

	private IEventListener listener;

	public IEventListener getListener() {
		return listener;
	}

	public void setListener(IEventListener listener) {
		this.listener = listener;
	}
	
	private boolean enforce;
	public boolean isEnforce(){
		return enforce;
	}
	public void setEnforce(boolean enforce){
		this.enforce = enforce;
	}
	

	
}
