/*
 * Base for form table cluster messages; subclasses set the shared tableId, which the receiver
 * checks.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

public abstract class SysFormDbMessage implements IMessage {

    protected String tableId;

    public String getTableId() {
        return tableId;
    }
}
