/*
 * Runs the node-level life cycle of a vote. On entry it opens a vote record (LbpmVoteMain) that
 * shares the task's id and logs a start note. Each time a voter's sub-task finishes, it checks the
 * configured rule and, once the vote is decided, sends the flow on. When the node finishes, it
 * drops voters who never acted, closes the record and logs an end note with the vote totals. The
 * task id is the shared key: the record is always fetched by getTask().getFdId().
 */
package com.selnotix.kmss.sys.lbpmservice.node.votenode;

import com.selnotix.kmss.sys.lbpm.engine.builder.OperationContainer;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationsDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogAccessService;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNodeBehaviour;
import com.selnotix.kmss.sys.lbpmservice.node.support.DefaultManualNodeBehaviour;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmVoteMain;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmOperMainService;
import com.selnotix.kmss.sys.lbpmservice.support.service.RefuseHolder;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class VoteNodeBehaviour extends DefaultManualNodeBehaviour {

	@Override
	public void execute(TaskExecutionContext context) throws Exception {
		// The vote record must exist before doExecute creates the voters' workitems, because each
		// workitem attaches its vote item to that record. The node waits only if doExecute returns
		// true.
		storeRefuseParametersIfRefused(context);
		updateTask(context, context.getTask());
		initVoteMain(context);
		if (doExecute(context)) {
			context.waitForSignal();
		}
	}

	/**
	 * 初始化投票主数据
	 * 
	 * @param context
	 */
	private LbpmVoteMain initVoteMain(TaskExecutionContext context) {
		// Earlier records for the same process and node first lose their current flag through the
		// named update. The new record then becomes the only current one, so a node that is
		// entered again starts a fresh tally.
		String factNodeId = context.getTask().getFdActivityId();
		Map<String, Object> parameters = new HashMap<String, Object>(2);
		parameters.put("processId", context.getMainModel().getFdId());
		parameters.put("nodeId", factNodeId);
		parameters.put("fdIsCurrentValue", Boolean.FALSE);
		parameters.put("fdIsCurrentCondition", Boolean.TRUE);
		// 去掉当前标志
		context.getAccessManager().execute(
				"LbpmVoteMain.updateCancelCurrentFlag", parameters);
		LbpmVoteMain vote = new LbpmVoteMain();
		// The record's id equals the task id. That is how onTaskFinish, signalForSubTaskFinished
		// and checkVoteRule find it again.
		vote.setFdId(context.getTask().getFdId());
		vote.setFdStartTime(new Date());
		vote.setFdFactNodeId(factNodeId);
		vote.setFdFactNodeName(context.getNodeInstance().getFdFactNodeName());
		vote.setFdProcessId(context.getMainModel().getFdId());
		// Status "20" marks an open vote. Both closing paths change it to "30".
		vote.setFdStatus("20");
		vote.setFdIsCurrent(Boolean.TRUE);
		context.getAccessManager().save(vote);
		this.addVoteStartLog(context, vote);
		return vote;
	}

	@Override
	protected void onTaskFinish(TaskExecutionContext context) {
		// 忽略正在剩余的处理人
		ILbpmExpecterLogAccessService logService = context.getServiceManager()
				.getLbpmExpecterLogAccessService();
		// Workitems still in status "40" belong to voters who never acted. They are removed from
		// the expecter log and deleted, so they do not stay pending after the vote ends.
		List<LbpmWorkitem> workitems = context.getNodeInstance().getFdWorkitems();
		for (LbpmWorkitem workitem : workitems) {
			if ("40".equals(workitem.getFdStatus())) {
				logService.removeExpecter(workitem);
				context.getAccessManager().delete(workitem);
			}
		}
		// 修改投票标识
		LbpmVoteMain vote = context.getAccessManager().get(
				LbpmVoteMain.class, context.getTask().getFdId());
		// A missing record is skipped, so the node can still finish without an end note.
		if (vote != null) {
			vote.setFdStatus("30");
			vote.setFdEndTime(new Date());
			context.getAccessManager().update(vote);
			this.addVoteEndLog(context, vote);
		}
		if (context.isDefaultEnded()) {
			context.takeDefaultTransition();
		}
		// Refuse routing data stored in execute is cleared once the node is done.
		getRefuseHolder().clear(context);
	}

	@Override
	public void signalForSubTaskFinished(
			TaskExecutionContext context) throws Exception {
		// Without a review handle the signal is ignored and the node keeps waiting.
		AbstractManualNodeBehaviour.ReviewHandle reviewHandle = getReviewHandle(context);
		if (reviewHandle == null) {
			return;
		}
		// The node leaves when the handle reports false, or when the vote rule is already met.
		// Because of short-circuiting, the rule is checked only when the handle returns true.
		if (!reviewHandle.signalForSubTaskFinished(context) || (checkVoteRule(context))) {// 该任务是否完成
			RefuseHolder holder = getRefuseHolder().putIntoTempParameter(context);
			// A pending refusal sends the flow to the stored refuse node. Otherwise the default
			// transition is taken.
			if (holder.isReturnRefusePoint() || holder.isReturnRefusePointOnNode()) {
				context.takeNodeId(holder.getRefuseNodeFactId());
			} else if (holder.isReturnRefusePointOnTheNode()) {
				context.takeNodeId(holder.getRefuseToTheNodeFactId());
			} else {
				context.takeDefaultTransition();
			}
			// 修改投票标识
			LbpmVoteMain vote = context.getAccessManager().get(
					LbpmVoteMain.class, context.getTask().getFdId());
			if (vote != null) {
				vote.setFdStatus("30");
				vote.setFdEndTime(new Date());
				context.getAccessManager().update(vote);
				// 增加结束意见
				this.addVoteEndLog(context, vote);
			}
		}
	}
	
	/**
	 * 判定是否满足投票规则
	 * 
	 * @param context
	 * @return
	 */
	private boolean checkVoteRule(TaskExecutionContext context) {
		Boolean result = false;
		// The cast assumes the node definition is a VoteNode.
		VoteNode voteNode = (VoteNode) context.getNodeDefinition();
		LbpmVoteMain voteMain = context.getAccessManager().get(
				LbpmVoteMain.class, context.getTask().getFdId());
		if (VoteNodeConstants.VOTERULE_PASSRATE == voteNode.getVoteRule()) {
			// For example, with votePassRate set to 60 the rule passes once the record's pass rate
			// reaches 0.6.
			if (voteMain.getVotePassRate() >= (voteNode.getVotePassRate() / 100.0)) {
				result = true;
			}
		} else if (VoteNodeConstants.VOTERULE_PASSNUM == voteNode.getVoteRule()) {
			// The second test lets the vote pass when every vote weight agreed, even if the total
			// weight is below the target. For example, with a target of 5 and three voters of
			// weight 1 who all agree, 3 == 3 passes.
			if (voteMain.getTotalWeightOfAgree() >= voteNode.getVotePassNum()
					|| voteMain.getTotalWeightOfAgree() == voteMain.getTotalWeight()) {
				result = true;
			}
		} else if (VoteNodeConstants.VOTERULE_VETORATE == voteNode.getVoteRule()) {
			if (voteMain.getVoteVetoRate() >= (voteNode.getVoteVetoRate() / 100.0)) {
				result = true;
			}
		} else if (VoteNodeConstants.VOTERULE_ONEVOTE_VETO == voteNode.getVoteRule()) {
			// A single disagreeing vote item settles the vote.
			if (voteMain.getVoteItemsOfDisagree().size() > 0) {
				result = true;
			}
		} else {
			// This branch covers VOTERULE_ALL and any unknown code: the vote is settled only when
			// no vote item is left in the not-attended state.
			if (voteMain.getVoteItemsOfNotAttend().size() == 0) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 增加开始投票意见
	 * @param context
	 * @param vote
	 */
	private void addVoteStartLog(TaskExecutionContext context, LbpmVoteMain vote) {
		// The action name and info are message-resource keys. The {0}-{1} pattern is filled in by
		// the audit-note service.
		String actionName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-votenode:lbpmOperations.fdOperType.system.voteStart";
		String actionInfo = "sys-lbpmservice-node-votenode:lbpmOperations.fdOperType.system.voteStart";
		AuditNoteContext cxt = new AuditNoteContext(context, VoteNodeConstants.VOTESTART_ACTION_KEY, actionName, actionInfo, null);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
	}
	
	/**
	 * 增加结束投票意见（包含投票结果）
	 * @param context
	 * @param vote
	 */
	private void addVoteEndLog(TaskExecutionContext context, LbpmVoteMain vote) {
		String actionName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-votenode:lbpmOperations.fdOperType.system.voteEnd";
		String actionInfo = "sys-lbpmservice-node-votenode:lbpmOperations.fdOperType.system.voteEnd";
		AuditNoteContext cxt = new AuditNoteContext(context, VoteNodeConstants.VOTEEND_ACTION_KEY, actionName, actionInfo, null);
		VoteNode nodeDefinition = (VoteNode) context.getNodeDefinition();
		Map<String, String> operMap = new HashMap<String, String>();
		// Maps each handler operation type to its configured display name. This map decides which
		// vote options appear in the end note.
		if (nodeDefinition instanceof OperationContainer) {
			OperationContainer operationContainer = nodeDefinition;
			OperationsDefinition operDef = operationContainer.getOperationsDefinition();
			//若所在节点提交操作引用了其它节点的提交信息，则取其它节点定义的信息
			if(StringUtil.isNotNull(operDef.getRefId())) {
				// When the node borrows its operations from another node through a refId, the
				// referenced definition is used.
				ILbpmOperMainService lbpmOperMainService = (ILbpmOperMainService)SpringBeanUtil.getBean("lbpmOperMainService");
				operDef = lbpmOperMainService.getRefOperationsDefinition(operDef);
			}
			List<OperationDefinition> operationInfos = operDef.getHandlerOperations();
			for (OperationDefinition oper : operationInfos) {
				operMap.put(oper.getType(), oper.getName());
			}
		}
		// 赞成&&弃权&&否决
		String extNote = "sys-lbpmservice-node-votenode:lbpmOperations.fdOperType.system.voteEnd.extNoteInfo%%";
		// The simple note layout is chosen when no abstain operation is configured, because the
		// abstain entry is then left out below.
		if (!operMap.containsKey(VoteNodeConstants.OPERTYPE_ABSTAIN)) {
			extNote = "sys-lbpmservice-node-votenode:lbpmOperations.fdOperType.system.voteEnd.extNoteInfo.simple%%";
		}
		String oprStr = null;
		// 赞成
		JSONObject opr = new JSONObject();
		// A configured operation is written as a JSON object {type:"opr", value, def}. A missing
		// one falls back to a fixed resource key.
		if (operMap.containsKey(VoteNodeConstants.OPERTYPE_AGREE)) {
			opr.accumulate("type", "opr");
			opr.accumulate("value", VoteNodeConstants.OPERTYPE_AGREE);
			opr.accumulate("def", operMap.get(VoteNodeConstants.OPERTYPE_AGREE));
			oprStr = opr.toString();
		} else {
			oprStr = "sys-lbpmservice-operation-vote:lbpm.operation.handler_agree";
		}
		// Entries are joined with "##". For example: prefix, agree entry, "##", agree weight,
		// "##", disagree entry, "##", disagree weight, then abstain entry and weight if present,
		// and finally the pass and veto percentages, each followed by "%".
		extNote +=  (oprStr + "##" + vote.getTotalWeightOfAgree());
		// 否决
		opr = new JSONObject();
		if (operMap.containsKey(VoteNodeConstants.OPERTYPE_DISAGREE)) {
			opr.accumulate("type", "opr");
			opr.accumulate("value", VoteNodeConstants.OPERTYPE_DISAGREE);
			opr.accumulate("def", operMap.get(VoteNodeConstants.OPERTYPE_DISAGREE));
			oprStr = opr.toString();
		} else {
			oprStr = "sys-lbpmservice-operation-vote:lbpm.operation.handler_disagree";
		}
		extNote += ("##" + oprStr + "##" + vote.getTotalWeightOfDisagree());
		// 弃权
		if (operMap.containsKey(VoteNodeConstants.OPERTYPE_ABSTAIN)) {
			opr = new JSONObject();
			opr.accumulate("type", "opr");
			opr.accumulate("value", VoteNodeConstants.OPERTYPE_ABSTAIN);
			opr.accumulate("def", operMap.get(VoteNodeConstants.OPERTYPE_ABSTAIN));
			extNote += ("##" + opr.toString() + "##" + vote.getTotalWeightOfAbstain());
		}
		// 投票结果-赞成&&否决
		extNote += ("##" + vote.getVotePassPercent() + "%" + "##" + vote.getVoteVetoPercent() + "%");
		cxt.setExtNote(extNote);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
	}

}
