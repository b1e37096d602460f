/*
 * Event fired after an administrator changes the current handlers, passing the operation's
 * parameters on to the manual operation event base.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmAdminChangeCurHandlerEvent extends AbstractManualOperationEvent {
    
    public LbpmAdminChangeCurHandlerEvent (OperationParameters parameter) {
        super(parameter);
    }

}
