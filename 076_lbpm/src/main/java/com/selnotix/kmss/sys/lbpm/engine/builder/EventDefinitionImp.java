/*
 * Holds one node event as a bean. Each field is set from the node's XML attributes through the
 * setters and read back through the EventDefinition getters, with no checks or defaults, so any
 * attribute left out stays null.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

/**
 * An event of a node, filled from its XML attributes.
 */
public class EventDefinitionImp implements EventDefinition {

	private String id;

	private String name;

	private String type;

	private String eventConfig;

	/**
	 * Only the listener's id is kept; this class neither resolves nor calls it.
	 */
	private String listenerId;

	private String listenerConfig;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getEventConfig() {
		return eventConfig;
	}

	public void setEventConfig(String eventConfig) {
		this.eventConfig = eventConfig;
	}

	@Override
	public String getListenerId() {
		return listenerId;
	}

	public void setListenerId(String listenerId) {
		this.listenerId = listenerId;
	}

	@Override
	public String getListenerConfig() {
		return listenerConfig;
	}

	public void setListenerConfig(String listenerConfig) {
		this.listenerConfig = listenerConfig;
	}
}
