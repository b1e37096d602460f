/*
 * Rebuilds the stored reply-visibility rows for one process node when the listener fires.
 * handleEvent first deletes the rows already saved for the current process and node id, then calls
 * addAuditNoteRtNode to write them again from the node definition. Each row links the process and
 * node id to one node id whose replies may be viewed, or to "ALL" when the definition sets no
 * restriction. Both addAuditNoteRtNode overloads share that rule; the one taking nodeId also
 * accepts a null definition.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ReadNoteRightDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteRtNode;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

/**
 * 回复展示规则事件处理类（过程）
 */
public class LbpmAuditNoteRtNodeListener implements IEventListener {

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {

		// 删除节点可查看的配置列表信息
		List<LbpmAuditNoteRtNode> nodes = execution.getAccessManager()
				.find("LbpmAuditNoteRtNode.findByProcessIdAndFactId",
						new Object[] { execution.getProcessInstance().getFdId(), execution.getNodeDefinition().getId() });
		// Deleting before re-adding means the rows are replaced, not duplicated, if the event
		// fires again for the same process and node.
		for (LbpmAuditNoteRtNode node : nodes) {
			execution.getAccessManager().delete(node);
		}
		addAuditNoteRtNode(execution.getProcessInstance(), execution.getNodeDefinition(), execution.getAccessManager());
	}

	/**
	 * Writes one row per non-empty id in nodeCanViewCurNodeIds, or none when only
	 * otherCanViewCurNodeIds is set, or a single "ALL" row otherwise. The definition must not be
	 * null, because the "ALL" branch calls getId on it.
	 */
	public static void addAuditNoteRtNode(LbpmProcess process, NodeDefinition nodeDefinition,
			AccessManager accessManager) {
		boolean allCanView = true;
		if (nodeDefinition instanceof ReadNoteRightDefinition) {
			ReadNoteRightDefinition manualNodeDefinition = (ReadNoteRightDefinition) nodeDefinition;
			// 某些节点可查看
			if (StringUtil.isNotNull(manualNodeDefinition.getNodeCanViewCurNodeIds())) {
				allCanView = false;
				String[] nodeCanViewCurNodeIds = manualNodeDefinition.getNodeCanViewCurNodeIds()
						.split(";");
				// Example: "N2;;N3" splits into "N2", "" and "N3", giving rows for N2 and N3 only.
				for (String nodeCanViewCurNodeId : nodeCanViewCurNodeIds) {
					// Empty pieces from doubled semicolons are skipped, so they produce no row.
					if (!StringUtil.isNull(nodeCanViewCurNodeId)) {
						LbpmAuditNoteRtNode auditNoteRtNode = new LbpmAuditNoteRtNode();
						auditNoteRtNode.setFdProcess(process);
						auditNoteRtNode.setFdFactId(nodeDefinition.getId());
						auditNoteRtNode.setFdCanViewFactId(nodeCanViewCurNodeId);
						accessManager.save(auditNoteRtNode);
					}
				}
			} else if (StringUtil.isNotNull(manualNodeDefinition.getOtherCanViewCurNodeIds())) {
				// Visibility is set through the other-viewer setting, so neither per-node rows nor
				// the "ALL" row are written.
				allCanView = false;
			}
		}

		// 特殊处理全部可查看
		if (allCanView) {
			LbpmAuditNoteRtNode auditNoteRtNode = new LbpmAuditNoteRtNode();
			auditNoteRtNode.setFdProcess(process);
			auditNoteRtNode.setFdFactId(nodeDefinition.getId());
			auditNoteRtNode.setFdCanViewFactId("ALL");
			accessManager.save(auditNoteRtNode);
		}
	}

	/**
	 * A null definition fails the instanceof check and falls through to the "ALL" row, which is
	 * then keyed by the supplied nodeId.
	 */
	public static void addAuditNoteRtNode(LbpmProcess process, NodeDefinition nodeDefinition,
			AccessManager accessManager,
			String nodeId) {
		boolean allCanView = true;
		if (nodeDefinition instanceof ReadNoteRightDefinition) {
			ReadNoteRightDefinition manualNodeDefinition = (ReadNoteRightDefinition) nodeDefinition;
			// 某些节点可查看
			if (StringUtil.isNotNull(manualNodeDefinition.getNodeCanViewCurNodeIds())) {
				allCanView = false;
				String[] nodeCanViewCurNodeIds = manualNodeDefinition.getNodeCanViewCurNodeIds()
						.split(";");
				for (String nodeCanViewCurNodeId : nodeCanViewCurNodeIds) {
					if (!StringUtil.isNull(nodeCanViewCurNodeId)) {
						LbpmAuditNoteRtNode auditNoteRtNode = new LbpmAuditNoteRtNode();
						auditNoteRtNode.setFdProcess(process);
						auditNoteRtNode.setFdFactId(nodeDefinition.getId());
						auditNoteRtNode.setFdCanViewFactId(nodeCanViewCurNodeId);
						accessManager.save(auditNoteRtNode);
					}
				}
			} else if (StringUtil.isNotNull(manualNodeDefinition.getOtherCanViewCurNodeIds())) {
				allCanView = false;
			}
		}

		// 特殊处理全部可查看
		if (allCanView) {
			LbpmAuditNoteRtNode auditNoteRtNode = new LbpmAuditNoteRtNode();
			auditNoteRtNode.setFdProcess(process);
			// The definition's own id takes priority; nodeId is used only when there is no
			// definition.
			if (nodeDefinition!=null){
				auditNoteRtNode.setFdFactId(nodeDefinition.getId());
			}else{
				auditNoteRtNode.setFdFactId(nodeId);
			}
			auditNoteRtNode.setFdCanViewFactId("ALL");
			accessManager.save(auditNoteRtNode);
		}
	}

}
