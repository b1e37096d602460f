/*
 * Runs on node entry and saves the runtime node together with a matching history row. The history
 * row reuses the node's id so NodeEndListener can load it later. When the execution state is
 * "ending", it only marks the node "00" and saves nothing, which NodeEndListener then reads as "no
 * history row".
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;

public class NodeEnterListener implements IEventListener, InternalLowestOrdered {

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		LbpmNode node = execution.getNodeInstance();

		if ("ending".equals(execution.getExecution().getFdState())) {
			node.setFdStatus("00");
			return;
		}

		AccessManager accessManager = execution.getAccessManager();

		accessManager.save(node);
		accessManager.save(newHistoryNode(node));

	}

	/**
	 * Copies id, fact node id and name, langs, start date, type, process and parameter. Status
	 * "20" holds until NodeEndListener sets "30" or "00".
	 */
	private static LbpmHistoryNode newHistoryNode(LbpmNode node) {
		LbpmHistoryNode hisNode = new LbpmHistoryNode();

		hisNode.setFdId(node.getFdId());
		hisNode.setFdFactNodeId(node.getFdFactNodeId());
		hisNode.setFdFactNodeName(node.getFdFactNodeName());
		hisNode.setFdLangs(node.getFdLangs());
		hisNode.setFdStartDate(node.getFdStartDate());
		hisNode.setFdNodeType(node.getFdNodeType());
		hisNode.setFdProcess(node.getFdProcess());
		hisNode.setFdStatus("20");
		hisNode.setFdParameter(node.getFdParameter());

		return hisNode;
	}

	@Override
	public int getOrder() {
		return Integer.MAX_VALUE;
	}
}
