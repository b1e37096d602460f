/*
 * Carries a main model and a node instance to the shared process event base, adding no state or
 * behavior of its own.
 */
package com.selnotix.kmss.sys.lbpmservice.interfaces.inner;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractProcessEvent;

public class ProcessRefusedEvent extends AbstractProcessEvent {

    public ProcessRefusedEvent(Object mainModel, NodeInstance node) {
        super(mainModel, node);
    }
}
