/*
 * Spring application event whose source is a ProcessInstance, with the modification parameters
 * carried alongside.
 */
package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;

import org.springframework.context.ApplicationEvent;

public class Event_ModifyProcessDefinition extends ApplicationEvent {

    private ProcessDefinitionModifyParameter processDefinitionModifyParameter;

    public Event_ModifyProcessDefinition(ProcessInstance process,
            ProcessDefinitionModifyParameter processDefinitionModifyParameter) {
        super(process);
        this.processDefinitionModifyParameter = processDefinitionModifyParameter;
    }

    public ProcessDefinitionModifyParameter getProcessDefinitionModifyParameter() {
        return processDefinitionModifyParameter;
    }

    /**
     * Narrows the inherited Object return type so listeners need no cast. The cast holds because
     * the constructor only accepts a ProcessInstance.
     */
    @Override
    public ProcessInstance getSource() {
        return (ProcessInstance) super.getSource();
    }

}
