/*
 * Workitem-level listener that writes and prunes the per-branch back handler records. On entry it
 * sets the SKIP flag. During a history-handler back operation it deletes records that match the
 * workitem's expecter, or the persons under an expecter post, and a child workitem clears its
 * branch's records. On end, and only after the entry end has been skipped, a top-level workitem
 * with a handler on a manual node that offers the back operation saves its handler as a new branch
 * record. Before saving it deletes the older records, or only those from other nodes when the
 * process type is 2.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.pvm.event.EndedTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EnterTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackInfoWorkitemListener extends BackInfoListener {

	@SuppressWarnings("unchecked")
	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		EngineEvent event = execution.getEvent();
		NodeDefinition nodeDefinition = execution.getNodeDefinition();
		LbpmProcess process = execution.getProcessInstance();
		LbpmWorkitem workitem = execution.getWorkitem();
		Execution branchExecution=this.getBranchExecution(execution
				.getExecution());
		if (event instanceof EnterTaskEvent) {
			// 进入待办activitystart
			// 清理工作项上已有的分支处理人
			execution.getWorkitem().getTempData().put(SKIP, "true");
			if(workitem.getFdExpecter()!=null){
				OperationType operationType = execution.getExecuteParameters().getOptType();
				// Pruning happens only while the operation in progress is the history-handler
				// back, so the handlers being returned to are not kept as history for this branch.
				if(operationType!=null && HISTORY_HANDLER_BACK.equals(operationType.getType())){
					// 退回过程处理人时，清理待办上的历史处理人
					if(workitem.getFdExpecter().getFdOrgType().intValue()==8){
						Map _values = new HashMap();
						_values.put("processId", process.getFdId());
						_values.put("orgType", BACK_
								+ branchExecution.getFdId());
						_values.put("orgId", workitem.getFdExpecter().getFdId());
						List<LbpmTempOrg> tempOrgs = execution
								.getAccessManager()
								.find("LbpmTempOrg.findByProcessIdAndTypeAndOrgId",
										_values);
						for (LbpmTempOrg lbpmTempOrg : tempOrgs) {
							execution.getAccessManager().delete(lbpmTempOrg);
						}
					}
					// Runs for every expecter type; it acts only when the expecter is a post.
					deleteOrgIfPost(execution, process.getFdId(), BACK_
							+ branchExecution.getFdId(), workitem.getFdExpecter());
				}
			}

			// A child workitem clears the branch's records, and the concurrent parent's as well.
			if(workitem.getFdParent()!=null){
				deleteTempOrg(execution, branchExecution);
			}
		} else if (event instanceof EndedTaskEvent) {
			// 结束待办activityend
			if (("true").equals(execution.getWorkitem().getTempData()
					.remove(SKIP))
					|| "robtodoWorkitem".equals(workitem.getFdActivityType())) {
				return;// 刚进入待办里，跳过
			}

			if (nodeDefinition instanceof ManualNodeDefinition
					&& isHandler(execution)) {
				// 处理人
				if (!hasHistoryhandlerBackOpt(execution)) {
					// 节点未配置退回过程处理人操作，跳过
					return;
				}
				// Only top-level workitems with a handler are recorded; the isHandler and
				// back-operation checks above have already passed.
				if(workitem.getFdParent()==null&&workitem.getFdHandler()!=null){
					// 记录当前处理人为分支的历史处理人
					ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) nodeDefinition;
					execution.getProcessParameters().setInstanceParamValue(
							execution.getNodeInstance(), BACK_IS_INTERNAL,
							"true");
					// With process type 2, records whose task type equals this node's id survive.
					// Example: records from nodes A and B exist and B ends; A's record is deleted,
					// while B's earlier record stays next to the new one.
					if (2 == manualNodeDefinition.getProcessType()) {
						// 清理除历史处理人外的信息
						Map _values = new HashMap();
						_values.put("processId", process.getFdId());
						_values.put("orgType", BACK_
								+ branchExecution.getFdId());
						List<LbpmTempOrg> tempOrgs = execution
								.getAccessManager()
								.find("LbpmTempOrg.findByProcessIdAndType",
										_values);
						for (LbpmTempOrg lbpmTempOrg : tempOrgs) {
							if (!manualNodeDefinition.getId().equals(
									lbpmTempOrg.getFdTaskType())) {
								execution.getAccessManager()
										.delete(lbpmTempOrg);
							}
						}
					} else {
						this.deleteTempOrg(execution, branchExecution);
					}
					// The new record ties the handler to this branch's key, with the workitem id
					// as task id and the node id as task type; the process-type-2 cleanup above
					// matches on that task type.
					LbpmTempOrg lbpmTempOrg = new LbpmTempOrg();
					lbpmTempOrg.setFdOrg(workitem.getFdHandler());
					lbpmTempOrg.setFdOrgType(BACK_ + branchExecution.getFdId());
					lbpmTempOrg.setFdProcessId(process.getFdId());
					lbpmTempOrg.setFdTaskId(workitem.getFdId());
					lbpmTempOrg.setFdTaskType(manualNodeDefinition.getId());
					execution.getAccessManager().save(lbpmTempOrg);
				}

			}

		}

	}

	private void deleteOrgIfPost(EventExecutionContext execution,
			String processId, String orgType, SysOrgElement expecter)
			throws Exception {
		// A post expecter is formatted into a SysOrgPost, and records under the given key are
		// deleted for each person in it.
		if (expecter.getFdOrgType().intValue() == 4) {
			// 岗位，清理岗位下的人
			SysOrgPost sysOrgPost = (SysOrgPost) execution.getServiceManager()
					.getOrgParseService().format(expecter);
			for (int i = 0; i < sysOrgPost.getFdPersons().size(); i++) {
				SysOrgPerson sysOrgPerson = (SysOrgPerson) sysOrgPost
						.getFdPersons().get(i);
				Map _values = new HashMap();
				_values.put("processId", processId);
				_values.put("orgType", orgType);
				_values.put("orgId", sysOrgPerson.getFdId());
				List<LbpmTempOrg> tempOrgs = execution
						.getAccessManager()
						.find("LbpmTempOrg.findByProcessIdAndTypeAndOrgId",
								_values);
				for (LbpmTempOrg lbpmTempOrg : tempOrgs) {
					execution.getAccessManager().delete(lbpmTempOrg);
				}
			}
		}

	}

}
