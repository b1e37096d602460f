/*
 * Incomplete-org-element exception for a department that has no available people, supplying only
 * the notify key and the error key.
 */
package com.selnotix.kmss.sys.lbpmservice.exception;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

/**
 * 部门无可用人员
 */
public class UnAvailableChildrenOrgElementException
        extends IncompleteOrgElementException {

    public UnAvailableChildrenOrgElementException(TaskExecutionContext context,
            String nodeName, String orgName) {
        super(context, nodeName, orgName);
    }

    /**
     * The base constructor calls this during construction, so it must stay a constant.
     */
    @Override
    protected String getMessageKeyForNotify() {
        return "sys-lbpmservice:lbpmProcess.notify.handler.postnoavailableperson";
    }

    @Override
    public String getMessageKey() {
        return "sys-lbpmservice:error.UnAvailableChildrenOrgElementException";
    }
}
