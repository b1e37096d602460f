/*
 * Exception for a node that may not be skipped, whose message embeds a reason that is localized
 * separately. getMessage resolves the fixed key with two arguments, the node name and the reason
 * text from getReason, and does so on each call rather than at construction.
 */
package com.selnotix.kmss.sys.lbpmservice.exception;

import com.selnotix.kmss.sys.lbpm.engine.exception.LocaleException;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessExeption;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class NotAllowedSkipException
        extends WorkflowBusinessExeption implements LocaleException {

    private String nodeName;
    private String reasonMessageKey;
    private String[] reasonParameters;

    public NotAllowedSkipException(
            String nodeName, String reasonMessageKey, String[] reasonParameters) {
        super("sys-lbpmservice:error.NotAllowedSkipException");
        this.nodeName = nodeName;
        this.reasonMessageKey = reasonMessageKey;
        this.reasonParameters = reasonParameters;
    }

    @Override
    public String getMessage() {
        return ResourceUtil.getString(getMessageKey(), null, null,
                getReplaceArguments());
    }

    /**
     * Resolves the reason key with its own parameters when the key is set; otherwise it falls back
     * to the literal "unknown reason" instead of passing an unset key to ResourceUtil.
     */
    private String getReason() {
        if (StringUtil.isNotNull(reasonMessageKey)) {
            return ResourceUtil.getString(reasonMessageKey, null, null,
                    reasonParameters);
        } else {
            return "unknown reason";
        }
    }

    public String getMessageKey() {
        return "sys-lbpmservice:error.NotAllowedSkipException";
    }

    public Object[] getReplaceArguments() {
        return new String[]{nodeName, getReason()};
    }

}
