/*
 * Event provider that accepts every observable element and event type but binds to no node type:
 * supports always returns true and bindNode always returns false.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;

public class LbpmQuartzEventProvider implements IEventProvider {

    @Override
    public boolean supports(ObservableElement observableElement, String eventType) {
        return true;
    }

    @Override
    public boolean bindNode(NodeType nodeDefinition) {
        return false;
    }

}
