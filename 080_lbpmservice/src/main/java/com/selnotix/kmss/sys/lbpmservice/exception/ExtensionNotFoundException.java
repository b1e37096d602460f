/*
 * Runtime exception whose message is resolved once, at construction, from the
 * "error.ExtensionNotFoundException" key under "sys-lbpmservice", with the missing extension id as
 * the sole argument.
 */
package com.selnotix.kmss.sys.lbpmservice.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.util.ResourceUtil;

public class ExtensionNotFoundException extends WorkflowRuntimeException {

	private static final long serialVersionUID = 774470589252939158L;

    public ExtensionNotFoundException(String extensionId) {
        super(ResourceUtil.getString("error.ExtensionNotFoundException",
                    "sys-lbpmservice", null, extensionId));
    }

}
