/*
 * Decides what happens when a manual workitem enters its node: it resolves the authorize holders
 * and the expected handler, then, if the process or node allows it, completes the workitem at once
 * because the same person already handled an earlier step or will handle a later one.
 * doSkipIfHandlerRepeat chooses between a previous-handler check, driven by a fired
 * SkipIfHandlerRepeatEvent and the authorize holders, and a future-handler check that walks
 * outgoing transitions through group, branch, split and join nodes. A skip writes a "repeat_jump"
 * audit note, sets the workitem handler, grants read right and moves expecter logs to history.
 * Otherwise edit and node-privilege read rights are granted and the task waits for a signal. On
 * finish, edit rights held through expecter logs are removed and those logs move to history.
 */
package com.selnotix.kmss.sys.lbpmservice.node.support;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.lbpm.engine.builder.ExtAttribute;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeRelation;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogAccessService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.BaseNotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgAttributeParseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.OrgAttributeInfo;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeDescType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.node.joinnode.JoinNode;
import com.selnotix.kmss.sys.lbpm.engine.node.splitnode.SplitNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.builder.TransitionCondition;
import com.selnotix.kmss.sys.lbpmext.mainmodel.LbpmMainModelRightChangeEvent;
import com.selnotix.kmss.sys.lbpmservice.interfaces.AuthorizeHolder;
import com.selnotix.kmss.sys.lbpmservice.node.group.AbstractGroupNode;
import com.selnotix.kmss.sys.lbpmservice.node.group.GroupEndNode;
import com.selnotix.kmss.sys.lbpmservice.node.manualbranchnode.ManualBranchNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmUsageContent;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Keeps no fields of its own: every method works on the TaskExecutionContext it is given, and the
 * logger used throughout comes from a supertype. Subclasses must supply getNotifyMsgKey and may
 * override doActionAfterSkip, addDocOtherRight and the notify settings.
 */
public abstract class AbstractManualWorkitemOnNodeBehaviour extends
		AbstractManualWorkitemBehaviour {

	/**
	 * Runs in two phases. The first checks the formatted expecter for a repeat before updateTask.
	 * The second computes the authorized persons and checks each of them. Either phase can end the
	 * node without waiting. If neither skips, the rights are granted and the execution parks with
	 * waitForSignal.
	 */
	public void execute(TaskExecutionContext context) throws Exception {
		LbpmWorkitem workitem = context.getWorkitem();
		List<AuthorizeHolder> holders = getAuthorizeHolders(context, workitem);
		SysOrgElement expecter = formatExpecter(context, workitem);
		// Membership is tested with the raw fdExpecter, but the reader added is the formatted
		// expecter returned by formatExpecter.
		if (context.getProcessDefinition().getAdmins()
				.contains(workitem.getFdExpecter())) {
			List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
			readers.add(expecter);
			context.fire(new LbpmMainModelRightChangeEvent(
					(IBaseAuthModel) context.getMainModel(),
					LbpmMainModelRightChangeEvent.RightChangeType.ADD_READER, readers));
		}
		// The expecter repeats a handler, so the workitem is finished here without updateTask or
		// authorization. The notify-on-finish value comes straight from the process definition,
		// not from getSettingOfNotifyOnFinish. The flush at the end persists the changes before
		// returning.
		if (doSkipIfHandlerRepeat(context, expecter, holders, workitem)) {
			ProcessDefinition processDefinition = context
					.getProcessDefinition();
			workitem.setFdNotifyOnFinish(processDefinition.getNotifyOnFinish());
			workitem.setFdNotifyType(getSettingOfNotifyType(context));
			List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
			readers.add(workitem.getFdExpecter());
			context.getServiceManager().getMainModelPerstenceService()
					.addMainModelReadRight(context, readers);
			context.getServiceManager().getLbpmExpecterLogAccessService()
					.moveToHistoryHandlerByTaskInstance(context.getTask());
			doActionAfterSkip(context);
			context.getAccessManager().flush();
			return;
		}
		updateTask(context, workitem);
		List<SysOrgElement> authorizes = doAuthorize(context, expecter, holders);
		// With no authorized persons, addDocEditRight gets the empty list and grants nothing, so
		// only node-privilege readers can be added.
		if (ArrayUtil.isEmpty(authorizes)) {
			addDocEditRight(context, authorizes);
			addDocOtherRight(context);
			context.waitForSignal();
			return;
		}
		// Walks the authorized persons until one of them counts as a repeat. The condition
		// short-circuits on the expecter's own id, so the expecter is never checked twice.
		// Example: for [E (same id as expecter), B, C], E is passed over, B is checked and returns
		// false, C is checked and returns true, and the loop exits into the skip path below.
		Iterator iterator = authorizes.iterator();
		SysOrgElement element;
		do {
			if (!iterator.hasNext()) {
				addDocEditRight(context, authorizes);
				addDocOtherRight(context);
				context.waitForSignal();
				return;
			}
			element = (SysOrgElement) iterator.next();
		} while (expecter.getFdId().equals(element.getFdId())
				|| !doSkipIfHandlerRepeat(context, element, holders, workitem));
		// Skip path for an authorized person. Unlike the first skip branch, the notify-on-finish
		// setting here honours the temporary parameter, and the notification already recorded for
		// the workitem is removed.
		workitem.setFdNotifyOnFinish(getSettingOfNotifyOnFinish(context));
		workitem.setFdNotifyType(getSettingOfNotifyType(context));
		List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
		readers.add(workitem.getFdExpecter());
		context.getServiceManager().getMainModelPerstenceService()
				.addMainModelReadRight(context, readers);
		context.getServiceManager().getLbpmExpecterLogAccessService()
				.moveToHistoryHandlerByTaskInstance(context.getTask());
		context.getServiceManager().getNotifyService()
				.remove(context.getMainModel(), workitem);
		doActionAfterSkip(context);
		context.getAccessManager().flush();
	}

	/**
	 * Hook that runs after the skip bookkeeping and before the flush. The default does nothing.
	 */
	protected void doActionAfterSkip(TaskExecutionContext context) {
	}

	/**
	 * Grants read right to node-privileged people only when a main model exists and the node
	 * instance type is reviewNode or signNode. A node with no privilege ids returns early.
	 */
	protected void addDocOtherRight(TaskExecutionContext context) {
		IBaseModel model = context.getMainModel();
		String nodeType = context.getNodeInstance().getFdNodeType();
		if ((model != null)
				&& (("reviewNode".equals(nodeType)) || ("signNode".equals(nodeType)))) {
			AbstractManualNode manualNode = (AbstractManualNode) context
					.getNodeDefinition();
			if (StringUtil.isNull(manualNode.getNodePrivilegeIds())) {
				return;
			}
			List<SysOrgElement> readers = getNodeProvileges(context, manualNode);
			if (!readers.isEmpty()) {
				context.getServiceManager().getMainModelPerstenceService()
						.addMainModelReadRight(model, readers);
			}
		}
	}

	/**
	 * Builds the privileged list in one of two ways. With select type "org" it loads each id. With
	 * "formula" it runs the configured script and expects a SysOrgElement[] result. Any other
	 * select type gives an empty list. An exception is logged and swallowed, and whatever was
	 * collected so far still goes through parseSysOrgRole with the process instance's identity.
	 */
	private List<SysOrgElement> getNodeProvileges(
			TaskExecutionContext context, AbstractManualNode node) {
		List<SysOrgElement> privileges = new ArrayList();
		try {
			String nodePrivilegeIds = node.getNodePrivilegeIds();
			String selectType = node.getNodePrivilegeSelectType();
			if ((StringUtil.isNotNull(selectType))
					&& ("org".equals(selectType))) {
				if (StringUtil.isNull(nodePrivilegeIds)) {
					return privileges;
				}
				// Ids are separated by ';'. For example, "a1;b2" leads to two lookups, one for
				// each id.
				List<String> ids = Arrays
						.asList(nodePrivilegeIds.split(";"));
				for (String id : ids) {
					SysOrgElement privileger = context
							.getAccessManager().get(SysOrgElement.class, id);
					privileges.add(privileger);
				}
			} else if ((StringUtil.isNotNull(selectType))
					&& ("formula".equals(selectType))) {
				IRuleProvider ruleProvider = context.getServiceManager()
						.getRuleService()
						.getRuleProvider(new NoExecutionEnvironment(context.getMainModel()));
				// LbpmFunction is registered as a rule parser before the script held in
				// nodePrivilegeIds runs against the main model.
				ruleProvider.addRuleParser(LbpmFunction.class.getName());
				RuleFact fact = new RuleFact(context.getMainModel());
				fact.setScript(nodePrivilegeIds);
				fact.setReturnType(SysOrgElement.class.getName() + "[]");
				List<SysOrgElement> results = (List) ruleProvider
						.executeRules(fact);
				if ((results != null) && (!results.isEmpty())) {
					privileges.addAll(results);
				}
			}
		} catch (Exception e) {
			logger.error("节点进入时，获取节点特权人设置异常，添加节点特权人为可阅读者失败", e);
		}
		privileges = context.getServiceManager().getOrgParseService()
				.parseSysOrgRole(privileges,
						context.getProcessInstance().getFdIdentity());
		return privileges;
	}

	/**
	 * Does nothing for an empty handler list or when the node does not allow modifying the main
	 * document.
	 */
	protected void addDocEditRight(TaskExecutionContext context,
			List<SysOrgElement> handlers) {
		if (!handlers.isEmpty()) {
			AbstractManualNode node = (AbstractManualNode) context
					.getNodeDefinition();
			if (node.isCanModifyMainDoc()) {
				context.getServiceManager().getMainModelPerstenceService()
						.addMainModelEditRight(context, handlers);
			}
		}
	}

	/**
	 * A "customNotifyKey" temporary parameter overrides the subclass key. The drafter text is the
	 * creator's name, prefixed with the identity's parent name in brackets, or with the creator's
	 * parent name if the identity has no parent. Example: creator name N with identity parent D
	 * gives "[D]N". The holder also carries the multi-language name array and a template so the
	 * text can be rebuilt per language.
	 */
	@Override
	protected NotifyMessageKey getNotifyMessageKey(TaskExecutionContext context) {
		NotifyMessageKey messageKey = new NotifyMessageKey();
		Object customNotifyKey = context.getExecuteParameters()
				.getTempParameters("customNotifyKey");
		messageKey
				.setMsgKey((customNotifyKey != null) ? customNotifyKey
						.toString() : getNotifyMsgKey());
		SysOrgElement identity = context.getProcessInstance().getFdIdentity();
		SysOrgElement creator = context.getProcessInstance().getFdCreator();
		String drafter = creator.getFdName();
		if (identity.getFdParent() != null) {
			drafter = "[" + identity.getFdParent().getFdName() + "]" + drafter;
		} else if (creator.getFdParent() != null) {
			drafter = "[" + creator.getFdParent().getFdName() + "]" + drafter;
		}
		messageKey.addReplaceParameter("drafter", new NotifyTextHolder(drafter,
				LbpmLangUtil.getOrgNameLangJsonArray4Notify(creator, identity),
				"[$org.fdParent.fdName$]org.fdName", new Object[] { creator, identity }));
		return messageKey;
	}

	protected abstract String getNotifyMsgKey();

	/**
	 * The expecter logs are fetched once and used for both steps: first to revoke edit rights,
	 * then to move each log to history. The current user becomes the handler of record.
	 */
	protected void onTaskFinish(TaskExecutionContext context) throws Exception {
		LbpmWorkitem workitem = context.getWorkitem();
		List<LbpmExpecterLog> expecterLogs = findExpecterLogs(workitem);
		removeDocEditRight(context, workitem, expecterLogs);
		workitem.setFdHandler(UserUtil.getUser());
		workitem.setFdNotifyOnFinish(getSettingOfNotifyOnFinish(context));
		workitem.setFdNotifyType(getSettingOfNotifyType(context));
		ILbpmExpecterLogAccessService logService = context
				.getServiceManager().getLbpmExpecterLogAccessService();
		for (LbpmExpecterLog expecterLog : expecterLogs) {
			logService.moveToHistoryHandler(expecterLog);
		}
	}

	/**
	 * Edit rights are revoked from the fdHandler of each expecter log, and only when the node
	 * allows editing the main document. This mirrors addDocEditRight.
	 */
	protected void removeDocEditRight(TaskExecutionContext context,
			LbpmWorkitem workitem, List<LbpmExpecterLog> expecterLogs) {
		if (!expecterLogs.isEmpty()) {
			AbstractManualNode node = (AbstractManualNode) context
					.getNodeDefinition();
			if (node.isCanModifyMainDoc()) {
				List<SysOrgElement> editors = new ArrayList();
				for (LbpmExpecterLog expecterLog : expecterLogs) {
					editors.add(expecterLog.getFdHandler());
				}
				context.getServiceManager().getMainModelPerstenceService()
						.removeMainModelEditRight(context, editors);
			}
		}
	}

	/**
	 * A "notifyOnFinish" temporary parameter wins and must be a Boolean, or the cast fails.
	 * Without it, the process definition's setting is used, and a null setting counts as false.
	 */
	protected boolean getSettingOfNotifyOnFinish(TaskExecutionContext context) {
		Object setting = context.getExecuteParameters().getTempParameters()
				.get("notifyOnFinish");
		if (setting == null) {
			Boolean notifyOnFinish = context.getProcessDefinition()
					.getNotifyOnFinish();
			return notifyOnFinish != null ? notifyOnFinish.booleanValue()
					: false;
		}
		return ((Boolean) setting).booleanValue();
	}

	protected String getSettingOfNotifyType(TaskExecutionContext context) {
		return context.getNotifyType();
	}

	public void signalForSubTaskFinished(TaskExecutionContext context)
			throws Exception {
		if (context.getAmountOfChild() == 0) {
			BaseNotifyContext baseNotifyContext = new BaseNotifyContext(
					context.getMainModel(), context.getTask(),
					context.getNotifyLevel());
			context.getServiceManager().getNotifyService()
					.setTodoResume(baseNotifyContext);
		}
	}

	/**
	 * If the process or node enables the future-handler rule, the previous-handler check runs only
	 * when the prior workitem was a draft workitem, and the future-handler check decides
	 * otherwise. Without that rule, only the previous-handler check applies.
	 */
	private boolean doSkipIfHandlerRepeat(TaskExecutionContext context,
			SysOrgElement expecter, List<AuthorizeHolder> holders,
			LbpmWorkitem workitem) {
		AbstractManualNode node = (AbstractManualNode) context
				.getNodeDefinition();
		if (context.getProcessDefinition().isIgnoreOnFutureHandlerSame()
				|| node.isIgnoreOnFutureHandlerSame()) {
			LbpmWorkitem prevWorkItem = (LbpmWorkitem) context
					.getExecuteParameters().getTempParameters()
					.get("prevWorkItem");
			if (prevWorkItem != null) {
				if ("draftWorkitem".equals(prevWorkItem.getFdActivityType())
						&& doSkipIfPrevHandlerRepeat(context, expecter,
								holders, workitem)) {
					return true;
				}
			}
			return doSkipIfFutureHandlerRepeat(context, expecter, holders,
					workitem);
		}
		return doSkipIfPrevHandlerRepeat(context, expecter, holders, workitem);
	}

	/**
	 * Requires the node's ignoreOnHandlerSame flag and an event that allows the skip with at least
	 * one previous handler id. A holder relation that links the expecter to a previous handler
	 * wins first. Otherwise the check falls back to expecter persons that no holder authorized.
	 */
	private boolean doSkipIfPrevHandlerRepeat(TaskExecutionContext context,
			SysOrgElement expecter, List<AuthorizeHolder> holders,
			LbpmWorkitem workitem) {
		AbstractManualNode node = (AbstractManualNode) context
				.getNodeDefinition();
		if (!(node.isIgnoreOnHandlerSame())) {
			return false;
		}
		List<String> prevHandlerIds = new ArrayList();
		if (!(fireSkipEventIfHandlerRepeat(context, prevHandlerIds))) {
			return false;
		}
		if (prevHandlerIds.isEmpty()) {
			return false;
		}
		// A post expands to its persons. Each holder then removes the persons it authorized.
		// Example: a post of P1 and P2, where a holder authorizes P1, leaves [P2]. If P2's id is
		// among the previous handlers, P2 becomes the handler and the workitem is skipped.
		List<SysOrgElement> unauthorizeds = getExpecters(expecter);
		for (AuthorizeHolder holder : holders) {
			AuthorizeRelation relation = holder.findSamePerson(expecter,
					prevHandlerIds, context);
			if (relation != null) {
				holder.recordAuthorizeLog(context, expecter, relation);
				holder.doExpecterLogRepeat(context, expecter, relation);
				// Records the audit note and returns whichever side of the relation, authorizer or
				// authorized person, appears in the previous handler ids. That side is then
				// formatted and becomes the workitem handler.
				SysOrgElement find = recordHandlerRepeatLog(context, relation,
						prevHandlerIds);
				find = context.getServiceManager().getOrgParseService()
						.format(find);
				workitem.setFdHandler(find);
				return true;
			}

			unauthorizeds = removeAuthorizedExpecters(expecter, holder,
					unauthorizeds);
		}
		if (unauthorizeds.isEmpty()) {
			return false;
		}
		for (SysOrgElement unauthorized : unauthorizeds) {
			if (prevHandlerIds.contains(unauthorized.getFdId())) {
				recordHandlerRepeatLog(context, unauthorized, null);
				unauthorized = context.getServiceManager().getOrgParseService()
						.format(unauthorized);
				workitem.setFdHandler(unauthorized);
				return true;
			}
		}
		return false;
	}

	/**
	 * Only considered when a handler or drafter performs a pass-type operation, or when the
	 * operating identity is "system".
	 */
	private boolean doSkipIfFutureHandlerRepeat(TaskExecutionContext context,
			SysOrgElement expecter, List<AuthorizeHolder> holders,
			LbpmWorkitem workitem) {
		String curOptIdentity = context.getExecuteParameters()
				.getCurOptIdentity();
		boolean isPass = (("handler".equals(curOptIdentity)) || ("drafter"
				.equals(curOptIdentity)))
				&& context.getExecuteParameters().getOptType().isPassType();
		if (isPass || "system".equals(curOptIdentity)) {
			if (("admin".equals(curOptIdentity))
					|| ("historyhandler".equals(curOptIdentity))) {
				return false;
			}
			NodeDefinition node = context.getNodeDefinition();
			AbstractManualNode curNode = (AbstractManualNode) node;
			// A node that names nodes whose handlers must be modified is never skipped.
			if (StringUtil.isNotNull(curNode.getMustModifyHandlerNodeIds())) {
				return false;
			}
			String modelName = context.getExecuteParameters().getModelName();
			List<SysOrgElement> expecters = new ArrayList();
			// A post expecter qualifies only if it has exactly one person, and that person is then
			// matched in its place.
			if (expecter instanceof SysOrgPost) {
				SysOrgPost post = (SysOrgPost) expecter;
				if (post.getFdPersons().size() != 1) {
					return false;
				}
				expecters.addAll(post.getFdPersons());
			} else {
				expecters.add(expecter);
			}
			// For process type 0, handlers stored under "serialNodeHandlers" in the node
			// instance's temporary data are compared. Elements of org type 4 are formatted and
			// cast to SysOrgPost, and they count only when they hold a single person.
			if (curNode.getProcessType() == 0) {
				List<SysOrgElement> handlers = 
						(List<SysOrgElement>) 
						context.getNodeInstance().getTempData().get("serialNodeHandlers");
				if ((handlers != null) && (!(handlers.isEmpty()))) {
					List<String> futureHandlerIds = new ArrayList();
					for (SysOrgElement futureHandler : handlers) {
						if (4 == futureHandler.getFdOrgType().intValue()) {
							futureHandler = context.getServiceManager()
									.getOrgParseService().format(futureHandler);
							SysOrgPost post = (SysOrgPost) futureHandler;
							if (post.getFdPersons().size() == 1) {
								SysOrgElement person = (SysOrgElement) post
										.getFdPersons().get(0);
								futureHandlerIds.add(person.getFdId());
							}
						} else {
							futureHandlerIds.add(futureHandler.getFdId());
						}
					}
					for (SysOrgElement element : expecters) {
						if (futureHandlerIds.contains(element.getFdId())) {
							recordFutureHandlerRepeatLog(context, element);
							element = context.getServiceManager()
									.getOrgParseService().format(element);
							workitem.setFdHandler(element);
							return true;
						}
					}
				}
			}
			// The "plus" search starts at the destination of the first outgoing transition, so
			// this node needs at least one. throughNodeIds is seeded with this node's id.
			if (context.getProcessDefinition()
					.isIgnoreOnFutureHandlerSamePlus()) {
				List<String> throughNodeIds = new ArrayList();
				throughNodeIds.add(node.getId());
				return findRepeatFutureHandlerPlus(
						context,
						node.getOutgoingTransitions().get(0)
								.getDestination(), modelName, expecters,
						workitem, throughNodeIds);
			}
			return findRepeatFutureHandler(context, node, modelName, expecters,
					workitem);
		}
		return false;
	}

	/**
	 * Depth-first search over outgoing transitions. Every path for the first transition with a
	 * non-null destination returns, so later transitions are reached only past null destinations.
	 * A group node is entered at its initial node, and a group end is replaced by its group node.
	 * Any branch node ends the search with false. A manual node whose handler select type is "org"
	 * is tested for the expecters before the search continues past it.
	 */
	private boolean findRepeatFutureHandler(TaskExecutionContext context,
			NodeDefinition node, String modelName,
			List<SysOrgElement> expecters, LbpmWorkitem workitem) {
		List<LineTransition> transitionList = node.getOutgoingTransitions();
		if (transitionList == null) {
			return false;
		}
		Iterator transitionIterator = transitionList.iterator();
		while (transitionIterator.hasNext()) {
			LineTransition transition = (LineTransition) transitionIterator.next();
			NodeDefinition dest = transition.getDestination();
			if (dest != null) {
				if ((dest instanceof AbstractGroupNode)) {
					dest = ((AbstractGroupNode) dest).getInitial();
				} else if ((dest instanceof GroupEndNode)) {
					dest = ((GroupEndNode) dest).getGroupNode();
				}
				if (isBranch(dest, modelName)) {
					return false;
				}
				if (isManualNode(dest, modelName)) {
					AbstractManualNode end = (AbstractManualNode) dest;
					if ("org".equals(end.getHandlerSelectType())) {
						return isContainTargetHandler(context, end, expecters,
								workitem) ? true : findRepeatFutureHandler(
								context, end, modelName, expecters, workitem);
					}

					return findRepeatFutureHandler(context, end, modelName,
							expecters, workitem);
				}

				return findRepeatFutureHandler(context, dest, modelName,
						expecters, workitem);
			}

		}

		return false;
	}

	/**
	 * throughNodeIds is one shared list that grows across the whole recursion and is never
	 * trimmed. branchIds limits which transitions are followed. When it stays empty, every
	 * transition is followed.
	 */
	private boolean findRepeatFutureHandlerPlus(TaskExecutionContext context,
			NodeDefinition currentNode, String modelName,
			List<SysOrgElement> expecters, LbpmWorkitem workitem,
			List<String> throughNodeIds) {
		throughNodeIds.add(currentNode.getId());
		List<String> branchIds = new ArrayList();
		List<LineTransition> transitionList = currentNode
				.getOutgoingTransitions();
		if ((transitionList == null) || (transitionList.isEmpty())) {
			return false;
		}

		if ((isBranch(currentNode, modelName))) {
			// A handler-decided branch is followed only when it is a ManualBranchNode decided on
			// draft and a route was recorded for it. Otherwise the search stops.
			if ((isHandleDecisionNode(currentNode, modelName))) {
				String futureFactId = "";
				if ((currentNode instanceof ManualBranchNode)) {
					ManualBranchNode branchNode = (ManualBranchNode) currentNode;
					if (branchNode.isDecidedBranchOnDraft()) {
						futureFactId = getFutureFactIdFromDraftDecied(context,
								branchNode);
					}
				}
				if (StringUtil.isNull(futureFactId)) {
					return false;
				}
				branchIds.add(futureFactId);
			} else if ((isConcurrentNode(currentNode, modelName))) {
				if ((currentNode instanceof SplitNode)) {
					SplitNode splitNode = (SplitNode) currentNode;
					// Condition splits follow only the lines whose condition is null or evaluates
					// to true, and they stop if none qualify. Other splits, and join nodes, follow
					// every line. Any other concurrent node stops the search.
					if ("condition".equals(splitNode.getSplitType())) {
						List<LineTransition> result = new ArrayList();
						for (LineTransition line : transitionList) {
							TransitionCondition condition = line
									.getTransitionCondition();
							if ((condition == null)
									|| (condition.evaluate(context
											.getExecution()))) {
								result.add(line);
								branchIds.add(line.getEndNodeId());
							}
						}
						if ((result == null) || (result.size() == 0)) {
							return false;
						}
					} else {
						for (LineTransition transition : transitionList) {
							branchIds.add(transition.getEndNodeId());
						}
					}
				} else {
					if (!(currentNode instanceof JoinNode)) {
						return false;
					}

					for (LineTransition transition : transitionList) {
						branchIds.add(transition.getEndNodeId());
					}
				}
			} else if ((isAutoDecisionNode(currentNode, modelName))) {
				boolean allCondFalse = true;
				// Conditions are tried in ascending priority, and the first true one is the only
				// route. Example: priorities 2 and 1 evaluate the priority-1 line first. If no
				// condition is true, or evaluation throws (including on a line with no condition),
				// the search ends with false.
				List<LineTransition> sortedTransitionList = new ArrayList(
						transitionList);
				Collections.sort(sortedTransitionList,
						new Comparator<LineTransition>() {
							@Override
							public int compare(LineTransition o1,
									LineTransition o2) {
								return o1.getPriority() - o2.getPriority();
							}
						});
				try {
					for (LineTransition tran : sortedTransitionList) {
						Boolean value = tran.getTransitionCondition()
								.evaluate(context.getExecution());
						if ((value != null) && (value)) {
							allCondFalse = false;
							branchIds.add(tran.getEndNodeId());
							break;
						}
					}
				} catch (Exception e) {
					return false;
				}
				if (allCondFalse) {
					return false;
				}
			}
		} else if ((isManualNode(currentNode, modelName))
				&& (throughNodeIds.indexOf(currentNode.getId()) == throughNodeIds
						.lastIndexOf(currentNode.getId()))
				&& (isContainTargetHandler(context, currentNode, expecters,
						workitem))) {
			return true;
		}

		for (LineTransition transition : transitionList) {
			NodeDefinition dest = transition.getDestination();
			if (dest != null) {
				if ((dest instanceof AbstractGroupNode)) {
					dest = ((AbstractGroupNode) dest).getInitial();
				} else if ((dest instanceof GroupEndNode)) {
					dest = ((GroupEndNode) dest).getGroupNode();
				}
				if (!(branchIds.isEmpty())) {
					if (!(branchIds.contains(dest.getId()))) {
						continue;
					}
				}

				// A non-branch node is not expanded again if its id occurs anywhere but the last
				// slot of throughNodeIds. Example: [N0, A, B, A] at A finds A at index 1 and
				// skips. [N0, A] at A checks only index 0 and continues.
				boolean hasIn = false;

				for (int j = 0; j < throughNodeIds.size() - 1; ++j) {
					if ((!(throughNodeIds.get(j).equals(currentNode.getId())))
							|| (isBranch(currentNode, modelName))) {
						continue;
					}
					hasIn = true;
					break;
				}

				if (hasIn) {
					continue;
				}
				if (findRepeatFutureHandlerPlus(context, dest, modelName,
						expecters, workitem, throughNodeIds))
					return true;
			}

		}

		return false;
	}

	/**
	 * Nodes with process type 1 never match. Otherwise the node's handler configuration is
	 * resolved against the main model and the drafter identity. Single-person posts count as their
	 * person, and the first expecter found among the results is recorded and set as handler. A
	 * resolution failure gives false.
	 */
	private boolean isContainTargetHandler(TaskExecutionContext context,
			NodeDefinition node, List<SysOrgElement> expecters,
			LbpmWorkitem workitem) {
		AbstractManualNode nodeToUse = (AbstractManualNode) node;
		List<String> futureHandlerIds;
		if (1 != nodeToUse.getProcessType()) {
			ILbpmOrgAttributeParseService orgParseService = context
					.getServiceManager().getOrgAttributeParseService();
			OrgAttributeInfo attributeInfo = new OrgAttributeInfo(
					nodeToUse.getHandlerSelectType(),
					nodeToUse.getHandlerIds(), context.getMainModel(), context
							.getProcessInstance().getFdIdentity());
			attributeInfo.setNodeId(nodeToUse.getId());
			try {
				List<SysOrgElement> futureHandlers = orgParseService
						.parseOrgAttributeInfo(attributeInfo);
				futureHandlerIds = new ArrayList();
				for (SysOrgElement futureHandler : futureHandlers) {
					if (4 == futureHandler.getFdOrgType().intValue()) {
						futureHandler = context.getServiceManager()
								.getOrgParseService().format(futureHandler);
						SysOrgPost post = (SysOrgPost) futureHandler;
						if (post.getFdPersons().size() == 1) {
							SysOrgElement person = (SysOrgElement) post
									.getFdPersons().get(0);
							futureHandlerIds.add(person.getFdId());
						}
					} else {
						futureHandlerIds.add(futureHandler.getFdId());
					}
				}
				for (SysOrgElement expecter : expecters) {
					if (futureHandlerIds.contains(expecter.getFdId())) {
						recordFutureHandlerRepeatLog(context, expecter);
						expecter = context.getServiceManager()
								.getOrgParseService().format(expecter);
						workitem.setFdHandler(expecter);
						return true;
					}
				}

			} catch (Exception ex) {
				return false;
			}
		}

		return false;
	}

	/**
	 * Reads the "draftDecidedFactIds" instance parameter as a JSON array and returns the NextRoute
	 * of the entry whose NodeName equals the branch node id. Example:
	 * [{"NodeName":"N5","NextRoute":"N8"}] for branch N5 gives "N8". That value is then compared
	 * with destination node ids. It returns null when there is no parameter or no match.
	 */
	private String getFutureFactIdFromDraftDecied(TaskExecutionContext context,
			NodeDefinition branchNode) {
		String draftDecidedFactIds = context
				.getProcessParameters()
				.getInstanceParamValue(context.getProcessInstance(),
						"draftDecidedFactIds");
		if (StringUtil.isNotNull(draftDecidedFactIds)) {
			JSONArray paramArray = JSONArray.fromObject(draftDecidedFactIds);
			if (paramArray != null) {
				String branchNodeId = branchNode.getId();
				for (int i = 0; i < paramArray.size(); ++i) {
					JSONObject json = (JSONObject) paramArray.get(i);
					if (branchNodeId.equals(json.get("NodeName"))) {
						return json.getString("NextRoute");
					}
				}
			}
		}

		return null;
	}

	/**
	 * A node counts as manual when its task description is not automatic, has a handler and is not
	 * a branch. All of these type checks look up the node type by type name and model name.
	 */
	private boolean isManualNode(NodeDefinition node, String modelName) {
		NodeTypeManager manager = NodeTypeManager.getInstance();
		NodeType nodeType = manager
				.getType(node.getType(), modelName);
		NodeDescType descType = nodeType.getNodeDescType();
		INodeDesc nodeDesc = descType.getTaskDesc();
		return (!(nodeDesc.isAutomaticRun()) && (nodeDesc.isHandler()) && (!(nodeDesc
				.isBranch())));
	}

	private boolean isBranch(NodeDefinition node, String modelName) {
		NodeTypeManager manager = NodeTypeManager.getInstance();
		NodeType nodeType = manager
				.getType(node.getType(), modelName);
		NodeDescType descType = nodeType.getNodeDescType();
		INodeDesc nodeDesc = descType.getTaskDesc();
		return nodeDesc.isBranch();
	}

	/**
	 * A branch that runs automatically, decided by conditions rather than by a person.
	 */
	private boolean isAutoDecisionNode(NodeDefinition node, String modelName) {
		NodeTypeManager manager = NodeTypeManager.getInstance();
		NodeType nodeType = manager
				.getType(node.getType(), modelName);
		NodeDescType descType = nodeType.getNodeDescType();
		INodeDesc nodeDesc = descType.getTaskDesc();
		return ((nodeDesc.isBranch()) && (nodeDesc.isAutomaticRun()));
	}

	private boolean isConcurrentNode(NodeDefinition node, String modelName) {
		NodeTypeManager manager = NodeTypeManager.getInstance();
		NodeType nodeType = manager
				.getType(node.getType(), modelName);
		NodeDescType descType = nodeType.getNodeDescType();
		INodeDesc nodeDesc = descType.getTaskDesc();
		return nodeDesc.isConcurrent();
	}

	/**
	 * A branch with a handler that does not run automatically, so a person picks the route.
	 */
	private boolean isHandleDecisionNode(NodeDefinition node, String modelName) {
		NodeTypeManager manager = NodeTypeManager.getInstance();
		NodeType nodeType = manager
				.getType(node.getType(), modelName);
		NodeDescType descType = nodeType.getNodeDescType();
		INodeDesc nodeDesc = descType.getTaskDesc();
		return ((nodeDesc.isBranch()) && (!(nodeDesc.isAutomaticRun())) && (nodeDesc
				.isHandler()));
	}

	/**
	 * Listeners decide through the event whether skipping is allowed, and they may supply previous
	 * handler ids. When the event allows a skip but gives no ids, the "previousHandlerId"
	 * temporary parameter is used. The ids are returned through prevHandlerIds.
	 */
	private boolean fireSkipEventIfHandlerRepeat(
			TaskExecutionContext context, List<String> prevHandlerIds) {
		SkipIfHandlerRepeatEvent event = new SkipIfHandlerRepeatEvent(
				isLastHandler(context));
		context.fire(event);
		if (!(event.isSkip())) {
			if (logger.isInfoEnabled()) {
				logger.info(ResourceUtil.getString(
						event.getReasonMessageKey(), null, null,
						event.getReasonParameters()));
			}
			return false;
		}
		List<String> handlerIds = event.getPrevHandlerIds();
		if (handlerIds.isEmpty()) {
			String previousHandlerId = (String) context
					.getExecuteParameters().getTempParameters()
					.get("previousHandlerId");
			if (previousHandlerId != null) {
				prevHandlerIds.add(previousHandlerId);
			}
		} else {
			prevHandlerIds.addAll(handlerIds);
		}
		return true;
	}
	
	/**
	 * True only when the node instance's "lastApprovalHandler" parameter parses as Boolean true,
	 * which Boolean.valueOf gives only for "true" in any letter case.
	 */
	private boolean isLastHandler(TaskExecutionContext context){
		String lastFlag = context
				.getProcessParameters()
				.getInstanceParamValue(context.getNodeInstance(),"lastApprovalHandler");
		if(lastFlag!=null && Boolean.valueOf(lastFlag)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Prefers the authorizer. If the authorizer's id is not among the reference ids, the
	 * authorized person is logged and returned instead.
	 */
	private SysOrgElement recordHandlerRepeatLog(
			TaskExecutionContext context, AuthorizeRelation relation,
			List<String> referenceIds) {
		SysOrgElement find = relation.getFdAuthorizer();
		if (!(referenceIds.contains(find.getFdId()))) {
			find = relation.getFdAuthorizedPerson();
		}
		recordHandlerRepeatLog(context, find, relation);
		return find;
	}

	/**
	 * The name holds a format pattern followed by resource keys separated by ';'. A null adjoin
	 * flag is treated as true and adds a third key. The action info gains ".byProxy" or ".byAccr"
	 * only when the logged person is not the relation's authorizer.
	 */
	private void recordHandlerRepeatLog(TaskExecutionContext context,
			SysOrgElement sameHandle, AuthorizeRelation relation) {
		AbstractManualNode node = (AbstractManualNode) context
				.getNodeDefinition();
		StringBuffer name = new StringBuffer();
		boolean isOnAdjoin = false;
		if (node.isOnAdjoinHandlerSame() == null
				|| node.isOnAdjoinHandlerSame()) {
			isOnAdjoin = true;
		}
		if (isOnAdjoin) {
			name.append("{0}-{1}{2}%%");
		} else {
			name.append("{0}-{1}%%");
		}
		name.append("sys-lbpmservice:lbpmProcess.processor.identity.system;");
		name.append("sys-lbpmservice:lbpmNode.processingNode.repeat.jump");
		if (isOnAdjoin) {
			name.append(";sys-lbpmservice:lbpmNode.processingNode.repeat.adjoinJump");
		}
		StringBuffer actionInfo = new StringBuffer();
		if (isOnAdjoin) {
			actionInfo
					.append("sys-lbpmservice:lbpmNode.opInfo.repeat.adjoinJump");
		} else {
			actionInfo.append("sys-lbpmservice:lbpmNode.opInfo.repeat.jump");
		}
		boolean authorize = false;
		if ((relation != null)
				&& (!(sameHandle.equals(relation.getFdAuthorizer())))) {
			if ("proxy".equals(relation.getType())) {
				actionInfo.append(".byProxy");
				authorize = true;
			} else if ("handler".equals(relation.getType())) {
				actionInfo.append(".byAccr");
				authorize = true;
			}
		}
		// With language support, the people are stored as {"type":"org","value":id} JSON instead
		// of display names. "%%" separates the key from the person, and "##" separates the
		// authorizer.
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			JSONObject json = new JSONObject();
			json.accumulate("type", "org");
			json.accumulate("value", sameHandle.getFdId());
			actionInfo.append("%%").append(json.toString());
			if (authorize) {
				json = new JSONObject();
				json.accumulate("type", "org");
				json.accumulate("value", relation.getFdAuthorizer().getFdId());
				actionInfo.append("##").append(json.toString());
			}
		} else {
			actionInfo.append("%%").append(sameHandle.getFdName());
			if (authorize) {
				actionInfo.append("##").append(
						relation.getFdAuthorizer().getFdName());
			}
		}

		// 使用节点上自定义参数
		String isLbpmCustomizeContent = "";
		List<ExtAttribute> extAttributes = node.getExtAttributes();

		// Values that are empty or "undefined" are ignored, and the first valid
		// isLbpmCustomizeContent attribute is used.
		for (ExtAttribute attribute : extAttributes) {
			String attrName = attribute.getName();
			String attrValue = attribute.getValue();
			if (StringUtil.isNotNull(attrValue)
					&& !"undefined".equals(attrValue)) {
				if ("isLbpmCustomizeContent".equals(attrName)) {
					isLbpmCustomizeContent = attrValue;
					break;
				}
			}
		}
		logger.info("isLbpmCustomizeContent:" + isLbpmCustomizeContent);

		String fdAuditNote = "";
		if (StringUtil.isNotNull(isLbpmCustomizeContent)
				&& "1".equals(isLbpmCustomizeContent)) {
			logger.info("write LbpmCustomize Content");
			// 添加节点编辑时，自定义内容
			fdAuditNote = getCustomizeRepeatJumpAuditNote(node, context,
					sameHandle);
		} else {
			// 添加自定义内容，否则将lbpmusageContent的默认值作为审批意见
			try {
				logger.info("write lbpm defualt Content");
				// 首先需要判断lbpmusageContent是否启用自定义内容
				fdAuditNote = getRepeatJumpAuditNote(node, context, sameHandle);
			} catch (Exception e) {
				logger.error("add fdAuditNote error");
				fdAuditNote = null;
			}
		}

		logger.info("isLbpmCustomizeContent fdAuditNote:" + fdAuditNote);

		// The note is readable by the everyone user, and the repeated person is set as its
		// handler.
		AuditNoteContext auditNoteContext = new AuditNoteContext(context,
				"repeat_jump", name.toString(), actionInfo.toString(),
				fdAuditNote);
		auditNoteContext.setHandler(sameHandle);
		auditNoteContext.getReaders().add(UserUtil.getEveryoneUser());
		context.getServiceManager().getLbpmAuditNoteAccessService()
				.add(auditNoteContext);
	}

	/**
	 * 获取节点上自定义整合审批意见
	 * 
	 * @param node
	 * @param context
	 * @param sameHandle
	 * @return
	 */
	private String getCustomizeRepeatJumpAuditNote(AbstractManualNode node,
			TaskExecutionContext context, SysOrgElement sameHandle) {
		// Precedence: the node's own custom text if enabled, which is returned even if empty.
		// Next, the newest matching earlier note of the same handler in this process, taking the
		// first list entry. If no such note exists, the system default text is used when enabled,
		// and otherwise "".
		String customizeRepeatJumpValue = getAttribute(
				"customizeRepeatJumpValue", node);
		String customizeBeforeRepeatJumpValue = getAttribute(
				"customizeBeforeRepeatJumpValue", node);
		String customizeSystemRepeatJumpValue = getAttribute(
				"customizeSystemRepeatJumpValue", node);
		// 自定义审批意见
		if ("true".equals(customizeRepeatJumpValue)) {
			return getApprovalCommentsByAttriKey(node,
					"customizeUsageContent_repeatJump");
		} else if ("true".equals(customizeBeforeRepeatJumpValue)) {// 前一审批人意见整合
			ILbpmAuditNoteService lbpmAuditNoteService = (ILbpmAuditNoteService) SpringBeanUtil
					.getBean("lbpmAuditNoteService");
			List<LbpmAuditNote> lbpmAuditNotes = lbpmAuditNoteService
					.findAllByProcessIdAndHandler(context.getTask()
							.getFdProcessInstanceId(), sameHandle.getFdId());
			String fdAuditNote = "";
			if (lbpmAuditNotes != null && lbpmAuditNotes.size() > 0) {
				fdAuditNote = lbpmAuditNotes.get(0).getFdAuditNote();
				return fdAuditNote;
			}

		}
		if ("true".equals(customizeSystemRepeatJumpValue)) {// 系统默认
			return ResourceUtil.getString("lbpm.sysRepeatJump.auditNote",
					"sys-lbpmservice-node-support",
					ResourceUtil.getLocaleByUser());
		}
		return "";
	}

	/**
	 * 将LbpmUsageContent中提取的自定义参数，设置成审批意见
	 * 
	 * @param node
	 * @param context
	 * @param sameHandle
	 * @return
	 */
	private String getRepeatJumpAuditNote(AbstractManualNode node,
			TaskExecutionContext context, SysOrgElement sameHandle)
			throws Exception {

		// Reads the three switches from a new LbpmUsageContent. When the default switch is on, the
		// system text is never used. With language support on and no matching language entry, the
		// result falls through to "".
		LbpmUsageContent lbpmUsageContent = new LbpmUsageContent();
		String defaultRepeatJumpValue = lbpmUsageContent
				.getDefaultRepeatJumpValue();
		String beforeRepeatJumpValue = lbpmUsageContent
				.getBeforeRepeatJumpValue();
		String systemRepeatJumpValue = lbpmUsageContent
				.getSystemRepeatJumpValue();

		// 使用默认审批意见
		if ("true".equals(defaultRepeatJumpValue)) {
			boolean isLangEnabled = SysLangUtil.isLangEnabled();
			if (isLangEnabled) {
				String customizeUsageContent_repeatJump_lang = lbpmUsageContent
						.getDefaultUsageContent_repeatJump4Lang();
				if (StringUtil.isNotNull(customizeUsageContent_repeatJump_lang)) {
					try {
						// 支持多国语言，提取对应的语言
						JSONArray customizeUsageContentLangArray = JSONArray
								.fromObject(customizeUsageContent_repeatJump_lang);
						// Builds a tag of the form "lang-COUNTRY". Example: locale zh_CN gives
						// getLanguage "zh", then toString "zh_CN" becomes "zh-CN". A locale "en"
						// with no country ends up as "en-".
						Locale locale = ResourceUtil.getLocaleByUser();
						String lang = locale.getLanguage();
						if (!lang.contains("-")) {
							lang = locale.toString().replace("_", "-");
						}
						if (!lang.contains("-")) {
							lang = locale.getLanguage() + "-"
									+ locale.getCountry();
						}
						if (customizeUsageContentLangArray != null) {
							for (int i = 0; i < customizeUsageContentLangArray
									.size(); i++) {
								JSONObject langRepeatJump = customizeUsageContentLangArray
										.getJSONObject(i);
								if (langRepeatJump != null
										&& lang.equals(langRepeatJump
												.getString("lang"))) {
									return langRepeatJump
											.getString("value");
								}
							}
						}
					} catch (Exception e) {
						logger.error("lbpmCustomizeContentJson parse error");
						return "";
					}
				}
			} else {
				return lbpmUsageContent.getDefaultUsageContent_repeatJump();
			}
		} else if ("true".equals(beforeRepeatJumpValue)) {
			// 前一审批人审批意见整合
			ILbpmAuditNoteService lbpmAuditNoteService = (ILbpmAuditNoteService) SpringBeanUtil
					.getBean("lbpmAuditNoteService");
			List<LbpmAuditNote> lbpmAuditNotes = lbpmAuditNoteService
					.findAllByProcessIdAndHandler(context.getTask()
							.getFdProcessInstanceId(), sameHandle.getFdId());
			String fdAuditNote = "";
			if (lbpmAuditNotes != null && lbpmAuditNotes.size() > 0) {
				fdAuditNote = lbpmAuditNotes.get(0).getFdAuditNote();
				return fdAuditNote;
			}
		}
		if (!"true".equals(defaultRepeatJumpValue)
				&& "true".equals(systemRepeatJumpValue)) {
			return ResourceUtil.getString("lbpm.sysRepeatJump.auditNote",
					"sys-lbpmservice-node-support",
					ResourceUtil.getLocaleByUser());
		}
		return "";
	}

	/**
	 * 获取属性=attriKey+"_lang"对应参数管理中，自定义审批意见
	 * 
	 * @param node
	 * @param attriKey
	 * @return
	 */
	private String getApprovalCommentsByAttriKey(AbstractManualNode node,
			String attriKey) {
		// With language support, reads attriKey + "_lang" as a JSON array of {lang, value} entries
		// and picks the user's language, or "" if none matches. Without it, the plain attriKey
		// value is returned.
		boolean isLangEnabled = SysLangUtil.isLangEnabled();
		if (isLangEnabled) {
			// 1.获取节点上自定义审批意见参数
			String customizeUsageContent_repeatJump_lang = getAttribute(
					attriKey + "_lang", node);
			if (StringUtil.isNotNull(customizeUsageContent_repeatJump_lang)) {
				try {
					// 支持多国语言，提取对应的语言
					JSONArray customizeUsageContentLangArray = JSONArray
							.fromObject(customizeUsageContent_repeatJump_lang);
					Locale locale = ResourceUtil.getLocaleByUser();
					String lang = locale.getLanguage();
					if (!lang.contains("-")) {
						lang = locale.toString().replace("_", "-");
					}
					if (!lang.contains("-")) {
						lang = locale.getLanguage() + "-" + locale.getCountry();
					}
					if (customizeUsageContentLangArray != null) {
						for (int i = 0; i < customizeUsageContentLangArray
								.size(); i++) {
							JSONObject langRepeatJump = customizeUsageContentLangArray
									.getJSONObject(i);
							if (langRepeatJump != null
									&& lang.equals(langRepeatJump
											.getString("lang"))) {
								return langRepeatJump
										.getString("value");
							}
						}
					}
				} catch (Exception e) {
					logger.error("lbpmCustomizeContentJson parse error");
					return "";
				}
			}
		} else {
			return getAttribute(attriKey, node);
		}
		return "";
	}

	/**
	 * 从节点属性图中获取自定义值 lbpmCustomizeContentJson
	 * 
	 * @param attrNameTemp
	 * @param node
	 * @return
	 */
	private String getAttribute(String attrNameTemp, AbstractManualNode node) {
		// The values live in one XML-escaped JSON object stored in the node's
		// "lbpmCustomizeContentJson" extension attribute. optString gives "" for a missing key,
		// and a parse failure is logged and also gives "".
		if (node == null) {
			return "";
		}
		String lbpmCustomizeContentJson = "";
		List<ExtAttribute> extAttributes = node.getExtAttributes();

		for (ExtAttribute attribute : extAttributes) {
			String attrName = attribute.getName();
			String attrValue = attribute.getValue();
			if (StringUtil.isNotNull(attrValue)
					&& !"undefined".equals(attrValue)) {
				if ("lbpmCustomizeContentJson".equals(attrName)) {
					lbpmCustomizeContentJson = attrValue;
					break;
				}
			}
		}
		if (StringUtil.isNotNull(lbpmCustomizeContentJson)) {
			lbpmCustomizeContentJson = StringUtil
					.XMLUnEscape(lbpmCustomizeContentJson);
		}
		try {
			JSONObject jsonObject = JSONObject
					.fromObject(lbpmCustomizeContentJson);
			return jsonObject.optString(attrNameTemp);
		} catch (Exception e) {
			logger.error("lbpmCustomizeContentJson parse error");
			return "";
		}
	}

	/**
	 * Future-repeat variant: it uses a fixed two-key name and the futureJump action info, writes
	 * no audit text and sets no handler on the note context.
	 */
	private void recordFutureHandlerRepeatLog(TaskExecutionContext context,
			SysOrgElement sameHandle) {
		StringBuffer name = new StringBuffer();
		name.append("{0}-{1}%%");
		name.append("sys-lbpmservice:lbpmProcess.processor.identity.system;");
		name.append("sys-lbpmservice:lbpmNode.processingNode.repeat.jump");
		StringBuffer actionInfo = new StringBuffer();
		actionInfo
				.append("sys-lbpmservice:lbpmNode.opInfo.repeat.futureJump");
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			JSONObject json = new JSONObject();
			json.accumulate("type", "org");
			json.accumulate("value", sameHandle.getFdId());
			actionInfo.append("%%").append(json.toString());
		} else {
			actionInfo.append("%%").append(sameHandle.getFdName());
		}
		AuditNoteContext auditNoteContext = new AuditNoteContext(context,
				"repeat_jump", name.toString(), actionInfo.toString(), null);
		auditNoteContext.getReaders().add(UserUtil.getEveryoneUser());
		context.getServiceManager().getLbpmAuditNoteAccessService()
				.add(auditNoteContext);
	}

	private List<SysOrgElement> getExpecters(SysOrgElement expecter) {
		List<SysOrgElement> expecters = new ArrayList();
		if (expecter instanceof SysOrgPost) {
			SysOrgPost post = (SysOrgPost) expecter;
			expecters.addAll(post.getFdPersons());
		} else {
			expecters.add(expecter);
		}
		return expecters;
	}

	/**
	 * Returns a new list of the remaining persons minus those the holder authorized for the
	 * expecter. The input list is left unchanged.
	 */
	private List<SysOrgElement> removeAuthorizedExpecters(
			SysOrgElement expecter, AuthorizeHolder holder,
			List<SysOrgElement> remainds) {
		List results = new ArrayList();
		for (SysOrgElement remaind : remainds) {
			if (!(isAuthorizedExpecter(expecter, holder, remaind))) {
				results.add(remaind);
			}
		}
		return results;
	}

	private boolean isAuthorizedExpecter(SysOrgElement expecter,
			AuthorizeHolder holder, SysOrgElement remaind) {
		return findElement(remaind, holder.getAuthorizes(expecter));
	}

	/**
	 * Matches on fdId, not object identity, so different instances of the same org element count
	 * as equal.
	 */
	private boolean findElement(SysOrgElement reference,
			Collection<SysOrgElement> elements) {
		for (SysOrgElement element : elements) {
			if (element.getFdId().equals(reference.getFdId())) {
				return true;
			}
		}
		return false;
	}
}
