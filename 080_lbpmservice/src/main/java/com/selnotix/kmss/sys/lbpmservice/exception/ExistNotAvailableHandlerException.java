/*
 * Incomplete-org-element exception for a node whose org element contains a handler that is not
 * available, supplying only its two message keys.
 */
package com.selnotix.kmss.sys.lbpmservice.exception;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

public class ExistNotAvailableHandlerException extends
        IncompleteOrgElementException {

    public ExistNotAvailableHandlerException(
            TaskExecutionContext context, String nodeName, String orgName) {
        super(context, nodeName, orgName);
    }

    /**
     * The base constructor calls this before this subclass is fully built, so it must return a
     * constant and read no subclass state.
     */
    @Override
    protected String getMessageKeyForNotify() {
        return "sys-lbpmservice:lbpmProcess.notify.handler.notavailable";
    }

    @Override
    public String getMessageKey() {
        return "sys-lbpmservice:error.ExistNotAvailableHandlerException";
    }
}
