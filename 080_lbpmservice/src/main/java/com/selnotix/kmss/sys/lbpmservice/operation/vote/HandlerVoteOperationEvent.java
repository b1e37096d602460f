/*
 * Event fired by the vote operation after a completed vote; it carries that operation's parameters
 * to process listeners through the base manual-operation event.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.vote;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class HandlerVoteOperationEvent extends AbstractManualOperationEvent{
	public HandlerVoteOperationEvent(OperationParameters parameters){
		super(parameters);
	}
}
