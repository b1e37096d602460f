package com.selnotix.kmss.sys.lbpmservice.node.support;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogAccessService;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmManualRefuseHolder;
import com.selnotix.kmss.sys.lbpmservice.support.service.RefuseHolder;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DefaultManualNodeBehaviour extends AbstractManualNodeBehaviour {

	private ILbpmManualRefuseHolder refuseHolder;

	@Override
	public void execute(TaskExecutionContext context) throws Exception {
		storeRefuseParametersIfRefused(context);
		updateTask(context, context.getTask());
		if (doExecute(context)) {
			context.waitForSignal();
		}
	}

	protected void storeRefuseParametersIfRefused(TaskExecutionContext context) {
		refuseHolder.storedProcessParameter(context);
	}

	@Override
	protected List<SysOrgElement> getHandlers(TaskExecutionContext context) {
		List<SysOrgElement> handlers = getUnapprovedsIfRefusedToBack(context);
		//允许人工选人
		if (handlers == null) {
			String isRefuseSelectPeople = "";
			try {
				isRefuseSelectPeople = new LbpmSetting().getIsRefuseSelectPeople();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ProcessDefinition processDefinition = context.getProcessDefinition();
			if ("true".equals(isRefuseSelectPeople) && processDefinition.isRefuseSelectPeople()) {
				//获取人工选人
				String lbpmHandlerTriage = context
						.getExecuteParameters().getProcessParameters()
						.getInstanceParamValue(
								context.getProcessInstance(),
								"lbpmHandlerTriage_"
										+ context.getNodeInstance()
												.getFdFactNodeId());
				if (StringUtil.isNotNull(lbpmHandlerTriage)) {
					String[] lbpmHandlerTriages = lbpmHandlerTriage
							.split(";");
					if (lbpmHandlerTriages != null
							&& lbpmHandlerTriages.length > 0) {
						handlers = new ArrayList<SysOrgElement>();
						for (int i = 0; i < lbpmHandlerTriages.length; i++) {
							if (lbpmHandlerTriages[i] != null
									&& !"".equals(lbpmHandlerTriages[i])) {
								SysOrgElement orgElemnt = context
										.getServiceManager()
										.getOrgParseService()
										.findByPrimaryKey(
												lbpmHandlerTriages[i]);
								handlers.add(orgElemnt);
							}
						}
					}
				}
				context.getExecuteParameters()
						.getProcessParameters()
						.removeInstanceParam(
								context.getProcessInstance(),
								"lbpmHandlerTriage_"
										+ context.getNodeInstance()
												.getFdFactNodeId());
			}
		}
		if (handlers == null || handlers.isEmpty()) {
			handlers = super.getHandlers(context);
		}

		return handlers;
	}

	private List<SysOrgElement> getUnapprovedsIfRefusedToBack(TaskExecutionContext context) {
		AbstractManualNode node = (AbstractManualNode) context.getNodeDefinition();
		RefuseHolder holder = refuseHolder.getRefuseHolder(context);
		if ( (holder.isReturnRefusePoint() || holder
						.isReturnRefusePointOnNode() || holder
						.isReturnRefusePointOnTheNode()) && holder.isRefuseNode(node)) {
			List<SysOrgElement> handlers = holder.getUnapproveds();
			refuseHolder.clear(context);
			refuseHolder.clearFromTempParameter(context);

			if (holder.isReturnRefusePointOnNode()
					|| holder.isReturnRefusePointOnTheNode()) {
				return null;
			} else if (holder.isReturnRefusePoint()) {
				context.getExecuteParameters().putTempParameters(
						"refuseBackToHandler", "1");
			}

			if (node.getProcessType() == 1) {// 默认退回第一个
				List<SysOrgElement> handlersToUse = new ArrayList<SysOrgElement>();
				handlersToUse.add(handlers.get(0));
				return handlersToUse;
			}

			return handlers;
		} else {
			refuseHolder.clearFromTempParameter(context);
		}

		return null;
	}

	@Override
	protected void onTaskFinish(TaskExecutionContext context) {
		// 删除节点下状态为40的其他工作项及其待确认人
		ILbpmExpecterLogAccessService logService = context.getServiceManager().getLbpmExpecterLogAccessService();
		List<LbpmWorkitem> workitems = context.getNodeInstance().getFdWorkitems();
		for (LbpmWorkitem workitem : workitems) {
			if ("40".equals(workitem.getFdStatus())) {
				logService.removeExpecter(workitem);
				context.getAccessManager().delete(workitem);
			}
		}
		if (context.isDefaultEnded()) {
			context.takeDefaultTransition();
		}
		refuseHolder.clear(context);
	}

	@Override
	public void signalForSubTaskFinished(TaskExecutionContext context)
			throws Exception {
		super.signalForSubTaskFinished(context);

		ReviewHandle reviewHandle = getReviewHandle(context);
		if (reviewHandle == null) {
			return;
		}

		if (!reviewHandle.signalForSubTaskFinished(context)) {
			RefuseHolder holder = refuseHolder.putIntoTempParameter(context);
			if (holder.isReturnRefusePoint()
					|| holder.isReturnRefusePointOnNode()) {
				context.takeNodeId(holder.getRefuseNodeFactId());
			} else if (holder.isReturnRefusePointOnTheNode()) {
				context.takeNodeId(holder.getRefuseToTheNodeFactId());
			} else {
				context.takeDefaultTransition();
			}
		}
	}

	public void setRefuseHolder(ILbpmManualRefuseHolder refuseHolder) {
		this.refuseHolder = refuseHolder;
	}

	public ILbpmManualRefuseHolder getRefuseHolder() {
		return refuseHolder;
	}

}
