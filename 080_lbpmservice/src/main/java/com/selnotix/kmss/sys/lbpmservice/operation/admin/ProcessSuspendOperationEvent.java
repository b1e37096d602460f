/*
 * Event fired by ProcessSuspendOperationBehaviour.execute once a process is suspended; it passes
 * the operation parameters to its base event.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

/**
 * 暂停操作事件类
 */
public class ProcessSuspendOperationEvent extends AbstractManualOperationEvent {
	
	public ProcessSuspendOperationEvent(OperationParameters parameters) {
		super(parameters);
	}
}
