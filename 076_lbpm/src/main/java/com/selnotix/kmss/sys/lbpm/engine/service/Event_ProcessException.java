package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;

import org.springframework.context.ApplicationEvent;

/**
 * Published when running a process failed. The exception is the event source, so listeners can
 * read the notify context it carries; the process it failed on is kept beside it.
 */
public class Event_ProcessException extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final transient LbpmProcess process;

	public Event_ProcessException(LbpmProcess process, Exception exception) {
		super(exception);
		this.process = process;
	}

	public LbpmProcess getProcess() {
		return process;
	}
}
