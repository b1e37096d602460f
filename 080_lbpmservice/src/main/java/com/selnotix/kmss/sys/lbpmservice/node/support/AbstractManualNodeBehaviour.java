/*
 * Runs manual approval nodes: it works out a node's handlers, then passes them to a review
 * strategy chosen by the node's process type. doExecute calls getHandlers, which takes handlers
 * from an event or parses them from the node, drops incomplete org elements, hands over
 * unavailable ones and may write the result back to the process instance. The matching
 * ReviewHandle then creates workitems with authorize holders and expecter logs, and later reacts
 * to subtask-finished and abandon signals. Setters inject the services before afterPropertiesSet
 * registers the strategies, and node temp data carries serial state between the execute call and
 * later signals.
 */
package com.selnotix.kmss.sys.lbpmservice.node.support;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeResult;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ExpecterLogContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogAccessService;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.OrgTemporaryStore;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractNodeBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.task.WorkitemUtils;
import com.selnotix.kmss.sys.lbpmservice.exception.NotSupportedHandlerException;
import com.selnotix.kmss.sys.lbpmservice.interfaces.AuthorizeHolder;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuthorizeHolderService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmNodeHandlerHolder;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.CollectionUtils;

/**
 * Subclasses inherit getSubTaskType, which sets the activity type of every workitem built here,
 * and can add strategies through addReviewHandles.
 */
public abstract class AbstractManualNodeBehaviour extends AbstractNodeBehaviour
		implements InitializingBean {
	protected static final Logger logger = LoggerFactory.getLogger(AbstractManualNodeBehaviour.class);

	protected AccessManager accessManager;

	protected ProcessDefinitionService processDefinitionService;

	private ILbpmAuthorizeHolderService authorizeHolderService;

	protected ILbpmNodeHandlerHolder handlerHolder;

	private OrgTemporaryStore orgTemporaryStore;

	/**
	 * Filled once in afterPropertiesSet. getReviewHandle returns the first match, so the built-in
	 * handles win over any handle a subclass adds for the same process type.
	 */
	private final List<ReviewHandle> reviewHandles = new ArrayList<>();

	/**
	 * Returns true only when at least one handler remains and a strategy supports the node's
	 * process type. If all handlers were skipped or no strategy matches, no workitem is created
	 * and false is returned.
	 */
	protected boolean doExecute(TaskExecutionContext context) throws Exception {
		List<SysOrgElement> handlers = getHandlers(context);
		if (!handlers.isEmpty()) {
			ReviewHandle reviewHandle = getReviewHandle(context);
			if (reviewHandle != null) {
				reviewHandle.execute(context, handlers);
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取处理人
	 */
	protected List<SysOrgElement> getHandlers(TaskExecutionContext context) {
		// 1、尝试事件方式获取处理人
		final AbstractManualNode node = (AbstractManualNode) context.getNodeDefinition();
		List<SysOrgElement> handlersOnNode = null;
		// A listener may set handlers on the event. Null means none did, but an empty list still
		// counts as supplied and bypasses parseHandlers.
		final ManualNodeHanlderGetterEvent manualNodeHanlderGetterEvent = new ManualNodeHanlderGetterEvent(node);
		context.fire(manualNodeHanlderGetterEvent);
		if (manualNodeHanlderGetterEvent.getHandlers() == null) {
			// 2、 事件方式没有处理人，则直接获取
			handlersOnNode = parseHandlers(context, node);
		} else {
			// 3、 事件方式有处理人，则替换
			if (logger.isDebugEnabled()) {
				logger.debug("从事件中获取节点[" + node.getId() + "]处理人");
			}
			handlersOnNode = manualNodeHanlderGetterEvent.getHandlers();
		}
		// 跳过空处理人
		if (skipIfEmptyHandler(context, handlersOnNode)) {
			handlerHolder.recordEmptyHandlerSkipLog(context);
			return new ArrayList<>();
		}
		// 2、当前的环节分配拟办人
		List<SysOrgElement> handlers = new ArrayList<>();
		// 2.1 链入拟办人
		ArrayUtil.concatTwoList(handlersOnNode, handlers);
		// 2.4 过滤不完整的组织机构
		List<SysOrgElement> removeHandlers = new ArrayList<>();
		// removeHandlers is filled as an out-parameter. Those elements are always logged, but a
		// notice is sent about them only if the list is not skipped afterwards.
		handlers = handlerHolder.filterIncompleteOrg(context, handlers, removeHandlers);
		handlerHolder.recordIncompleteOrgLog(context, removeHandlers);
		if (skipIfEmptyHandler(context, handlers)) {
			handlerHolder.recordEmptyHandlerSkipLog(context);
			return new ArrayList<>();
		}
		handlerHolder.sendIncompleteOrgNotify(context, removeHandlers);
		// 2.5 【离职交接】处理
		handlers = handlerHolder.handoverIfUnAvailable(context, handlers);
		// 3、不重新计算处理人时，将处理人回写到流程实例的节点上
		if (!node.isRecalculateHandler() && manualNodeHanlderGetterEvent.isReplaceNodeHandlers()) {
			processDefinitionService.replaceProcessInstanceNodeHandlers(context.getProcessInstance(), node.getId(),
					handlers);
		}
		return handlers;
	}

	/**
	 * A blank handlerIds value returns an empty list without asking handlerHolder, and getHandlers
	 * then applies the empty-handler skip rule.
	 */
	protected List<SysOrgElement> parseHandlers(final TaskExecutionContext context, final AbstractManualNode node) {
		if (StringUtil.isNull(node.getHandlerIds())) {
			return new ArrayList<>();
		}
		return handlerHolder.parseHandlers(context);
	}

	/**
	 * Appends the current user to the node instance's temporary org element under
	 * "approvedHandlerIds". The returned value is ignored here.
	 */
	@Override
	public void signalForSubTaskFinished(TaskExecutionContext context) throws Exception {
		// 记录已审批人
		createApprovedTempOrg(context);
	}

	/**
	 * 创建已审批人
	 */
	protected String createApprovedTempOrg(TaskExecutionContext context) {
		return orgTemporaryStore.appendTempOrgElement(UserUtil.getUser(), "approvedHandlerIds",
				context.getNodeInstance());
	}

	@Override
	public void signalBeforeSubTaskAbandonMe(TaskExecutionContext context) throws Exception {
		// Strategy cleanup runs before the transition is taken. If no strategy matches, only the
		// transition is taken.
		ReviewHandle reviewHandle = getReviewHandle(context);
		if (reviewHandle != null) {
			reviewHandle.signalBeforeSubTaskAbandonMe(context);
		}
		context.take(context.getTransition());
	}

	/**
	 * 获取授权持有者
	 */
	private List<AuthorizeHolder> getAuthorizeHolders(TaskExecutionContext context, List<SysOrgElement> handlers)
			throws Exception {
		// Authorization is resolved for the whole handler list in one call, and the results are
		// then turned into holders.
		List<AuthorizeResult> authorizing = parseAuthorize(context, handlers);
		return authorizeHolderService.getHolders(authorizing, context);
	}

	/**
	 * 解析授权
	 */
	private List<AuthorizeResult> parseAuthorize(TaskExecutionContext context, List<SysOrgElement> expecters)
			throws Exception {
		AuthorizeContext authorizeContext = new AuthorizeContext(expecters, context, null);
		return context.getServiceManager().getAuthorizeService()
				.getAuthorizeResults(authorizeContext);
	}

	/**
	 * handlerHolder decides whether an empty list means skip. If it says no, the empty list goes
	 * on, and doExecute still returns false because it is empty.
	 */
	private boolean skipIfEmptyHandler(TaskExecutionContext context, List<SysOrgElement> handlers) {
		return handlerHolder.skipIfEmptyHandler(context, handlers.isEmpty());
	}

	/**
	 * New workitems start in status "20", the same status SerialHandle sets again when it
	 * activates a pending workitem.
	 */
	protected LbpmWorkitem getWorkitem(TaskExecutionContext context, SysOrgElement handler, String activityType) {
		LbpmWorkitem workitem = WorkitemUtils.newWorkitem(context, activityType);
		workitem.setFdExpecter(handler);
		workitem.setFdStatus("20");
		return workitem;
	}

	/**
	 * A log without a position is written when index or active is null. A positional log with an
	 * active flag is written only when both are given, which is how SerialHandle records order.
	 * Either way the workitem is flagged with "haveExpecterLog".
	 */
	protected void saveExpecterLog(TaskExecutionContext context, LbpmWorkitem workitem, Integer index, Boolean active) {
		SysOrgElement expecter = workitem.getFdExpecter();
		ExpecterLogContext logContext = null;
		// 是否串行
		if (index == null || active == null) {
			logContext = new ExpecterLogContext(workitem, expecter, ExpecterLogContext.HandlerType.expecter);
		} else {
			logContext = new ExpecterLogContext(workitem, expecter, ExpecterLogContext.HandlerType.expecter, index,
					active);
		}
		context.getServiceManager().getLbpmExpecterLogAccessService().recordExpecter(logContext);
		workitem.getTempData().put("haveExpecterLog", true);

	}

	/**
	 * Passes a null index, so the log is always written without a position.
	 */
	protected void saveExpecterLog(TaskExecutionContext context, LbpmWorkitem workitem) {
		saveExpecterLog(context, workitem, null, true);
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public void setProcessDefinitionService(ProcessDefinitionService processDefinitionService) {
		this.processDefinitionService = processDefinitionService;
	}

	public void setAuthorizeHolderService(ILbpmAuthorizeHolderService authorizeHolderService) {
		this.authorizeHolderService = authorizeHolderService;
	}

	public void setHandlerHolder(ILbpmNodeHandlerHolder handlerHolder) {
		this.handlerHolder = handlerHolder;
	}

	public void setOrgTemporaryStore(OrgTemporaryStore orgTemporaryStore) {
		this.orgTemporaryStore = orgTemporaryStore;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Registered for process types 0, 1 and 2 in that order, before any handles a subclass
		// adds.
		reviewHandles.add(new SerialHandle());
		reviewHandles.add(new SingleHandle());
		reviewHandles.add(new AllHandle());

		addReviewHandles(reviewHandles);
	}

	/**
	 * An inner class so each strategy can use the outer behaviour's services and helpers.
	 */
	public abstract class ReviewHandle {
		public abstract boolean supports(int approvalType);

		/**
		 * The last-handler flag is set from the full handler count before the strategy runs.
		 * Holders are resolved once and shared by every workitem the strategy creates.
		 */
		public final void execute(TaskExecutionContext context, List<SysOrgElement> handlers) throws Exception {
			recordLastHandlerIfPossible(context, handlers.size());
			execute(context, handlers, getAuthorizeHolders(context, handlers));
		}

		protected abstract void execute(TaskExecutionContext context, List<SysOrgElement> handlers,
				List<AuthorizeHolder> holders) throws Exception;

		/**
		 * Returns true while handlers remain. Example: an AllHandle with 2 children left gets
		 * remain 2, sets the flag to "false" and returns true.
		 */
		public final boolean signalForSubTaskFinished(TaskExecutionContext context) throws Exception {
			int remain = doSignalForSubTaskFinished(context);
			recordLastHandlerIfPossible(context, remain);
			return remain != 0;
		}

		protected void recordLastHandlerIfPossible(TaskExecutionContext context, int handlerSize) {
			LbpmNode node = context.getNodeInstance();
			AbstractManualNode nodeDef = (AbstractManualNode) context.getNodeDefinition();
			// The flag is "true" when exactly one handler remains, or when the process type is 1
			// and any handler remains. Example: 3 handlers gives "false" for type 2 but "true" for
			// type 1, and 0 handlers always gives "false".
			if (handlerSize == 1 || (1 == nodeDef.getProcessType() && handlerSize > 0)) {
				context.getProcessParameters().setInstanceParamValue(node,
						"lastApprovalHandler", "true");
			} else {
				context.getProcessParameters().setInstanceParamValue(node,
						"lastApprovalHandler", "false");
			}
		}

		protected abstract int doSignalForSubTaskFinished(TaskExecutionContext context) throws Exception;

		public void signalBeforeSubTaskAbandonMe(TaskExecutionContext context) {
		}

		protected LbpmWorkitem takeWorkitem(TaskExecutionContext context, SysOrgElement handler,
				List<AuthorizeHolder> holders) throws Exception {
			// Returns null when the holder says an incomplete org element should be skipped.
			// Callers then create nothing for that handler.
			if (handlerHolder.skipIfEmptyHandler(context, handlerHolder.ignoreIfOrgIncomplete(context, handler))) {
				return null;
			}
			// Only org types 8 and 4 get a workitem. Any other type throws with
			// "factNodeId.factNodeName" and the handler name.
			if (!(handler.getFdOrgType().intValue() != 8 && handler.getFdOrgType().intValue() != 4)) {
				LbpmWorkitem workitem = AbstractManualNodeBehaviour.this.getWorkitem(context, handler,
						AbstractManualNodeBehaviour.this.getSubTaskType(context));
				addToAuthorizeHolders(workitem, context, holders);
				return workitem;
			}
			throw new NotSupportedHandlerException(context,
					String.valueOf(String.valueOf(context.getNodeInstance().getFdFactNodeId())) + "."
							+ context.getNodeInstance().getFdFactNodeName(),
					handler.getFdName());
		}

		/**
		 * Resolves holders for this workitem's expecter alone instead of reusing a list resolved
		 * earlier.
		 */
		protected void addToAuthorizeHolders(LbpmWorkitem workitem, TaskExecutionContext context) throws Exception {
			addToAuthorizeHolders(workitem, context, null);
		}

		protected void addToAuthorizeHolders(LbpmWorkitem workitem, TaskExecutionContext context,
				List<AuthorizeHolder> holders) throws Exception {
			// With no holders given, authorization is resolved for just the expecter and stored in
			// the workitem's temp data.
			if (holders == null) {
				List<SysOrgElement> handlers = new ArrayList<>();
				handlers.add(workitem.getFdExpecter());
				holders = AbstractManualNodeBehaviour.this.getAuthorizeHolders(context, handlers);
			}
			workitem.getTempData().put("authorizeHolders", holders);
		}
	}

	/**
	 * Handles process type 0: one workitem is active at a time, later handlers are stored with
	 * status "40" and inactive positional logs, and each finish activates the next one.
	 */
	private class SerialHandle extends ReviewHandle {
		private static final String CURRENT_ITEM = "currentItem";

		@Override
		protected void execute(TaskExecutionContext context, List<SysOrgElement> handlers,
				List<AuthorizeHolder> holders) throws Exception {
			// doExecute has ensured the list is not empty. The first handler is removed from the
			// caller's list and the rest is kept as "serialNodeHandlers". Example: [A,B,C] makes A
			// active at index 0, records B at 1 and C at 2, and stores [B,C]. A skipped handler
			// still uses up its index.
			SysOrgElement element = handlers.remove(0);
			int index = 0;
			context.getNodeInstance().getTempData().put("serialNodeHandlers", handlers);
			activeWorkitem(context, element, index, holders);
			index++;
			for (SysOrgElement handler : handlers) {
				recordWorkitem(context, handler, index++, holders);
			}
		}

		private void activeWorkitem(TaskExecutionContext context, SysOrgElement handler, int index,
				List<AuthorizeHolder> holders) throws Exception {
			LbpmWorkitem workitem = takeWorkitem(context, handler, holders);
			if (workitem != null) {
				// The current item is stored before execution so that moveExpecterLogsIfRequired
				// can find it when this workitem finishes.
				recordCurrentItem(context, workitem);
				AbstractManualNodeBehaviour.this.saveExpecterLog(context, workitem, index, true);
				context.execute(workitem);
			}
		}

		private void recordWorkitem(TaskExecutionContext context, SysOrgElement handler, int index,
				List<AuthorizeHolder> holders) throws Exception {
			LbpmWorkitem workitem = takeWorkitem(context, handler, holders);
			if (workitem != null) {
				AbstractManualNodeBehaviour.this.saveExpecterLog(context, workitem, index, false);
				// Pending workitems are persisted with status "40" and are not executed until
				// doSignalForSubTaskFinished activates them.
				workitem.setFdStatus("40");
				context.getAccessManager().update(workitem);
			}
		}

		private void recordCurrentItem(TaskExecutionContext context, LbpmWorkitem workitem) {
			context.getNodeInstance().getTempData().put("currentItem", workitem);
		}

		@Override
		protected int doSignalForSubTaskFinished(TaskExecutionContext context) throws Exception {
			ILbpmExpecterLogAccessService expecterService = context.getServiceManager()
					.getLbpmExpecterLogAccessService();
			// Logs are looked up by process instance id and node definition id. The finished
			// current item's logs are moved to history, and the rest are the pending ones.
			List<LbpmExpecterLog> expecterLogsFor = expecterService.findLogByNodeFactId(
					context.getProcessInstance().getFdId(), context.getNodeDefinition().getId());
			List<LbpmExpecterLog> expecterLogs = moveExpecterLogsIfRequired(context, expecterLogsFor);
			if (expecterLogs.isEmpty()) {
				return 0;
			}
			// The first remaining log picks the next workitem. It is reset to status "20", given a
			// start date, and its logs are marked active.
			LbpmWorkitem workitem = context.getAccessManager().get(LbpmWorkitem.class,
					expecterLogs.get(0).getFdTaskId());
			workitem.setFdStatus("20");
			workitem.setFdStartDate(new Date());
			for (LbpmExpecterLog log : expecterLogs) {
				if (containLog(log, workitem)) {
					log.setFdIsActive(true);
					context.getAccessManager().update(log);
				}
			}
			recordCurrentItem(context, workitem);
			workitem.getTempData().put("haveExpecterLog", true);
			// Holders are resolved again for the new expecter alone, because the list from execute
			// is not kept.
			addToAuthorizeHolders(workitem, context);
			// 记录是否最后一个审核人
			recordLastHandlerIfPossible(context, expecterLogs.size());
			List<SysOrgElement> handlers = (List<SysOrgElement>) context.getNodeInstance().getTempData()
					.get("serialNodeHandlers");
			// A missing or empty temp list is rebuilt from the remaining logs' handlers minus the
			// one just activated, and it is stored only if more than one log remains. Otherwise
			// the head, the handler just activated, is dropped.
			if (handlers == null || handlers.isEmpty()) { // 恢复串行节点时
				handlers = (expecterLogs).stream().map(LbpmExpecterLog::getFdHandler).collect(Collectors.toList());
				if (handlers.size() > 1) {
					handlers.remove(0);
					context.getNodeInstance().getTempData().put("serialNodeHandlers", handlers);
				}
			} else {
				handlers.remove(0);
			}
			context.execute(workitem);
			return expecterLogs.size();
		}

		/**
		 * 将属于当前工作项的拟办日志移入历史，返回其余的拟办日志
		 */
		private List<LbpmExpecterLog> moveExpecterLogsIfRequired(TaskExecutionContext context,
																 List<LbpmExpecterLog> expecterLogs) {
			// Without a current item in temp data, every log is returned unchanged. With one, its
			// logs go to history and the remaining logs are returned, or an empty list when the
			// input is empty.
			LbpmWorkitem workitem = (LbpmWorkitem) context.getNodeInstance().getTempData().get(CURRENT_ITEM);
			if (workitem == null) {
				return expecterLogs;
			}
			List<LbpmExpecterLog> results = new ArrayList<>();
			if (!CollectionUtils.isEmpty(expecterLogs)) {
				ILbpmExpecterLogAccessService logService = context.getServiceManager()
						.getLbpmExpecterLogAccessService();
				for (LbpmExpecterLog expecterLog : expecterLogs) {
					if (containLog(expecterLog, workitem)) {
						logService.moveToHistoryHandler(expecterLog);
						continue;
					}
					results.add(expecterLog);
				}
				return results;
			}
			return results;
		}

		private boolean containLog(LbpmExpecterLog log, LbpmWorkitem workitem) {
			// A log belongs to a workitem only when both the task id and the activity type match.
			if (workitem.getFdId().equals(log.getFdTaskId())
					&& workitem.getFdActivityType().equals(log.getFdTaskType())) {
				return true;
			}
			return false;
		}

		@Override
		public void signalBeforeSubTaskAbandonMe(TaskExecutionContext context) {
			ILbpmExpecterLogAccessService logService = context.getServiceManager()
					.getLbpmExpecterLogAccessService();
			// Removes the expecter logs and deletes every workitem of the node instance, including
			// pending ones stored with status "40".
			List<LbpmWorkitem> workitems = context.getNodeInstance().getFdWorkitems();
			for (LbpmWorkitem workitem : workitems) {
				logService.removeExpecter(workitem);
				context.getAccessManager().delete(workitem);
			}
		}

		@Override
		public boolean supports(int kind) {
			if (kind == 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Handles process type 1: one workitem per filtered handler, all executed at once. The first
	 * finish abandons the rest.
	 */
	private class SingleHandle extends ReviewHandle {
		@Override
		protected void execute(TaskExecutionContext context, List<SysOrgElement> handlers,
				List<AuthorizeHolder> holders) throws Exception {
			// 处理岗位、个人之间的关系，其中逻辑为：个人和岗位不会生成多个重复工作项（并审和会审时）
			handlers = filterSamePersonInPost(context, handlers);
			for (SysOrgElement handler : handlers) {
				LbpmWorkitem workitem = takeWorkitem(context, handler, holders);
				if (workitem != null) {
					saveExpecterLog(context, workitem);
					context.execute(workitem);
				}
			}
		}

		@Override
		protected int doSignalForSubTaskFinished(TaskExecutionContext context) throws Exception {
			// Reports 0 remaining, so the last-handler flag becomes "false" and
			// signalForSubTaskFinished returns false.
			context.abandonChildren();
			return 0;
		}

		@Override
		public boolean supports(int kind) {
			if (1 == kind) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Handles process type 2: uses SingleHandle's execute, but each finish waits while child tasks
	 * remain and reports their count.
	 */
	private class AllHandle extends SingleHandle {
		@Override
		protected int doSignalForSubTaskFinished(TaskExecutionContext context) throws Exception {
			int remain = context.getAmountOfChild();
			if (remain > 0) {
				context.waitForSignal();

			}
			return remain;
		}

		@Override
		public boolean supports(int kind) {
			if (2 == kind) {
				return true;
			}
			return false;
		}
	}

	/**
	 * 当个人存在于岗位中时；进行忽略判断，相互间处理人属性的一致性影响
	 */
	private List<SysOrgElement> filterSamePersonInPost(TaskExecutionContext context, List<SysOrgElement> handlers)
			throws Exception {
		// 仅在节点设置了处理人重复跳过（isIgnoreOnHandlerSame 或 isOnAdjoinHandlerSame）时才进行过滤
		NodeDefinition node = context.getNodeDefinition();
		// Filtering runs only if ignoreOnHandlerSame or onAdjoinHandlerSame is on. A definition
		// that is not an AbstractManualNode is always filtered.
		if (node instanceof AbstractManualNode) {
			AbstractManualNode nodeToUse = (AbstractManualNode) node;
			if (!nodeToUse.isIgnoreOnHandlerSame() && (nodeToUse.isOnAdjoinHandlerSame() == null
					|| (nodeToUse.isOnAdjoinHandlerSame().booleanValue() == false))) {
				return handlers;
			}
		}
		// els collects kept handlers and filter collects ids of dropped posts. Persons are
		// compared with posts by expanding each type 4 handler into its persons.
		List<SysOrgElement> els = new ArrayList<>();
		// 个人类型的处理人
		List<SysOrgElement> persons = new ArrayList<>();
		// 只有一个处理人的岗位
		List<SysOrgElement> onePersonPosts = new ArrayList<>();
		// 只有一个处理人的岗位中的处理人
		List<SysOrgPerson> onePersonPostPersons = new ArrayList<>();
		// 岗位及其包含的人员
		Map<String, List<SysOrgPerson>> postPersonsMap = new HashMap<>();
		// 处理人只有一个处理人的岗位
		Map<String, List<SysOrgElement>> personOnePeronPostsMap = new HashMap<>();
		// 有多处理人的岗位
		List<String> multiPersonPosts = new ArrayList<>();
		// 重复过滤的
		List<String> filter = new ArrayList<>();
		// Posts that expand to exactly one person are indexed by that person, and posts with
		// several persons are listed by id. A post with no persons is in neither list, so it
		// reaches els only in the final pass.
		for (SysOrgElement handler : handlers) {
			if (handler.getFdOrgType().intValue() == 4) {
				List<SysOrgElement> postList = new ArrayList<>();
				postList.add(handler);
				List<SysOrgPerson> postPersons = context.getServiceManager().getOrgParseService()
						.expandToPerson(postList);
				postPersonsMap.put(handler.getFdId(), postPersons);
				if (postPersons.size() == 1) {
					onePersonPosts.add(handler);
					SysOrgPerson postperson = postPersons.get(0);
					onePersonPostPersons.add(postperson);
					if (personOnePeronPostsMap.containsKey(postperson.getFdId())) {
						personOnePeronPostsMap.get(postperson.getFdId()).add(handler);
					} else {
						List<SysOrgElement> onlyOnePersonPost = new ArrayList<>();
						onlyOnePersonPost.add(handler);
						personOnePeronPostsMap.put(postperson.getFdId(), onlyOnePersonPost);
					}
				} else {
					if (postPersons.size() > 1) {
						multiPersonPosts.add(handler.getFdId());
					}
				}
			} else if (handler.getFdOrgType().intValue() == 8) {
				persons.add(handler);
				els.add(handler);
			} else {
				els.add(handler);
			}
		}
		// 只有一个处理人的岗位
		for (SysOrgElement handler : onePersonPosts) {
			List<SysOrgPerson> ps = postPersonsMap.get(handler.getFdId());
			SysOrgPerson postperson = ps.get(0);
			if (!persons.contains(postperson)) {
				if (personOnePeronPostsMap.containsKey(postperson.getFdId())) {
					// 如果找到岗位中的唯一个人唯一岗位，则保留此岗位，否则直接忽略判断
					if (personOnePeronPostsMap.get(postperson.getFdId()).get(0).getFdId().equals(handler.getFdId())) {
						els.add(handler);
					} else {
						filter.add(handler.getFdId());
					}
				} else {
					els.add(handler);
				}
			} else {
				filter.add(handler.getFdId());
			}
		}
		// 岗位个人的多对多的关系就不处理了
		// 处理多处理人岗位
		for (String postId : multiPersonPosts) {
			List<SysOrgPerson> postpersons = postPersonsMap.get(postId);
			int count = 0;
			for (SysOrgPerson postperson : postpersons) {
				if (persons.contains(postperson) || onePersonPostPersons.contains(postperson)) {
					count++;
				}
			}
			if (count == postpersons.size()) {
				filter.add(postId);
			}
		}
		// 剔除过滤的
		List<String> warnStrList = new ArrayList<>();
		// The final pass keeps the input order. Unavailable handlers are always kept, and others
		// are kept unless their id is in filter, in which case a warning is queued.
		for (SysOrgElement handler : handlers) {
			if (!handler.getFdIsAvailable()) {
				if (!els.contains(handler)) {
					els.add(handler);
				}
				continue;
			}
			if (!els.contains(handler)) {
				if (filter.contains(handler.getFdId())) {
					// 添加警告信息
					if (handler.getFdOrgType().intValue() == 4) {
						warnStrList.add("岗位'" + handler.getFdName()
								+ "'中包含的所有人员都重复，在并审和会审时该岗位不生成工作项！");
					} else if (handler.getFdOrgType().intValue() == 8) {
						warnStrList.add("个人'" + handler.getFdName()
								+ "'与选择的岗位中的成员重复，在并审和会审时该个人不生成工作项！");
					}
					continue;
				}
				els.add(handler);
			}
		}
		// 1.最终所有处理人都被过滤的是有问题的，那应该不过滤(防止最终工作项没触发而死路下出现)
		// 2.处理人存在代理关系，则不过滤
		if (els.isEmpty()) {
			return handlers;
		}
		if (!warnStrList.isEmpty()) {
			for (String str : warnStrList) {
				logger.warn(str);
			}
		}
		// 查询处理人是否有代理关系,遍历处理人
		for (SysOrgElement handler : handlers) {
			if (!els.contains(handler)) {
				List<AuthorizeResult> authorizing = parseAuthorize(context, handler);
				// 授权的对象存在对应关系,添加继续走正常流程
				for (AuthorizeResult authorize : authorizing) {
					// 代理类型的authorize存在身份对应关系
					if ("proxy".equals(authorize.getType())) {
						els.add(handler);
						logger.warn(handler.getFdName() + "存在代理关系，取消跳过，保留其生成工作项的权利，等生成工作项且解析完授权关系后再去着手身份重复跳过判断处理");
						break;
					}
				}
			}
		}
		return els;
	}

	/**
	 * 解析授权
	 */
	private List<AuthorizeResult> parseAuthorize(TaskExecutionContext context, SysOrgElement expecter) throws Exception {
		// Single-expecter form of parseAuthorize, used for the proxy check on one handler at a
		// time.
		AuthorizeContext authorizeContext = new AuthorizeContext(expecter, context);
		return context.getServiceManager().getAuthorizeService().getAuthorizeResults(authorizeContext);
	}

	/**
	 * Hook that does nothing by default. It receives the live list, so entries it appends come
	 * after the built-in handles.
	 */
	protected void addReviewHandles(List<ReviewHandle> reviewHandles) {
	}

	protected final ReviewHandle getReviewHandle(TaskExecutionContext context) {
		return getReviewHandle(getNodeProcessType(context));
	}

	/**
	 * Overridable. It casts the node definition to AbstractManualNode and returns its process
	 * type, which selects the strategy.
	 */
	protected int getNodeProcessType(TaskExecutionContext context) {
		AbstractManualNode node = (AbstractManualNode) context.getNodeDefinition();
		return node.getProcessType();
	}

	protected final ReviewHandle getReviewHandle(int type) {
		// Returns the first registered handle that supports the type, or null if none does.
		for (ReviewHandle reviewHandle : reviewHandles) {
			if (reviewHandle.supports(type)) {
				return reviewHandle;
			}
		}
		return null;
	}
}
