/*
 * Decides how workflow authorizations apply to a task's expected handlers. From authorization
 * results and the current node's working-proxy records it builds three holders (proxy, handle and
 * reader) that report the authorizers and handlers for an expecter and apply an authorization.
 * Applying one writes audit notes and history rows, grants read rights on the main model, writes
 * or rewrites expecter logs and then sends an approval notice. The proxy holder also saves
 * working-proxy records, which getProxyHandlers reads back for later holders on the same process
 * and node. Separate lookups group the active expecter logs of workitems by authorizer, and
 * assertIsHandler checks whether the current user is recorded as a proxy on a task.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeRelation;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeResult;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ExpecterLogContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ProcessHandlerAsserter;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeHistory;
import com.selnotix.kmss.sys.lbpmservice.constant.LbpmConstants;
import com.selnotix.kmss.sys.lbpmservice.interfaces.AuthorizeHolder;
import com.selnotix.kmss.sys.lbpmservice.node.robtodonode.RobtodoNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSummaryApprovalConfig;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmWorkingproxy;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuthorizeHolderService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Implements both the holder service and the handler asserter; the holders are inner classes so
 * they can call sendApprovalNotify on this instance.
 */
public class LbpmAuthorizeHolderServiceImp implements ILbpmAuthorizeHolderService ,ProcessHandlerAsserter{

	private static final Logger logger = LoggerFactory.getLogger(LbpmAuthorizeHolderServiceImp.class);

	/**
	 * Supplies the process's active expecter logs for the workitem lookups.
	 */
	private ILbpmExpecterLogService lbpmExpecterLogService;

	/**
	 * Returns true when no working-proxy row matches this process, fact node, task and the current
	 * user as proxy, so a user recorded as proxy on this task gets false.
	 */
	@Override
	public boolean assertIsHandler(TaskInstance task) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("fdProcessId", task.getFdProcessInstanceId());
		values.put("fdFactNodeId", task.getFdNode().getFdFactNodeId());
		values.put("fdTaskId", task.getFdId());
		values.put("fdProxyId", UserUtil.getUser().getFdId());
		List<LbpmWorkingproxy> proxies = accessManager.find("LbpmWorkingproxy.findByProcessAndNodeIdAndTaskIdAndProxyId", values);
		return CollectionUtils.isEmpty(proxies);
	}

	/**
	 * A null item gives an empty immutable list; otherwise the process's active expecter logs are
	 * scanned and those with an auth id whose task id and type equal the workitem's id and
	 * activity type are kept.
	 */
	@Override
	public Collection<LbpmExpecterLog> getAuthorizeRelations(LbpmWorkitem item) {
		if(item==null){
			return Collections.emptyList();
		}
		List<LbpmExpecterLog> results = new ArrayList<LbpmExpecterLog>();
		List<LbpmExpecterLog> expecterLogs = lbpmExpecterLogService.findActiveByProcessId(item.getFdProcessInstanceId(), true);
		for(LbpmExpecterLog log : expecterLogs){
			if(StringUtil.isNotNull(log.getFdAuthId())
					&& item.getFdId().equals(log.getFdTaskId())
					&& item.getFdActivityType().equals(log.getFdTaskType())) {
				results.add(log);
			}
		}
		return results;
	}

	/**
	 * Groups the authorized expecter logs of the given workitems by the authorizer id in fdAuthId,
	 * leaving out logs with no handler or whose handler is the authorizer itself. Example: logs
	 * (auth A, handler B), (auth A, handler C) and (auth A, handler A) give {A: [B log, C log]}.
	 */
	@Override
	public Map<String, Collection<LbpmExpecterLog>> getAuthorizeRelations(List<LbpmWorkitem> items) {
		Map<String, Collection<LbpmExpecterLog>> results = new HashMap<String, Collection<LbpmExpecterLog>>();
		Map<LbpmWorkitem, Collection<LbpmExpecterLog>> relationLogs = getRelationLogs(items);
		for(LbpmWorkitem item : items) {
			Collection<LbpmExpecterLog> expecterLogs = relationLogs.get(item);
			// Items that matched no log have no entry in the map.
			if(expecterLogs == null) {
				continue;
			}
			for(LbpmExpecterLog log : expecterLogs){
				if(StringUtil.isNotNull(log.getFdAuthId())
						&& log.getFdHandler() != null && !log.getFdAuthId().equals(log.getFdHandler().getFdId())){
					Collection<LbpmExpecterLog> logs = results.get(log.getFdAuthId());
					if(logs == null){
						logs = new ArrayList<LbpmExpecterLog>();
						results.put(log.getFdAuthId(), logs);
					}
					logs.add(log);
				}
			}
		}
		return results;
	}

	/**
	 * Loads active expecter logs once, using the process of the first workitem for the whole list,
	 * and attaches each log to the workitem whose id and activity type match it. Empty input or no
	 * logs gives an empty map, and logs matching no item are dropped.
	 */
	private Map<LbpmWorkitem, Collection<LbpmExpecterLog>> getRelationLogs(List<LbpmWorkitem> items) {
		Map<LbpmWorkitem, Collection<LbpmExpecterLog>> result = new HashMap<LbpmWorkitem, Collection<LbpmExpecterLog>>();
		if(items.size() > 0) {
			List<LbpmExpecterLog> expecterLogs = lbpmExpecterLogService.findActiveByProcessId(items.get(0).getFdProcessInstanceId(), true);
			if(CollectionUtils.isEmpty(expecterLogs)){
				return result;
			}
			for(LbpmExpecterLog expecterLog : expecterLogs){
				LbpmWorkitem workItem = matchExpecterLog(expecterLog, items);
				if(workItem != null){
					Collection<LbpmExpecterLog> logs = result.get(workItem);
					if(logs == null){
						logs = new ArrayList<LbpmExpecterLog>();
						result.put(workItem, logs);
					}
					logs.add(expecterLog);
				}
			}
		}
		return result;
	}

	/**
	 * The first workitem with the same id and activity type wins; null when none matches.
	 */
	private LbpmWorkitem matchExpecterLog(LbpmExpecterLog expecterLog, List<LbpmWorkitem> items) {
		String taskIdForLog = expecterLog.getFdTaskId();
		String taskTypeForLog = expecterLog.getFdTaskType();
		for(LbpmWorkitem item : items) {
			if(item.getFdId().equals(taskIdForLog) && item.getFdActivityType().equals(taskTypeForLog)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Picks one holder by type string; any other value, null included, yields null, so callers
	 * must check the result.
	 */
	@Override
	public AuthorizeHolder getHolder(List<AuthorizeResult> authorizing, List<LbpmWorkingproxy> proxied, String authorizeType) {
		if ("handler".equals(authorizeType)) {
			return new AuthorizeHandleHolder(authorizing, proxied);
		}
		if ("proxy".equals(authorizeType)) {
			return new AuthorizeProxyHolder(authorizing, proxied);
		}
		if ("reader".equals(authorizeType)) {
			return new AuthorizeReaderHolder(authorizing, proxied);
		}
		return null;
	}

	/**
	 * Loads this node's working-proxy records and passes them to every holder, so relations
	 * already served by a recorded proxy can be filtered out.
	 */
	@Override
	public List<AuthorizeHolder> getHolders(List<AuthorizeResult> authorizing, TaskExecutionContext context) {
		return getHolders(authorizing, getProxyHandlers(context));
	}

	/**
	 * Order is proxy, handle, reader; each holder filters the same authorizing list down to its
	 * own type.
	 */
	private List<AuthorizeHolder> getHolders(List<AuthorizeResult> authorizing, List<LbpmWorkingproxy> proxied) {
		List<AuthorizeHolder> holders = new ArrayList<AuthorizeHolder>();
		holders.add(new AuthorizeProxyHolder(authorizing, proxied));
		holders.add(new AuthorizeHandleHolder(authorizing, proxied));
		holders.add(new AuthorizeReaderHolder(authorizing, proxied));
		return holders;
	}

	/**
	 * True only when every check passes: a top-level review or sign workitem, an operation type
	 * listed in the summary-notify constant, both a template id and a fact node id, and a
	 * summary-approval config for that template that lists the node. Any exception is logged and
	 * counts as false, so the normal notice is then sent.
	 */
	private boolean isSummaryNotify(TaskExecutionContext context) {
		try {
			LbpmWorkitem lbpmWorkitem = context.getWorkitem();
			if (lbpmWorkitem == null) {
				return false;
			}
			OperationType oprType = context.getExecuteParameters().getOptType();
			if (oprType == null || !ArrayUtil.asList(LbpmConstants.SUMMARY_NOTIFY_OPERTYPE).contains(oprType.getType())) {
				return false;
			}
			if (!"reviewWorkitem".equals(lbpmWorkitem.getFdActivityType())
					&& !"signWorkitem".equals(lbpmWorkitem.getFdActivityType())) {
				return false;
			}
			if (lbpmWorkitem.getFdParent() != null) {
				return false;
			}
			String fdTemplateId = context.getProcessInstance().getFdTemplateModelId();
			String fdNodeFactId = context.getNodeInstance().getFdFactNodeId();
			if (StringUtil.isNull(fdNodeFactId) || StringUtil.isNull(fdTemplateId)) {
				return false;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("fdTemplateId", fdTemplateId);
			// Wildcards on both sides find configs whose fdNodeFactIds text contains this id; only
			// those listing it as a whole ";"-separated entry count.
			params.put("fdNodeFactIds", "%" + fdNodeFactId + "%");
			List models = accessManager.find("LbpmSummaryApprovalConfig.findLbpmSummaryApprovalConfigByTemplateIdAndNodeFactId", params);
			// Example: a config whose fdNodeFactIds is "N12;N3" is found by the LIKE search for id
			// N1, but splitting gives N12 and N3, neither equal to N1, so it is rejected.
			if (models == null || models.stream().noneMatch(m -> ArrayUtil.asList(((LbpmSummaryApprovalConfig) m).getFdNodeFactIds().split(";")).contains(fdNodeFactId))) {
				return false;
			}
		} catch (Exception e) {
			logger.info("汇总审批过滤代办失败！", e);
			return false;
		}
		return true;
	}

	/**
	 * The card update runs on every call, even with no handlers, and its failure is only logged so
	 * the notice still goes out. The to-do notice is skipped when handlers is empty, when the task
	 * qualifies for summary notification, or for a robtodo workitem whose node has notify mode 1.
	 */
	@Override
	public void sendApprovalNotify(TaskExecutionContext context, List<SysOrgElement> handlers, NotifyMessageKey notifyMessageKey) {
		try {
			context.getServiceManager().getLbpmCardService().updateToSendCard(context, handlers);
		} catch (Exception e) {
			logger.error("发送钉钉卡片异常！", e);
		}
		if (!CollectionUtils.isEmpty(handlers) && !isSummaryNotify(context)) {
			if ("robtodoWorkitem".equals(context.getTask().getFdActivityType())) {
				NodeDefinition definition = context.getNodeDefinition();
				if (definition instanceof RobtodoNode && ((RobtodoNode) definition).getNotifyMode() == 1) {
					return;
				}
			}
			NotifyContext notifyContext = new NotifyContext(context.getMainModel(), handlers, context.getNotifyType(), 1, context.getTask(), context.getNotifyLevel());
			notifyContext.setNotifyMessageKey(notifyMessageKey);
			OperationType oprType = context.getExecuteParameters().getOptType();
			if (null != oprType && "handler_communicate".equals(oprType.getType())) {
				notifyContext.setDocCreator(UserUtil.getUser());
			}
			// Stores the notify level as an instance parameter before sending, so the process
			// instance carries the level used for this notice.
			context.getProcessParameters().setInstanceParamValue(context.getProcessInstance(), "notifyLevel", context.getNotifyLevel());
			context.getServiceManager().getNotifyService().send(notifyContext);
		}
	}

	/**
	 * Reads working-proxy records by process id and fact node id, not by task, so records from any
	 * task on this node count; null becomes an empty list so the holders can loop without checks.
	 */
	private List<LbpmWorkingproxy> getProxyHandlers(TaskExecutionContext context) {
		List<LbpmWorkingproxy> proxies = context.getAccessManager().find("LbpmWorkingproxy.findByProcessAndNodeId",
				new Object[] { context.getProcessInstance().getFdId(), context.getNodeInstance().getFdFactNodeId() });
		return proxies == null ? new ArrayList<LbpmWorkingproxy>() : proxies;
	}

	/**
	 * Shared lookup and logging for the holders. Subclass constructors fill authorizing with the
	 * results they accept, and getAuthorizeResults is the view that every lookup uses, which the
	 * proxy holder widens.
	 */
	private abstract class AbstractAuthorizeHolder implements AuthorizeHolder {

		/**
		 * Starts empty and is filled by subclass constructors with only the results their match
		 * accepts.
		 */
		protected List<AuthorizeResult> authorizing = new ArrayList<AuthorizeResult>();

		/**
		 * The arguments are not used here; each subclass filters them in its own constructor body
		 * after this returns.
		 */
		protected AbstractAuthorizeHolder(List<AuthorizeResult> authorizing, List<LbpmWorkingproxy> proxied) {
			// nothing to do
		}

		protected List<AuthorizeResult> getAuthorizeResults() {
			return authorizing;
		}


		/**
		 * Goes through the results for this expecter and returns the first relation whose
		 * authorizer or authorized person id is in referenceIds, or null when there is none.
		 * referenceIds must be non-null for the handle and proxy holders.
		 */
		@Override
		public final AuthorizeRelation findSamePerson(SysOrgElement expecter, List<String> referenceIds) {
			for (AuthorizeResult result : getAuthorizeResults()) {
				if (compareTo(expecter, result.getExpecter())) {
					AuthorizeRelation relation = samePerson(result, referenceIds);
					if (relation != null) {
						return relation;
					}
				}
			}
			return null;
		}

		/**
		 * The same search, but on a hit it also saves an authorization history row for that
		 * relation before returning it.
		 */
		@Override
		public final AuthorizeRelation findSamePerson(SysOrgElement expecter, List<String> referenceIds, TaskExecutionContext context) {
			for (AuthorizeResult result : getAuthorizeResults()) {
				if (compareTo(expecter, result.getExpecter())) {
					AuthorizeRelation relation = samePerson(result, referenceIds);
					if (relation != null) {
						recordAuthorizeHistory(context, result.getExpecter(), relation, result.getAuthorizeId(), result.getType());
						return relation;
					}
				}
			}
			return null;
		}

		/**
		 * Returns the first relation of one result that samePerson accepts.
		 */
		private AuthorizeRelation samePerson(AuthorizeResult result, List<String> referenceIds) {
			for (AuthorizeRelation relation : result.getAuthorizers()) {
				if (samePerson(relation, referenceIds)) {
					return relation;
				}
			}
			return null;
		}

		/**
		 * Matches ids against referenceIds, so both the authorizer and the authorized person must
		 * be set. The reader holder overrides this to always return false.
		 */
		protected boolean samePerson(AuthorizeRelation relation, List<String> referenceIds) {
			SysOrgElement authorize = relation.getFdAuthorizer();
			SysOrgElement authorized = relation.getFdAuthorizedPerson();
			if (referenceIds.contains(authorize.getFdId()) || referenceIds.contains(authorized.getFdId())) {
				return true;
			}
			return false;
		}

		/**
		 * Writes one audit note that names the authorizer side and the authorized side. For reader
		 * relations the authorized side is the reader names joined by ';', so readers Ann and Bob
		 * give "Ann;Bob". Other relations use the authorized person's name.
		 */
		@Override
		public void recordAuthorizeLog(TaskExecutionContext context, SysOrgElement expecter, AuthorizeRelation relation) {
			/* ************ 操作日志 BEGIN ************ */
			String authorizeDesc = getAuthorizeDescription(expecter, relation);
			String authorizedDesc = "";
			if("reader".equals(relation.getType())){
				List<SysOrgElement> fdAuthorizedReaders = relation.getFdAuthorizedReaders();
				if(relation.getFdAuthorizedPerson() != null && !fdAuthorizedReaders.contains(relation.getFdAuthorizedPerson())){
					// This adds the authorized person to the relation's own reader list, so later
					// users of the relation see the change; the contains check keeps the person
					// from being added twice.
					fdAuthorizedReaders.add(relation.getFdAuthorizedPerson());
				}
				for(SysOrgElement reader : fdAuthorizedReaders){
					authorizedDesc += reader.getFdName()+";";
				}
				if(StringUtil.isNotNull(authorizedDesc)){
					// Removes the trailing ';' left by the loop; this is skipped when no names
					// were appended.
					authorizedDesc = authorizedDesc.substring(0,authorizedDesc.length()-1);
				}
			}else{
				authorizedDesc = relation.getFdAuthorizedPerson().getFdName();
			}
			AuditNoteContext auditNoteContext = new AuditNoteContext(context, getActionName(), getActionDescription(authorizeDesc, authorizedDesc));
			context.getServiceManager().getLbpmAuditNoteAccessService().add(auditNoteContext);
		}

		private String getAuthorizeDescription(SysOrgElement expecter, AuthorizeRelation relation) {
			// An expecter of org type 4, which this class elsewhere casts to SysOrgPost, is shown
			// as "Expecter[Authorizer]", for example "Dept Head[Ann]"; any other expecter shows
			// only the authorizer's name.
			if (expecter.getFdOrgType().intValue() == 4) {
				return new StringBuilder(String.valueOf(expecter.getFdName()))
						.append("[")
						.append(relation.getFdAuthorizer().getFdName())
						.append("]")
						.toString();
			} else {
				return relation.getFdAuthorizer().getFdName();
			}
		}

		/**
		 * Returns a message-key pattern rather than finished text; the proxy holder overrides it
		 * with its own key.
		 */
		protected String getActionName() {
			StringBuffer result = new StringBuffer("{0}-{1}%%");
			result.append("sys-lbpmservice:lbpmProcess.processor.identity.system;");
			result.append("sys-lbpmservice:lbpmNode.opInfo.authorize");
			return result.toString();
		}

		/**
		 * Each holder returns its key, then '%%', then the two descriptions joined by '##'.
		 */
		protected abstract String getActionDescription(String authorizeDesc, String authorizedDesc);

		/**
		 * Decides by type string which authorize results a holder keeps.
		 */
		protected abstract boolean match(AuthorizeResult authorize);

		/* ************ 操作日志 END ************ */

		/* ************ 授权历史 BEGIN ************ */

		public void recordAuthorizeHistory(TaskExecutionContext context, SysOrgElement expecter, AuthorizeRelation relation, String authorizeId, String authorizeType) {
			// Saves one history row per applied relation, linking the authorize id and type to
			// this process, fact node and task, together with the expecter and every party of the
			// relation.
			LbpmAuthorizeHistory history = new LbpmAuthorizeHistory();
			history.setFdCreateTime(new Date());
			history.setFdAuthorizeId(authorizeId);
			history.setFdAuthorizeType(authorizeType);
			history.setFdProcessId(context.getProcessInstance().getFdId());
			history.setFdFactNodeId(context.getNodeInstance().getFdFactNodeId());
			history.setFdAuthorizedPerson(relation.getFdAuthorizedPerson());
			history.setFdAuthorizedReaders(relation.getFdAuthorizedReaders());
			history.setFdAuthorizer(relation.getFdAuthorizer());
			history.setFdExpecter(expecter);
			history.setFdTaskId(context.getTask().getFdId());
			context.getAccessManager().save(history);
		}

		/* ************ 授权历史 END ************ */

		/* ************ 获取授权者 BEGIN ************ */

		@Override
		public Collection<SysOrgElement> getAuthorizes(SysOrgElement expecter) {
			// Only the first result for the expecter is used and its authorizers are returned; the
			// list is empty when no result matches.
			Collection<SysOrgElement> authorizes = new ArrayList<SysOrgElement>();
			for (AuthorizeResult result : getAuthorizeResults()) {
				if (compareTo(expecter, result.getExpecter())) {
					for (AuthorizeRelation relation : result.getAuthorizers()) {
						authorizes.add(relation.getFdAuthorizer());
					}
					return authorizes;
				}
			}
			return authorizes;
		}

		/**
		 * The people added for each relation come from addToHanders: the handle holder gives
		 * authorizer and authorized person, the proxy holder only the authorized person, and the
		 * reader holder none. Only the first matching result is used.
		 */
		@Override
		public final List<SysOrgElement> getHandlers(SysOrgElement expecter) {
			List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
			for (AuthorizeResult result : getAuthorizeResults()) {
				if (compareTo(expecter, result.getExpecter())) {
					for (AuthorizeRelation relation : result.getAuthorizers()) {
						addToHanders(relation, handlers);
					}
					return handlers;
				}
			}
			return handlers;
		}

		protected void addToHanders(AuthorizeRelation relation, Collection<SysOrgElement> handlers) {
			handlers.add(relation.getFdAuthorizer());
			handlers.add(relation.getFdAuthorizedPerson());
		}

		/* ************ 获取授权者 END ************ */

		protected boolean compareTo(SysOrgElement source, SysOrgElement target) {
			// Equality is by fdId, so different instances of one org element match; both elements
			// and their ids must be non-null.
			return source.getFdId().equals(target.getFdId());
		}

	}

	/**
	 * 处理人移交/转委托
	 */
	private class AuthorizeHandleHolder extends AbstractAuthorizeHolder {

		/**
		 * Keeps handler-type results minus the relations already served by a recorded proxy. The
		 * proxy holder inherits this constructor, and because it overrides match, it keeps
		 * proxy-type results instead.
		 */
		public AuthorizeHandleHolder(List<AuthorizeResult> authorizing, List<LbpmWorkingproxy> proxied) {
			super(authorizing, proxied);
			initAuthorizingList(authorizing, proxied);
		}

		@Override
		protected String getActionDescription(String authorizeDesc, String authorizedDesc) {
			StringBuffer result = new StringBuffer();
			result.append("sys-lbpmservice:lbpmNode.opInfo.authorize.handle");
			result.append("%%").append(authorizeDesc);
			result.append("##").append(authorizedDesc);
			return result.toString();
		}

		@Override
		public void doAuthorize(TaskExecutionContext context, SysOrgElement expecter, NotifyMessageKey notifyMessageKey) {
			// Order matters: doAuthorize fills info, and the read-right grant, the expecter logs
			// and the notice then read it; the notice goes to info.handlers.
			AuthorizeInfo info = new AuthorizeInfo(context, expecter);
			doAuthorize(info);
			addToReaderRight(info);
			doExpecterLog(info);
			LbpmAuthorizeHolderServiceImp.this.sendApprovalNotify(info.context, info.handlers, notifyMessageKey);
		}

		@Override
		public void doExpecterLogRepeat(TaskExecutionContext context, SysOrgElement expecter, AuthorizeRelation relation) {
			// Records one byaccr expecter log for a single relation's authorized person and stamps
			// it with the authorizer's id; nothing is written when there is no authorized person.
			if (relation.getFdAuthorizedPerson() == null) {
				return;
			}
			TaskInstance task = context.getTask();
			ExpecterLogContext logContext = new ExpecterLogContext(task,
					relation.getFdAuthorizedPerson(), ExpecterLogContext.HandlerType.byaccr);
			List<LbpmExpecterLog> logs = context.getServiceManager().getLbpmExpecterLogAccessService().recordExpecter(logContext);
			doUpdateExpecterLogAuthId(relation, logs, context);
		}

		protected void doAuthorize(AuthorizeInfo info) {
			// Applies every relation of the first result for this expecter: audit note and
			// history, then the authorized person goes into authorizeds, both parties into
			// handlers and readers, and the relation into relations. With no match info stays
			// empty, so read rights are requested for an empty list and no expecter log or notice
			// follows.
			for (AuthorizeResult result : getAuthorizeResults()) {
				if (compareTo(info.expecter, result.getExpecter())) {
					for (AuthorizeRelation relation : result.getAuthorizers()) {
						recordAuthorizeLog(info.context, result.getExpecter(), relation);
						recordAuthorizeHistory(info.context, result.getExpecter(), relation, result.getAuthorizeId(), result.getType());
						info.addAuthorized(relation.getFdAuthorizedPerson());
						info.addHandler(relation.getFdAuthorizer());
						info.addHandler(relation.getFdAuthorizedPerson());
						info.addReader(relation.getFdAuthorizer());
						info.addReader(relation.getFdAuthorizedPerson());
						info.addRelation(relation);
					}
					return;
				}
			}
		}

		protected void addToReaderRight(AuthorizeInfo info) {
			// Grants read rights on the main model to the readers collected in info, with
			// duplicates already removed.
			info.context.getServiceManager().getMainModelPerstenceService().addMainModelReadRight(info.context, info.getReaders());
		}

		protected void doExpecterLog(AuthorizeInfo info) {
			// Nothing is logged when no relation was applied; otherwise one byaccr log set is
			// recorded for all authorized persons and then stamped with authorizer ids.
			if (info.authorizeds.isEmpty()) {
				return;
			}
			TaskExecutionContext context = info.context;
			TaskInstance task = context.getTask();
			ExpecterLogContext logContext = new ExpecterLogContext(task, info.authorizeds, ExpecterLogContext.HandlerType.byaccr);
			List<LbpmExpecterLog> logs = context.getServiceManager().getLbpmExpecterLogAccessService().recordExpecter(logContext);
			doUpdateExpecterLogAuthId(info, logs);
		}

		protected void doUpdateExpecterLogAuthId(AuthorizeRelation relation, List<LbpmExpecterLog> logs, TaskExecutionContext context) {
			// Finds the log whose handler is the relation's authorized person and saves the
			// authorizer's id into it; a missing relation, no logs or no match leaves everything
			// unchanged.
			if (relation == null || logs == null || logs.isEmpty()) {
				return;
			}
			LbpmExpecterLog log = findExpecterLog(relation.getFdAuthorizedPerson(), logs);
			if (log != null) {
				log.setFdAuthId(relation.getFdAuthorizer().getFdId());
				context.getAccessManager().update(log);
			}
		}

		protected void doUpdateExpecterLogAuthId(AuthorizeInfo info, List<LbpmExpecterLog> logs) {
			// Stamps the log for every applied relation. If two relations share an authorized
			// person, both reach the first log for that person, so the later relation's authorizer
			// id is the one kept.
			if (info.relations.isEmpty() || logs == null || logs.isEmpty()) {
				return;
			}
			for (AuthorizeRelation relation : info.relations) {
				LbpmExpecterLog log = findExpecterLog(relation.getFdAuthorizedPerson(), logs);
				if (log != null) {
					log.setFdAuthId(relation.getFdAuthorizer().getFdId());
					info.context.getAccessManager().update(log);
				}
			}
		}

		private LbpmExpecterLog findExpecterLog(SysOrgElement authorized, List<LbpmExpecterLog> logs) {
			// Returns the first log whose handler id equals the person's id; every log must have a
			// handler.
			for (LbpmExpecterLog log : logs) {
				if (log.getFdHandler().getFdId().equals(authorized.getFdId())) {
					return log;
				}
			}
			return null;
		}

		private void initAuthorizingList(List<AuthorizeResult> authorizing, List<LbpmWorkingproxy> proxied) {
			// Keeps only results that match accepts, then removes relations already taken by a
			// recorded proxy; results left with no relations are not kept.
			AuthorizeResult result = null;
			for (AuthorizeResult authorize : authorizing) {
				if (!match(authorize)) {
					continue;
				}
				result = cleanProxiedRelation(authorize, proxied);
				if (result != null) {
					this.authorizing.add(result);
				}
			}
		}

		private AuthorizeResult cleanProxiedRelation(AuthorizeResult authorize, List<LbpmWorkingproxy> proxied) {
			// Applies each proxy record in turn. Example: expecter E with authorizers P and Q and
			// a record (expecter E, proxy P) leaves only Q; a second record naming Q would leave
			// none, and the result is then discarded. With no records the original result object
			// is returned as is.
			AuthorizeResult result = authorize;
			for (LbpmWorkingproxy proxy : proxied) {
				result = cleanProxiedRelation(result, proxy);
			}
			// 授权者被去除后，认为这个授权为无效授权
			if (CollectionUtils.isEmpty(result.getAuthorizers())) {
				return null;
			}
			return result;
		}

		private AuthorizeResult cleanProxiedRelation(AuthorizeResult authorize, LbpmWorkingproxy proxy) {
			// Builds a new result with the same type, expecter and id, so the input is not
			// modified. A relation is removed only when the expecter equals the record's expecter
			// and the relation's authorizer equals the record's proxy.
			AuthorizeResult result = new AuthorizeResult();
			result.setType(authorize.getType());
			result.setExpecter(authorize.getExpecter());
			result.setAuthorizeId(authorize.getAuthorizeId());
			List<AuthorizeRelation> relations = new ArrayList<AuthorizeRelation>();
			for (AuthorizeRelation relation : authorize.getAuthorizers()) {
				if (compareTo(authorize.getExpecter(), proxy.getFdExpecter())
						&& compareTo(relation.getFdAuthorizer(), proxy.getFdProxy())) {
					continue;
				}
				relations.add(relation);
			}
			result.setAuthorizers(relations);
			return result;
		}


		@Override
		protected boolean match(AuthorizeResult authorize) {
			return "handler".equals(authorize.getType());
		}

	}

	/**
	 * 代理人
	 */
	private class AuthorizeProxyHolder extends AuthorizeHandleHolder {

		/**
		 * Existing working-proxy records of this node, regrouped as proxy-type results. The field
		 * is set only after the inherited constructor has finished, so it is filled in this
		 * constructor's body.
		 */
		private List<AuthorizeResult> proxied = new ArrayList<AuthorizeResult>();

		public AuthorizeProxyHolder(List<AuthorizeResult> authorizing, List<LbpmWorkingproxy> proxied) {
			super(authorizing, proxied);
			// Runs after super has filled authorizing, because transform reads its first entry for
			// the authorize id.
			initProxiedList(proxied);
		}

		@Override
		protected List<AuthorizeResult> getAuthorizeResults() {
			List<AuthorizeResult> authorizes = new ArrayList<AuthorizeResult>();
			authorizes.addAll(proxied);
			authorizes.addAll(authorizing);
			return authorizes;
		}

		protected void initProxiedList(List<LbpmWorkingproxy> proxied) {
			// Makes one result per expecter id with one relation per record. Example: records
			// (E,P1), (E,P2) and (F,P3) give E with two relations and F with one, in first-seen
			// order.
			if (proxied == null) {
				return;
			}
			AuthorizeResult find = null;
			Map<String, AuthorizeResult> haveRecorded = new HashMap<String, AuthorizeResult>();
			for (LbpmWorkingproxy proxy : proxied) {
				String expecterId = proxy.getFdExpecter().getFdId();
				find = haveRecorded.get(expecterId);
				if (find == null) {
					find = transform(proxy);
					haveRecorded.put(expecterId, find);
					this.proxied.add(find);
					continue;
				}
				find.getAuthorizers().add(createRelation(proxy));
			}
		}

		private AuthorizeResult transform(LbpmWorkingproxy proxy) {
			// Creates a proxy-type result for the record's expecter. Its authorize id comes from
			// the first kept proxy authorization, or stays unset when there is none.
			AuthorizeResult result = new AuthorizeResult();
			result.setType("proxy");
			result.setExpecter(proxy.getFdExpecter());
			if (!ArrayUtil.isEmpty(authorizing)) {
				result.setAuthorizeId(authorizing.get(0).getAuthorizeId());
			}
			List<AuthorizeRelation> authorizers = new ArrayList<AuthorizeRelation>();
			authorizers.add(createRelation(proxy));
			result.setAuthorizers(authorizers);
			return result;
		}

		private AuthorizeRelation createRelation(LbpmWorkingproxy proxy) {
			// Builds a proxy-type relation from the record's proxy and by-proxy persons, with an
			// empty reader list.
			return new AuthorizeRelation(proxy.getFdProxy(), proxy.getFdByproxy(), new ArrayList<SysOrgElement>(), "proxy");
		}

		@Override
		public void recordAuthorizeLog(TaskExecutionContext context, SysOrgElement expecter, AuthorizeRelation relation) {
			super.recordAuthorizeLog(context, expecter, relation);
			String proxyOf = null;
			try {
				LbpmBaseInfo lbpmBaseInfo = new LbpmBaseInfo();
				proxyOf = lbpmBaseInfo.getIsAuthorizeProxyExpired();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if(!"true".equals(proxyOf)){
				addToProxy(context, expecter, relation);
			}
		}

		/**
		 * Stores the relation's authorizer as proxy and its authorized person as by-proxy, tied to
		 * this process, fact node and task and to the original expecter.
		 */
		private void addToProxy(TaskExecutionContext context, SysOrgElement expecter, AuthorizeRelation relation) {
			/* ************ 代理记录 BEGIN ************ */
			LbpmWorkingproxy proxy = new LbpmWorkingproxy();
			proxy.setFdProcess(context.getProcessInstance());
			proxy.setFdFactNodeId(context.getNodeInstance().getFdFactNodeId());
			proxy.setFdByproxy(relation.getFdAuthorizedPerson());
			proxy.setFdProxy(relation.getFdAuthorizer());
			proxy.setFdExpecter(expecter);
			proxy.setFdTaskId(context.getTask().getFdId());
			context.getAccessManager().save(proxy);
			/* ************ 代理记录 END ************ */
		}

		@Override
		protected String getActionName() {
			StringBuffer result = new StringBuffer("{0}-{1}%%");
			result.append("sys-lbpmservice:lbpmProcess.processor.identity.system;");
			result.append("sys-lbpmservice:lbpmNode.opInfo.proxy");
			return result.toString();
		}

		@Override
		protected String getActionDescription(String authorizeDesc, String authorizedDesc) {
			StringBuffer result = new StringBuffer();
			result.append("sys-lbpmservice:lbpmNode.opInfo.authorize.proxy");
			result.append("%%").append(authorizeDesc);
			result.append("##").append(authorizedDesc);
			return result.toString();
		}

		/**
		 * 先处理已有的代理记录，再处理代理授权
		 */
		@Override
		protected void doAuthorize(AuthorizeInfo info) {
			// Both passes may add to info, because each stops only after its own first matching
			// result.
			doAuthorize(info, true);
			doAuthorize(info, false);
		}

		/**
		 * Unlike the handle holder, only the authorized person becomes a handler, so the notice
		 * leaves out the authorizer. The audit note, and with it a new working-proxy record, is
		 * written only for new authorizations; recorded proxies get just a history row, so no
		 * second proxy row is saved for them.
		 */
		private void doAuthorize(AuthorizeInfo info, boolean haveProxied) {
			List<AuthorizeResult> results = haveProxied ? proxied : authorizing;
			for (AuthorizeResult result : results) {
				if (compareTo(info.expecter, result.getExpecter())) {
					for (AuthorizeRelation relation : result.getAuthorizers()) {
						if (!haveProxied) {
							recordAuthorizeLog(info.context, result.getExpecter(), relation);
						}
						recordAuthorizeHistory(info.context, result.getExpecter(), relation, result.getAuthorizeId(), result.getType());
						info.addAuthorized(relation.getFdAuthorizedPerson());
						info.addHandler(relation.getFdAuthorizedPerson());
						// 阅读权限
						info.addReader(relation.getFdAuthorizer());
						info.addReader(relation.getFdAuthorizedPerson());
						info.addRelation(relation);
					}
					return;
				}
			}
		}

		@Override
		public void doExpecterLogRepeat(TaskExecutionContext context, SysOrgElement expecter, AuthorizeRelation relation) {
			if (relation.getFdAuthorizedPerson() == null) {
				return;
			}
			TaskInstance task = context.getTask();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("processId", context.getProcessInstance().getFdId());
			params.put("taskId", task.getFdId());
			params.put("handlerId", expecter.getFdId());
			List<LbpmExpecterLog> expecterLogs = context.getAccessManager().find("LbpmExpecterLog.findByConditions", params);
			// For a post, each found log is deleted and replaced by expecter logs for the post's
			// members except those already authorized away, keeping the old index and active flag.
			// One byproxy log for the proxy is then added and stamped with the authorizer id.
			if (expecter.getFdOrgType().intValue() == 4) {
				if (!CollectionUtils.isEmpty(expecterLogs)) {
					for (LbpmExpecterLog expecterLog : expecterLogs) {
						context.getAccessManager().delete(expecterLog);
						SysOrgPost post = (SysOrgPost) expecter;
						// Works on a copy, so removing authorized members leaves the post's own
						// collection unchanged.
						List<SysOrgElement> persons = new ArrayList<SysOrgElement>(post.getFdPersons());
						persons.removeAll(getAuthorizes(expecter)); // 职位中的人员去除已经被授权、代理出去的人
						for (SysOrgElement person : persons) {
							ExpecterLogContext logContext = new ExpecterLogContext(task, person, ExpecterLogContext.HandlerType.expecter, expecterLog.getFdIndex(), expecterLog.getFdIsActive());
							context.getServiceManager().getLbpmExpecterLogAccessService().recordExpecter(logContext);
						}
					}
				}
				ExpecterLogContext logContext = new ExpecterLogContext(task, relation.getFdAuthorizedPerson(), ExpecterLogContext.HandlerType.byproxy);
				List<LbpmExpecterLog> logs = context.getServiceManager().getLbpmExpecterLogAccessService().recordExpecter(logContext);
				doUpdateExpecterLogAuthId(relation, logs, context);
			} else {
				// For other expecters, the first found log is pointed at the proxy with handler
				// type "3" and the expecter's id as auth id, not the authorizer id that new logs
				// get; any further found logs are left as they are.
				if (!CollectionUtils.isEmpty(expecterLogs)) {
					expecterLogs.get(0).setFdHandler(relation.getFdAuthorizedPerson());
					expecterLogs.get(0).setFdHandlerType("3");
					expecterLogs.get(0).setFdAuthId(expecter.getFdId());
					context.getAccessManager().update(expecterLogs.get(0));
				} else {
					ExpecterLogContext logContext = new ExpecterLogContext(task, relation.getFdAuthorizedPerson(),
							ExpecterLogContext.HandlerType.byproxy);
					List<LbpmExpecterLog> logs = context.getServiceManager().getLbpmExpecterLogAccessService().recordExpecter(logContext);
					doUpdateExpecterLogAuthId(relation, logs, context);
				}
			}
		}

		@Override
		protected void doExpecterLog(AuthorizeInfo info) {
			if (info.authorizeds.isEmpty()) {
				return;
			}
			TaskExecutionContext context = info.context;
			TaskInstance task = context.getTask();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("processId", context.getProcessInstance().getFdId());
			params.put("taskId", task.getFdId());
			params.put("handlerId", info.expecter.getFdId());
			List<LbpmExpecterLog> expecterLogs = context.getAccessManager().find("LbpmExpecterLog.findByConditions", params);
			if (info.expecter.getFdOrgType().intValue() == 4) {
				if (!CollectionUtils.isEmpty(expecterLogs)) {
					for (LbpmExpecterLog expecterLog : expecterLogs) {
						context.getAccessManager().delete(expecterLog);
						SysOrgPost post = (SysOrgPost) info.expecter;
						List<SysOrgElement> persons = new ArrayList<SysOrgElement>(post.getFdPersons());
						persons.removeAll(getAuthorizes(info.expecter)); // 职位中的人员去除已经被授权、代理出去的人
						for (SysOrgElement person : persons) {
							ExpecterLogContext logContext = new ExpecterLogContext(task, person,
									ExpecterLogContext.HandlerType.expecter, expecterLog.getFdIndex(), expecterLog.getFdIsActive());
							context.getServiceManager().getLbpmExpecterLogAccessService().recordExpecter(logContext);
						}
					}
				}
				ExpecterLogContext logContext = new ExpecterLogContext(task, info.authorizeds, ExpecterLogContext.HandlerType.byproxy);
				List<LbpmExpecterLog> logs = context.getServiceManager().getLbpmExpecterLogAccessService().recordExpecter(logContext);
				doUpdateExpecterLogAuthId(info, logs);
			} else {
				if (!CollectionUtils.isEmpty(expecterLogs)) {
					expecterLogs.get(0).setFdHandler(info.authorizeds.get(0));
					expecterLogs.get(0).setFdHandlerType("3");
					expecterLogs.get(0).setFdAuthId(info.expecter.getFdId());
					context.getAccessManager().update(expecterLogs.get(0));
				} else {
					ExpecterLogContext logContext = new ExpecterLogContext(task, info.authorizeds, ExpecterLogContext.HandlerType.byproxy);
					List<LbpmExpecterLog> logs = context.getServiceManager().getLbpmExpecterLogAccessService().recordExpecter(logContext);
					doUpdateExpecterLogAuthId(info, logs);
				}
			}
		}

		@Override
		protected void addToHanders(AuthorizeRelation relation, Collection<SysOrgElement> handlers) {
			handlers.add(relation.getFdAuthorizedPerson());
		}

		@Override
		protected boolean match(AuthorizeResult authorize) {
			return "proxy".equals(authorize.getType());
		}
	}

	/**
	 * 阅读者
	 */
	private class AuthorizeReaderHolder extends AbstractAuthorizeHolder {

		/**
		 * Keeps reader-type results as given, without removing proxied relations; the proxy list
		 * is ignored.
		 */
		public AuthorizeReaderHolder(List<AuthorizeResult> authorizing, List<LbpmWorkingproxy> proxied) {
			super(authorizing, proxied);
			initAuthorizingList(authorizing);
		}

		@Override
		protected boolean samePerson(AuthorizeRelation relation, List<String> referenceIds) {
			return false;// 阅读者不需要考虑相同人员情况
		}

		@Override
		public void doAuthorize(TaskExecutionContext context, SysOrgElement expecter, NotifyMessageKey notifyMessageKey) {
			List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
			for (AuthorizeResult result : getAuthorizeResults()) {
				if (compareTo(expecter, result.getExpecter())) {
					for (AuthorizeRelation relation : result.getAuthorizers()) {
						recordAuthorizeLog(context, expecter, relation);
						recordAuthorizeHistory(context, result.getExpecter(), relation, result.getAuthorizeId(), result.getType());
						readers.add(relation.getFdAuthorizer());
						if("reader".equals(relation.getType())){
							List<SysOrgElement> fdAuthorizedReaders = relation.getFdAuthorizedReaders();
							// recordAuthorizeLog has already added the authorized person to this
							// list, so the check finds the person and nothing is added twice.
							if(relation.getFdAuthorizedPerson() != null && !fdAuthorizedReaders.contains(relation.getFdAuthorizedPerson())){
								fdAuthorizedReaders.add(relation.getFdAuthorizedPerson());
							}
							readers.addAll(fdAuthorizedReaders);
						}else{
							readers.add(relation.getFdAuthorizedPerson());
						}
					}
				}
			}
			context.getServiceManager().getMainModelPerstenceService().addMainModelReadRight(context, readers);
		}

		@Override
		public void doExpecterLogRepeat(TaskExecutionContext context, SysOrgElement expecter, AuthorizeRelation relation) {
			// 无需处理
		}

		@Override
		protected String getActionDescription(String authorizeDesc, String authorizedDesc) {
			StringBuffer result = new StringBuffer();
			result.append("sys-lbpmservice:lbpmNode.opInfo.authorize.read");
			result.append("%%").append(authorizeDesc);
			result.append("##").append(authorizedDesc);
			return result.toString();
		}

		@Override
		public Collection<SysOrgElement> getAuthorizes(SysOrgElement expecter) {
			// 没有被授权者
			return Collections.emptyList();
		}

		@Override
		protected void addToHanders(AuthorizeRelation relation, Collection<SysOrgElement> handlers) {
			// 没有处理者
		}

		@Override
		protected boolean match(AuthorizeResult authorize) {
			return "reader".equals(authorize.getType());
		}

		private void initAuthorizingList(List<AuthorizeResult> authorizing) {
			// Filters by match only.
			for (AuthorizeResult authorize : authorizing) {
				if (match(authorize)) {
					this.authorizing.add(authorize);
				}
			}
		}
	}

	/**
	 * State for one doAuthorize call: filled while relations are applied, then read by the
	 * read-right grant, the expecter logs and the notice.
	 */
	private class AuthorizeInfo{
		private final TaskExecutionContext context;
		private final SysOrgElement expecter;
		/**
		 * A list, so duplicates are kept, unlike readers.
		 */
		private List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
		/**
		 * A set, so repeated readers collapse by SysOrgElement equality before read rights are
		 * granted.
		 */
		private Set<SysOrgElement> readers = new HashSet<SysOrgElement>();
		/**
		 * Authorized persons in relation order; the proxy holder uses the first entry when it
		 * rewrites a single existing log.
		 */
		private List<SysOrgElement> authorizeds = new ArrayList<SysOrgElement>();
		/**
		 * Applied relations, used to stamp authorizer ids onto new expecter logs.
		 */
		private List<AuthorizeRelation> relations = new ArrayList<AuthorizeRelation>();

		private AuthorizeInfo(TaskExecutionContext context, SysOrgElement expecter){
			this.context = context;
			this.expecter = expecter;
		}

		public void addHandler(SysOrgElement handler){
			this.handlers.add(handler);
		}

		public void addReader(SysOrgElement reader){
			this.readers.add(reader);
		}

		public void addAuthorized(SysOrgElement authorized){
			this.authorizeds.add(authorized);
		}

		public void addRelation(AuthorizeRelation relation){
			this.relations.add(relation);
		}

		public List<SysOrgElement> getReaders(){
			// Returns a new list on each call, so callers cannot change the set.
			return new ArrayList<SysOrgElement>(readers);
		}
	}

	public void setLbpmExpecterLogService(
			ILbpmExpecterLogService lbpmExpecterLogService) {
		this.lbpmExpecterLogService = lbpmExpecterLogService;
	}

	/**
	 * Used only by assertIsHandler and isSummaryNotify; the holders use the access manager from
	 * the task context instead.
	 */
	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

}
