/*
 * Handles one voter's workitem inside a vote node. On entry it grants the voter rights, creates a
 * vote item weighted for that voter under the node's vote record, and waits. On finish it removes
 * the voter's edit right, records who handled the item and moves the expecter logs to history. The
 * vote weight comes from the vote service for the main model's template and falls back to 1.
 */
package com.selnotix.kmss.sys.lbpmservice.node.votenode;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogAccessService;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmext.mainmodel.LbpmMainModelRightChangeEvent;
import com.selnotix.kmss.sys.lbpmservice.interfaces.AuthorizeHolder;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualWorkitemOnNodeBehaviour;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmVoteItem;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmVoteMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 投票策略处理方法【动作点】
 */
public class VoteNodeWorkitemBehaviour extends AbstractManualWorkitemOnNodeBehaviour {

	/**
	 * Injected through setLbpmVoteService. It must be set before getVoteWeight runs for a document
	 * that has a template.
	 */
	protected ILbpmVoteService lbpmVoteService;

	@Override
	public void execute(TaskExecutionContext context) throws Exception {
		LbpmWorkitem workitem = context.getWorkitem();
		List<AuthorizeHolder> holders = getAuthorizeHolders(context, workitem);
		SysOrgElement expecter = formatExpecter(context, workitem);
		// 特殊处理，当处理人刚好为流程管理员时，给其添加阅读权限
		if (context.getProcessDefinition().getAdmins().contains(workitem.getFdExpecter())) {
			// A process administrator who is also the voter gets an explicit reader right through
			// a right-change event on the main model.
			List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
			readers.add(expecter);
			context.fire(new LbpmMainModelRightChangeEvent((IBaseAuthModel) context.getMainModel(),
					LbpmMainModelRightChangeEvent.RightChangeType.ADD_READER, readers));
		}
		updateTask(context, workitem);
		addDocEditRight(context, doAuthorize(context, expecter, holders));
		// The vote record is looked up by the node instance id. When none is found, no vote item
		// is created and the workitem just waits.
		LbpmVoteMain voteMain = context.getAccessManager().get(LbpmVoteMain.class,
				context.getNodeInstance().getFdId(), true);
		if (voteMain != null) { // 创建投票项并设置投票权重
			LbpmVoteItem voteItem = new LbpmVoteItem();
			// The vote item reuses the workitem id, so each workitem has at most one vote item.
			voteItem.setFdId(workitem.getFdId());
			voteItem.setFdVoteMain(voteMain);
			voteItem.setFdVoter(expecter);
			voteItem.setFdProcessId(context.getMainModel().getFdId());
			voteItem.setFdVoteWeight(getVoteWeight(context, expecter));
			context.getAccessManager().save(voteItem);
		}
		context.waitForSignal();
	}

	@Override
	protected void onTaskFinish(TaskExecutionContext context) throws Exception {
		LbpmWorkitem workitem = context.getWorkitem();
		// The expecter logs are read once. The same list is then used both to remove the edit
		// right and to move the logs to history.
		List<LbpmExpecterLog> expecterLogs = findExpecterLogs(workitem);
		removeDocEditRight(context, workitem, expecterLogs);
		// The current user is recorded as the handler, whoever the expected voter was.
		workitem.setFdHandler(UserUtil.getUser());
		workitem.setFdNotifyOnFinish(getSettingOfNotifyOnFinish(context));
		workitem.setFdNotifyType(getSettingOfNotifyType(context));
		ILbpmExpecterLogAccessService logService = context.getServiceManager().getLbpmExpecterLogAccessService();
		for (LbpmExpecterLog expecterLog : expecterLogs) {
			logService.moveToHistoryHandler(expecterLog);
		}
	}

	@Override
	protected String getNotifyMsgKey() {
		return "sys-lbpmservice-node-votenode:lbpmProcess.handler.vote.notify.handler";
	}

	protected Integer getVoteWeight(TaskExecutionContext context,
			SysOrgElement voter) throws Exception {

		// A missing template, a null weight or a non-positive weight all give a weight of 1. For
		// example, a configured weight of 0 counts as 1.
		IBaseModel templateModel = this.getTemplateModel(context);
		if (templateModel != null) {
			Integer voteWeight = lbpmVoteService.getVoteWeight(templateModel.getFdId(), voter.getFdId());
			if (voteWeight != null && voteWeight > 0) {
				return voteWeight;
			}else {
				return 1;
			}
		} else {
			return 1;
		}
	}

	/**
	 * 获取主模型所使用的模板模型
	 *
	 * @param context
	 *            执行过程中需要的临时变量
	 * @throws Exception
	 */
	protected IBaseModel getTemplateModel(TaskExecutionContext context) throws Exception {
		String modelName = context.getExecuteParameters().getModelName();
		SysCfgFlowDef def = SysConfigs.getInstance().getFlowDefByMain(modelName);
		// A main model whose module has no flow configuration is a hard error and ends the
		// execution.
		if (def == null) {
			String message = new StringBuilder().append("主Model（").append(modelName).append("）所在模块基础配置中未配置流程。")
					.toString();
			throw new WorkflowRuntimeException(message);
		}
		// A configuration with no template property means the document has no template, so the
		// caller uses the default weight.
		if (StringUtil.isNull(def.getTemplatePropertyName())) {
			return null;
		}
		// The main model's template property is read by name through bean introspection and cast
		// to IBaseModel.
		return (IBaseModel) PropertyUtils.getProperty(context.getMainModel(), def.getTemplatePropertyName());
	}
	
	public void setLbpmVoteService(ILbpmVoteService lbpmVoteService) {
		this.lbpmVoteService = lbpmVoteService;
	}
}
