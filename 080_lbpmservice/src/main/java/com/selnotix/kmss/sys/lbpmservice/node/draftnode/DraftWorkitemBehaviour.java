/*
 * Drives the workitem of the draft node. execute runs the inherited task update. When the main
 * document's status is "11", it notifies the workitem's expecter with a message chosen by the
 * current operator identity. It then records the expecter and waits for a signal. When the task
 * finishes, prepareTaskFinish marks the drafter's to-do done or removes it. onTaskFinish then
 * passes every logged expecter to edit-right removal, archives those logs, and stores the
 * finishing user and notify settings on the workitem. The expecter log service must be injected
 * through its setter before onTaskFinish runs.
 */
package com.selnotix.kmss.sys.lbpmservice.node.draftnode;

import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ExpecterLogContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmNotifyService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractWorkitemBehaviour;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmOperMainService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 起草节点工作上下文事件触发类(如：对工作上下文流程处理、发送通知等事件)
 */
public class DraftWorkitemBehaviour extends AbstractWorkitemBehaviour {

	protected static final Logger logger = LoggerFactory.getLogger(DraftWorkitemBehaviour.class);

	/**
	 * 处理日志相关信息
	 */
	private ILbpmExpecterLogService lbpmExpecterLogService;

	/**
	 * 处理主要流程
	 * 
	 * @param context
	 *            起草节点的上下文
	 * @throws Exception
	 */
	@Override
	public void execute(TaskExecutionContext context) throws Exception {
		// The engine's task must be an LbpmWorkitem, or the cast throws ClassCastException. Its
		// expecter is both the only notification target and the person logged at the end.
		LbpmWorkitem workItem = (LbpmWorkitem) context.getTask();

		updateTask(context, workItem);

		// 处理通知
		String curIdentity = context.getExecuteParameters()
				.getCurOptIdentity();
		String notifyType = context.getNotifyType();

		// Left null while the notify context is built. The real key is set with setMsgKey once the
		// identity branch below has picked one.
		String messageKey = null;

		// 文档状态为"11"时通知起草人
		if (context.getMainModel() != null
				&& "11".equals(((IDocStatusModel) context.getMainModel()).getDocStatus())) {
			// The same one-element list is used for the notification and for the card update
			// below.
			List<SysOrgElement> notifyTargets = new ArrayList<>();
			notifyTargets.add(workItem.getFdExpecter());

			NotifyContext notifyContext = setNotifyContext(context, messageKey,
					notifyType, notifyTargets);

			// Default key, kept by the "handler" branch. The "system" branch and the admin branch
			// overwrite it.
			messageKey = "sys-lbpmservice-node-draftnode:lbpmProcess.handler.refuse.notify.drafter";

			// creatorPerson carries the expecter's plain name, its multi-language name array, and
			// the expression "$org.fdName$" with the org element as its argument.
			notifyContext.putReplaceText(
					"creatorPerson",
					new NotifyTextHolder(workItem.getFdExpecter().getFdName(),
							LbpmLangUtil.getOrgNameLangJsonArray(
									workItem.getFdExpecter()),
							"$org" + ".fdName$", new Object[] { workItem.getFdExpecter() }));// 发起人
			// Three cases. "handler" keeps the refuse key and fills oprName from the previous
			// node's operations. "system" switches to the rollback key and sets no oprName. Any
			// other value, null included, is treated as an admin jump.
			if ("handler".equals(curIdentity)) {
				// 默认为驳回，能找到上一节点对应的操作时取操作的名称
				String tmpMsg = ResourceUtil.getString(
						"lbpmOperations.fdOperType.processor.refuse",
						"sys-lbpmservice-operation-handler");
				AbstractManualNode node = null;
				try {
					// prevWorkItem must already be in the temporary parameters. If it or its node
					// cannot be resolved, the exception is caught and the default refuse text
					// stays.
					LbpmWorkitem preItem = (LbpmWorkitem) context
							.getExecuteParameters().getTempParameters("prevWorkItem");
					node = (AbstractManualNode) context.getProcessDefinition()
							.findActivity(preItem.getFdNode().getFdActivityId());
					ILbpmOperMainService lbpmOperMainService = (ILbpmOperMainService) SpringBeanUtil
							.getBean("lbpmOperMainService");
					// The first handler operation whose type equals the current operation type
					// supplies the name. For example, if the previous node names its matching
					// handler operation differently, that name replaces the default refuse text.
					for (OperationDefinition operationDefinition : lbpmOperMainService
							.getRefOperationsDefinition(
									node.getOperationsDefinition())
							.getHandlerOperations()) {
						if (operationDefinition.getType().equals(context
								.getExecuteParameters().getOptType().getType())) {
							tmpMsg = operationDefinition.getName();
							break;
						}
					}
				} catch (Exception e) {
					// Failures are only logged, so the drafter is still notified with whatever
					// text was determined.
					logger.error("获取操作名出错 ", e);
				}
				notifyContext.putReplaceText("oprName",
						new NotifyTextHolder(tmpMsg,
								LbpmLangUtil.getOprNameLangJsonArray(node,
										context.getExecuteParameters()
												.getOptType().getType())));
			} else if ("system".equals(curIdentity)) {
				// 系统回退到起草节点
				messageKey = "sys-lbpmservice-node-draftnode:lbpmProcess.system.rollbackDraftNode.notify.drafter";
			} else {// 管理员跳转处理
				// Admin jumps get a fixed operation name and its language array from the admin
				// operation resources.
				messageKey = "sys-lbpmservice-node-draftnode:lbpmProcess.privileger.jump.notify.drafter";
				NotifyTextHolder holder = new NotifyTextHolder(
						ResourceUtil.getString(
								"lbpmOperations.fdOperType.processor.jump",
								"sys-lbpmservice-operation-admin"),
						LbpmLangUtil.getMsgKeyLangJsonArray(
								"sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.jump"));
				notifyContext.putReplaceText("oprName", holder);
			}
			// Set after the branches so that the branch that ran decides the key used by send.
			notifyContext.setMsgKey(messageKey);
			
			// The current notify level is saved on the process instance before the notification is
			// sent.
			context.getProcessParameters().setInstanceParamValue(context.getProcessInstance(), "notifyLevel", context.getNotifyLevel());
			context.getServiceManager().getNotifyService().send(notifyContext);
			
			//发送卡片
			try {
				// Card errors are logged and swallowed, so they cannot stop the expecter logging
				// and waitForSignal below.
				context.getServiceManager().getLbpmCardService().updateToSendCard(context, notifyTargets);
			} catch (Exception e) {
				logger.error("发送钉钉卡片异常！", e);
			}

		}
		// 记录待处理人信息
		ExpecterLogContext logContext = new ExpecterLogContext(workItem,
				workItem.getFdExpecter(), ExpecterLogContext.HandlerType.expecter);
		// Runs whatever the document status is, so the expecter of each draft workitem is logged
		// even when no notification is sent.
		context.getServiceManager().getLbpmExpecterLogAccessService()
				.recordExpecter(logContext);
		// 执行完等待信号
		context.waitForSignal();
	}

	/**
	 * Builds the context with the given, here null, key. Without a main model it is tied to the
	 * process instance. Otherwise the main model is cast to IDocSubjectModel and the task is
	 * passed.
	 */
	private NotifyContext setNotifyContext(TaskExecutionContext context,
			String msgKey, String notifyType,
			List<SysOrgElement> notifyTargets)
					throws Exception {
		if (context.getMainModel() == null) {
			return new NotifyContext(notifyTargets, msgKey, notifyType,
					1, context.getProcessInstance(),context.getNotifyLevel());
		} else {
			return new NotifyContext(
					(IDocSubjectModel) context.getMainModel(), notifyTargets,
					msgKey, notifyType, 1,
					context.getTask(),context.getNotifyLevel());
		}
	}

	@Override
	public void prepareBeforeSubTaskAbandonMe(TaskExecutionContext context)
			throws Exception {
		// 不做处理
	}

	@Override
	protected void onTaskFinish(TaskExecutionContext context) throws Exception {
		// The logs are read before they are moved to history, so the handlers collected here come
		// from the current expecter entries. Duplicates are kept as they are, and an empty result
		// passes an empty list on.
		List<LbpmExpecterLog> expecterLogs = lbpmExpecterLogService
				.findByTaskInstance(context.getTask());
		List<SysOrgElement> editRights = new ArrayList<>();
		for (LbpmExpecterLog expecterLog : expecterLogs) {
			editRights.add(expecterLog.getFdHandler());
		}
		context.getServiceManager().getMainModelPerstenceService()
				.removeMainModelEditRight(context, editRights);
		context.getServiceManager().getLbpmExpecterLogAccessService()
				.moveToHistoryHandlerByTaskInstance(context.getTask());
		// The finishing handler recorded is the current user, not necessarily the expecter.
		context.getWorkitem().setFdHandler(UserUtil.getUser());

		// 记录到工作任务中，未指定时取流程定义的配置
		Boolean previousNotifyType = (Boolean) context
				.getExecuteParameters().getTempParameters().get(
						"notifyOnFinish");
		// A Boolean in the notifyOnFinish temp parameter takes precedence. When it is absent, the
		// process definition's draft default is used. A non-Boolean value there throws
		// ClassCastException.
		if (previousNotifyType == null) {
			previousNotifyType = context.getProcessDefinition()
					.getNotifyDraftOnFinish();
		}
		context.getWorkitem().setFdNotifyOnFinish(previousNotifyType);
		context.getWorkitem().setFdNotifyType(context.getNotifyType());
	}

	@Override
	protected void prepareTaskFinish(TaskExecutionContext context, String mode)
			throws Exception {
		// 发起人的通知todo置为已办或删除
		ILbpmNotifyService service = context.getServiceManager()
				.getNotifyService();
		// Mode "prepare" marks the to-do done. Any other mode, null included, removes it.
		if ("prepare".equals(mode)) {
			service.setTodoDone(context.getMainModel(), context.getTask());
		} else {
			service.remove(context.getMainModel(), context.getTask());
		}
	}

	/**
	 * Injection point for the expecter log service. onTaskFinish dereferences it without a null
	 * check.
	 */
	public void setLbpmExpecterLogService(
			ILbpmExpecterLogService lbpmExpecterLogService) {
		this.lbpmExpecterLogService = lbpmExpecterLogService;
	}

}
