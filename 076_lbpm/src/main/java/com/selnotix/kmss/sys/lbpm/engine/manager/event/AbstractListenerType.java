/*
 * Describes one listener type that can be registered. Its id and model name go to AbstractType and
 * its message key is fixed at construction, while event types, condition JSP and description are
 * set afterwards through setters.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractType;

import java.util.Collection;

public class AbstractListenerType extends AbstractType {

    private String messageKey;

    /**
     * This must be set before the type reaches AbstractListenerTypeManager.appendType, which
     * iterates it without a null check; an entry of * files the type under the any-event scope.
     */
    private Collection<String> eventTypes;

    private String conditionJsp;
    
    private String description;


	public AbstractListenerType(String unid, String messageKey, String modelName) {
        super(unid, modelName);
        this.messageKey = messageKey;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public Collection<String> getEventTypes() {
        return eventTypes;
    }

    public void setEventTypes(Collection<String> eventTypes) {
        this.eventTypes = eventTypes;
    }

    public String getConditionJsp() {
        return conditionJsp;
    }

    public void setConditionJsp(String conditionJsp) {
        this.conditionJsp = conditionJsp;
    }
    

    public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
