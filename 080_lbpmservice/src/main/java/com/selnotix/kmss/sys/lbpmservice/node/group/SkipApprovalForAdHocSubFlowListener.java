/*
 * Listens for skip-if-empty-handler and skip-if-handler-repeat events and sets the skip flag to
 * false for nodes on an ad hoc sub-flow boundary. Inside an ad hoc sub-flow group, a node with a
 * transition to the group end node is not skipped. Outside such a group, a node with a transition
 * into an AdHocSubFlowNode is not skipped. Each case records its own reason key, with the node's
 * id and name as the only parameter.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;
import com.selnotix.kmss.sys.lbpmservice.node.support.SkipIfEmptyHandlerEvent;
import com.selnotix.kmss.sys.lbpmservice.node.support.SkipIfHandlerRepeatEvent;

import java.util.List;

public class SkipApprovalForAdHocSubFlowListener implements IEventListener {

	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		EngineEvent event = execution.getEvent();
		if (event instanceof SkipIfEmptyHandlerEvent) {
			SkipIfEmptyHandlerEvent eventToUse = ((SkipIfEmptyHandlerEvent) event);
			NodeDefinition node = execution.getNodeDefinition();
			List<LineTransition> transitionList = node.getOutgoingTransitions();
			NodeDefinition dest;
			// A node whose group type is adHocSubFlowNode lies inside the sub-flow. Only a direct
			// transition to a GroupEndNode, meaning the last route, blocks the skip.
			if("adHocSubFlowNode".equals(node.getGroupNodeType())) {
				for(LineTransition transition : transitionList) {
					dest = transition.getDestination();
					if(dest instanceof GroupEndNode) {
						eventToUse.setSkip(false, getOneReasonIfNoSkip(), getReasonParamsIfNoSkip(execution));
						break;
					}
				}
			} else {
				// Nodes outside such a group block the skip only when a transition leads straight
				// into an AdHocSubFlowNode. The loop stops at the first match.
				for(LineTransition transition : transitionList) {
					dest = transition.getDestination();
					if(dest instanceof AdHocSubFlowNode) {
						eventToUse.setSkip(false, getOtherReasonIfNoSkip(), getReasonParamsIfNoSkip(execution));
						break;
					}
				}
			}
		} else if(event instanceof SkipIfHandlerRepeatEvent) {
			SkipIfHandlerRepeatEvent eventToUse = ((SkipIfHandlerRepeatEvent) event);
			// For repeated handlers, only the last handler's event is checked, under the same two
			// rules as above. Events for earlier handlers are left unchanged.
			if(eventToUse.isLastHandler()) {
				NodeDefinition node = execution.getNodeDefinition();
				List<LineTransition> transitionList = node.getOutgoingTransitions();
				NodeDefinition dest;
				if("adHocSubFlowNode".equals(node.getGroupNodeType())) {
					for(LineTransition transition : transitionList) {
						dest = transition.getDestination();
						if(dest instanceof GroupEndNode) {
							eventToUse.setSkip(false, getOneReasonIfNoSkip(), getReasonParamsIfNoSkip(execution));
							break;
						}
					}
				} else {
					for(LineTransition transition : transitionList) {
						dest = transition.getDestination();
						if(dest instanceof AdHocSubFlowNode) {
							eventToUse.setSkip(false, getOtherReasonIfNoSkip(), getReasonParamsIfNoSkip(execution));
							break;
						}
					}
				}
			}
		}
	}

	private String getOneReasonIfNoSkip() {
		return "sys-lbpmservice-node-group:lbpm.skipEvent.findNextAdHocRouteOnFinalAdHocRoute";
	}

	private String getOtherReasonIfNoSkip() {
		return "sys-lbpmservice-node-group:lbpm.skipEvent.findNextAdHocRouteBeforeEnterAdHocSubFlow";
	}

	private String[] getReasonParamsIfNoSkip(EventExecutionContext execution){
		// Builds a single parameter in id.name form. For example, node N5 named Review gives
		// "N5.Review".
		return new String[]{execution.getNodeDefinition().getId() + "." + execution.getNodeDefinition().getName()};
	}

}
