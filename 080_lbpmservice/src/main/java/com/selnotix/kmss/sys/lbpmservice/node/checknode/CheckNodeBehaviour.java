/*
 * Runs a check node. The node either ends its execute pass at once or waits with one check
 * workitem per parsed handler. It waits when an earlier step passed an error under the
 * "nodeErrorSkip" temp parameter, or when the node's condition formula evaluates false. The reason
 * is saved as an instance parameter that CheckNodeMsgDataBean later reads back. When a child task
 * signals it has finished, the other children are abandoned and the default transition is taken.
 */
package com.selnotix.kmss.sys.lbpmservice.node.checknode;

import com.selnotix.kmss.sys.lbpm.engine.builder.FormulaCondition;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractNodeBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.task.WorkitemUtils;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmManualRefuseHolder;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmNodeHandlerHolder;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class CheckNodeBehaviour extends AbstractNodeBehaviour {
	/**
	 * 处理人解析
	 */
	protected ILbpmNodeHandlerHolder handlerHolder;

	public void setHandlerHolder(ILbpmNodeHandlerHolder handlerHolder) {
		this.handlerHolder = handlerHolder;
	}

	private ILbpmManualRefuseHolder refuseHolder = (ILbpmManualRefuseHolder) SpringBeanUtil
			.getBean("lbpmManualRefuseHolder");

	public void execute(TaskExecutionContext context) throws Exception {
		// 更新任务
		updateTask(context, context.getTask());
		CheckNode checknode = (CheckNode) context.getNodeDefinition();
		// 表达式
		FormulaCondition cd = new FormulaCondition(
				checknode.getExecConditionId());
		String nodeErrorSkipMess = "";
		// The value may be a CheckNodeMsg, rendered by its toString, or a plain String. Any other
		// type, or null, leaves the message empty, and the condition is evaluated instead.
		Object mesageSkip = context.getExecuteParameters().getTempParameters(
				"nodeErrorSkip");// 获取跳过节点的错误信息
		if (mesageSkip instanceof CheckNodeMsg) {
			CheckNodeMsg nodeErrorSkip = (CheckNodeMsg) mesageSkip;
			nodeErrorSkipMess = nodeErrorSkip.toString();
		}
		// 错误信息也可能直接以字符串传入
		if (mesageSkip instanceof String) {
			nodeErrorSkipMess = (String) mesageSkip;
		}
		// 有错误信息或不满足条件时进入等待
		boolean isWait = false;
		if (!"".equals(nodeErrorSkipMess)) {
			isWait = true;
			// Stored under "checkNodeErrorMsg" for the current task. In this branch the condition
			// formula is never evaluated.
			context.getProcessParameters().addInstanceParamValue(
					context.getTask(), "checkNodeErrorMsg", nodeErrorSkipMess);
		} else{
			// An empty condition id means there is no condition, so the node does not wait. The
			// formula is evaluated only when an id is set.
			if (StringUtil.isNotNull(checknode.getExecConditionId())
					&& !cd.evaluate(context.getExecution())) {
				isWait = true;
				// 如果节点属性里设置有提示信息，则在这里显示提示信息，提示当前节点不满足哪条条件
				String tipInfoId = checknode.getTipInfoId();
				if (StringUtil.isNotNull(tipInfoId)) {
					// 执行规则，返回当前节点流转时应该弹出的提示信息
					IRuleProvider ruleProvider = context
							.getServiceManager().getRuleService()
							.getRuleProvider(context.getExecuteParameters());
					ruleProvider.addRuleParser(LbpmFunction.class.getName());
					RuleFact fact = new RuleFact(context.getMainModel());
					fact.setScript(tipInfoId);
					fact.setReturnType("String");
					// The tipInfoId script runs against the main model with LbpmFunction parsers
					// registered, and must yield a String, which is saved as "checkNodeMsg".
					String tipInfo = (String) ruleProvider.executeRules(fact);
					context.getProcessParameters().addInstanceParamValue(
							context.getTask(), "checkNodeMsg", tipInfo);
				}
			}
		}

		// 不满足条件或者检测节点执行错误，进入等待状态
		if (isWait) {
			// 任务分配 创建人工任务
			List<SysOrgElement> handlers = handlerHolder.parseHandlers(context);

			// Creates one workitem with status "20" per handler. If the handler list is empty, no
			// workitem is created, yet the node still waits for a signal.
			for (SysOrgElement handler : handlers) {
				LbpmWorkitem workitem = WorkitemUtils.newWorkitem(context,
						"checkWorkitem");
				workitem.setFdExpecter(handler);
				workitem.setFdStatus("20");
				context.execute(workitem);
			}

			context.waitForSignal();
			return;
		}
	}

	public void signalForSubTaskFinished(TaskExecutionContext context)
			throws Exception {
		context.abandonChildren();
		context.takeDefaultTransition();
	}

	protected void onTaskFinish(TaskExecutionContext context) throws Exception {
	}
}
