/*
 * Spring application event whose source is an LbpmProcess, which listeners get back through
 * getSource.
 */
package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;

import org.springframework.context.ApplicationEvent;

public class Event_BeforeProcessDelete extends ApplicationEvent {

    private static final long serialVersionUID = -5041284800905086140L;

    public Event_BeforeProcessDelete(LbpmProcess process) {
        super(process);
    }

}
