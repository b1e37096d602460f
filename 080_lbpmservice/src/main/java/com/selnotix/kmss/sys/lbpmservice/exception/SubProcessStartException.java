/*
 * Exception that wraps a failure to start a subprocess at a node; its message is resolved at
 * construction from the node name, and the cause is kept.
 */
package com.selnotix.kmss.sys.lbpmservice.exception;

import com.selnotix.kmss.sys.lbpm.engine.exception.LocaleException;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessExeption;
import com.selnotix.kmss.util.ResourceUtil;

public class SubProcessStartException
        extends WorkflowBusinessExeption implements LocaleException {

    private String nodeName;

    public SubProcessStartException(String nodeName, Exception e) {
        super(ResourceUtil.getString("error.SubProcessStartException",
                "sys-lbpmservice-node-subprocess", null, new Object[] {nodeName}), e);
        this.nodeName = nodeName;
    }

    /**
     * Same key and node-name argument as the constructor's lookup, so formatting the message again
     * in another locale gives the same text.
     */
    public String getMessageKey() {
        return "sys-lbpmservice-node-subprocess:error.SubProcessStartException";
    }

    public Object[] getReplaceArguments() {
        return new Object[]{nodeName};
    }

}
