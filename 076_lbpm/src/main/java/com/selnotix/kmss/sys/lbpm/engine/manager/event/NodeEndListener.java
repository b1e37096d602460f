/*
 * Runs when a node ends and archives, then removes, its runtime record. Unless the node status is
 * "00", it loads the history row with the node's id and stamps it with parameter, finish date,
 * route type, and targets and status taken from an ended or an abandoned task event. The runtime
 * node is then dropped from the process instance and deleted, and its fact node id is left in the
 * process temp data. getOrder returns the largest int value.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.event.AbandonTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EndedTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class NodeEndListener implements IEventListener, InternalLowestOrdered {

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {

		LbpmNode node = execution.getNodeInstance();
		AccessManager accessManager = execution.getAccessManager();

		// NodeEnterListener creates the history row with the node's id, but for an ending
		// execution it only sets "00" and saves nothing, so there is no row to load.
		if (!"00".equals(node.getFdStatus())) {
			LbpmHistoryNode historyNode = accessManager.get(
					LbpmHistoryNode.class, node.getFdId());

			historyNode.setFdParameter(node.getFdParameter());
			updateHistoryNode(execution, historyNode);
		}

		// Drops the node from the in-memory list as well as from storage, so the instance no
		// longer lists a deleted node.
		execution.getProcessInstance().getFdNodes().remove(node);
		accessManager.delete(node);

		Map<String, Object> tempMap = execution.getProcessInstance()
				.getTempData();
		// Overwrites any earlier value, so the key holds only the fact node id of the latest node
		// to end.
		tempMap.put("IncomingFactNodeId", node.getFdFactNodeId());
	}

	@Override
	public int getOrder() {
		return Integer.MAX_VALUE;
	}

	private void updateHistoryNode(EventExecutionContext context,
			LbpmHistoryNode historyNode) {
		historyNode.setFdFinishDate(new Date());

		historyNode.setFdRouteType(
				context.getNodeInstance().getFdRouteType());
		EngineEvent event = context.getEvent();
		// For any other event type, only the finish date and the route type change.
		if (event instanceof EndedTaskEvent) {
			updateHistoryOnFinish((EndedTaskEvent) event, historyNode);
		} else if (event instanceof AbandonTaskEvent) {
			updateHistoryOnAbandon((AbandonTaskEvent) event, historyNode);
		}

		context.getAccessManager().update(historyNode);
	}

	private void updateHistoryOnFinish(EndedTaskEvent event,
			LbpmHistoryNode historyNode) {
		// Example: next activities with ids N2 and N3, named Review and Approve, build ";N2;N3",
		// which is stored as "N2;N3", and the names as "Review;Approve". Null entries are skipped.
		// Each non-null activity must be a NodeDefinition or the cast throws.
		StringBuffer targetIds = new StringBuffer();
		StringBuffer targetNames = new StringBuffer();
		List<Activity> destList = event.getNextActivities();
		for (Activity dest : destList) {
			if (dest != null) {
				NodeDefinition destNd = (NodeDefinition) dest;
				targetIds.append(";")
						.append(destNd.getId());
				targetNames.append(";")
						.append(destNd.getName());
			}

		}

		String targetNodeIds = targetIds.toString();
		String targetNodeNames = targetNames.toString();
		// With no non-null targets, the target fields keep their earlier values.
		if (targetNodeIds.length() > 0) {
			historyNode.setFdTargetId(targetNodeIds.substring(1));
			historyNode.setFdTargetName(targetNodeNames.substring(1));
		}
		// Status on the finish path; NodeEnterListener writes "20" when it creates the row.
		historyNode.setFdStatus("30");
	}

	private void updateHistoryOnAbandon(AbandonTaskEvent event,
			LbpmHistoryNode historyNode) {
		// The abandon path records only the target id, not its name, and sets status "00".
		Activity target = event.getNextActivity();
		if (target != null) {
			historyNode.setFdTargetId(target.getId());
		}
		historyNode.setFdStatus("00");
	}

}
