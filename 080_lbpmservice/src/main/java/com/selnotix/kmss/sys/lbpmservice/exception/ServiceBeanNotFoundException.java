/*
 * Runtime exception whose message is resolved once, at construction, from a fixed key under
 * "sys-lbpmservice", with the extension id and the service bean name as its two arguments in that
 * order.
 */
package com.selnotix.kmss.sys.lbpmservice.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.util.ResourceUtil;

public class ServiceBeanNotFoundException extends WorkflowRuntimeException {

    private static final long serialVersionUID = 2819134664962092298L;

    public ServiceBeanNotFoundException(String extensionId, String serviceBean) {
        super(ResourceUtil.getString("error.ServiceBeanNotFoundException",
                "sys-lbpmservice", null, new Object[] {extensionId, serviceBean}));
    }
}
