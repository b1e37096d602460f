/*
 * Runs a send node automatically: execute builds the action text through getActionInfo and stores
 * it as one audit note under ACTION_KEY. Building that text does the real work: it resolves and
 * deduplicates the node's handlers and drops unusable ones. It then adds each authorized person
 * from the authorization results, notifies everyone, grants them read rights on the main model,
 * logs the handlers as history expecters and updates the service card. The result is a resource
 * key, then "%%", then either JSON of IDs when language support is on or ';'-joined names, with
 * "##" between sent and removed handlers. handlerHolder and authorizeHolderService must be
 * injected before execute runs.
 */
package com.selnotix.kmss.sys.lbpmservice.node.sendnode;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeRelation;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeResult;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ExpecterLogContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogAccessService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractAutoNodeBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpmservice.interfaces.AuthorizeHolder;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuthorizeHolderService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmNodeHandlerHolder;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.ILbpmCardService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendNodeBehaviour extends AbstractAutoNodeBehaviour {

	private static final Logger logger = LoggerFactory.getLogger(SendNodeBehaviour.class);

	protected ILbpmNodeHandlerHolder handlerHolder;

	private ILbpmAuthorizeHolderService authorizeHolderService;

	public void setAuthorizeHolderService(
			ILbpmAuthorizeHolderService authorizeHolderService) {
		this.authorizeHolderService = authorizeHolderService;
	}
	
	public final static String ACTION_KEY="_process_send";

	@Override
	public void execute(TaskExecutionContext context) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("@@执行抄送节点服务中......");
		}
		String actionName = "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.system;"
				+ "sys-lbpmservice:lbpmOperations.fdOperType.processor.sendto";

		// getActionInfo is evaluated before the note is added, so every notification, read right
		// and log it produces happens while this note's argument is built.
		AuditNoteContext auditNoteContext = new AuditNoteContext(context,
				ACTION_KEY, actionName,
				getActionInfo(context), null);
		
		context.getServiceManager().getLbpmAuditNoteAccessService().add(auditNoteContext);

		if (logger.isDebugEnabled()) {
			logger.debug("@@执行抄送节点服务结束。");
		}
	}

	private String getActionInfo(TaskExecutionContext context) throws Exception {
		// Duplicates are dropped by equals, so a person resolved twice is notified and logged
		// once.
		List<SysOrgElement> handlers = distinct(handlerHolder
				.parseHandlers(context));
		SendNode nodeDefinition = (SendNode) context.getNodeDefinition();
		// The skip text is returned only when the list is empty and the definition allows it. An
		// empty list without that flag goes on to filtering instead.
		if (ArrayUtil.isEmpty(handlers) && nodeDefinition.isIgnoreOnHandlerEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("@@设置处理人运算为空，且为空时允许自动跳过......");
			}
			return "sys-lbpmservice:lbpmNode.opInfo.sendto.empty.jump";
		}
		List<SysOrgElement> removeHandlers = new ArrayList<SysOrgElement>();
		// filterIncompleteOrg returns the usable handlers and fills removeHandlers with the rest,
		// which feed the error texts below.
		handlers = handlerHolder.filterIncompleteOrg(context, handlers,
				removeHandlers);

		// The names are taken before the empty check so the error text can list who was removed.
		String removeHandler = getNames(removeHandlers);
		if (ArrayUtil.isEmpty(handlers)){
			if (NodeInstanceUtils.isLangSuportEnabled()) {
				return "sys-lbpmservice:lbpmNode.opInfo.sendto.and.error.none%%"
						+ getActionInfo4Lang(removeHandlers);
			}
			// Plain name text is capped at 1200 characters plus "...". For example, a
			// 1300-character list keeps its first 1200 characters.
			return "sys-lbpmservice:lbpmNode.opInfo.sendto.and.error.none%%"
				+ (removeHandler.length() > 1200 ? (removeHandler.substring(0,
						1200) + "...") : removeHandler);
		}

		AuthorizeContext authorizeContext = new AuthorizeContext(handlers,
				context, null);
		List<AuthorizeResult> authorizeResults = context.getServiceManager()
				.getAuthorizeService().getAuthorizeResults(authorizeContext);
		AuthorizeHolder holder = authorizeHolderService.getHolder(
				authorizeResults, null, "reader");
		// all starts as the handlers and gains each authorized person not already present.
		// Notifications and read rights reach both groups without duplicates, while the expecter
		// log and card below use handlers only.
		List<SysOrgElement> all = new ArrayList<SysOrgElement>();
		all.addAll(handlers);
		for (AuthorizeResult result : authorizeResults) {
			for (AuthorizeRelation relation : result.getAuthorizers()) {
				// Each relation is logged through the holder before its authorized person is
				// considered for all.
				holder.recordAuthorizeLog(context, relation.getFdAuthorizer(),
						relation);
				if (!all.contains(relation.getFdAuthorizedPerson())) {
					all.add(relation.getFdAuthorizedPerson());
				}
			}
		}
		sendReadNotify(context, all);
		context.getServiceManager().getMainModelPerstenceService()
				.addMainModelReadRight(context, all);

		addHistoryExpecterLog(context, handlers);

		// 服务卡片
		ILbpmCardService lbpmCardService = context.getServiceManager().getLbpmCardService();
		// The card parameters carry only the handler IDs, not the authorized persons added to all.
		lbpmCardService.updateToSendCard((AbstractExecutionContext)context, lbpmCardService.buildParamsMap(context.getMainModel(), handlers.stream().map(BaseModel::getFdId).collect(Collectors.toList()), "send", "去处理"));

		String sendHandle = getNames(handlers);
		if (ArrayUtil.isEmpty(removeHandlers)){
			if (NodeInstanceUtils.isLangSuportEnabled()) {
				return  "sys-lbpmservice:lbpmNode.opInfo.sendto%%"
						+ getActionInfo4Lang(handlers);
			}
			return "sys-lbpmservice:lbpmNode.opInfo.sendto%%"
				+ (sendHandle.length() > 1200 ? (sendHandle.substring(0,
						1200) + "...") : sendHandle);
		}

		// Removed handlers are deduplicated only on this path, where some handlers were kept and
		// some dropped.
		removeHandlers = distinct(removeHandlers);
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return "sys-lbpmservice:lbpmNode.opInfo.sendto.and.error%%"
					+ getActionInfo4Lang(handlers) + "##"
					+ getActionInfo4Lang(removeHandlers);
		}

		// With both lists present, each is capped at 600 characters, so the combined text stays
		// near the single-list limit of 1200.
		return "sys-lbpmservice:lbpmNode.opInfo.sendto.and.error%%"
				+ (sendHandle.length() > 600 ? (sendHandle.substring(0, 600) + "...")
						: sendHandle)
				+ "##"
				+ (removeHandler.length() > 600 ? (removeHandler.substring(0,
						600) + "...") : removeHandler);
	}

	/**
	 * Builds {"type":"org","value":"id1;id2"} from the IDs. The limit is checked before each
	 * append, so the ID that pushes the text past 1500 characters is kept, and then "ext":"..." is
	 * added and the loop stops.
	 */
	private String getActionInfo4Lang(List<SysOrgElement> handlers) {
		JSONObject json = new JSONObject();
		json.accumulate("type", "org");
		StringBuilder toOtherHandlerIds = new StringBuilder();
		for (SysOrgElement org : handlers) {
			if (toOtherHandlerIds.length() > 1500) {
				json.accumulate("ext", "...");
				break; // 防止越出最大值
			} else {
				if (toOtherHandlerIds.length() > 0) {
					toOtherHandlerIds.append(";");
				}
				toOtherHandlerIds.append(org.getFdId());
			}
		}
		json.accumulate("value", toOtherHandlerIds.toString());
		return json.toString();
	}

	/**
	 * Keeps first occurrences in their original order, using List.contains and therefore equals.
	 * The cost grows with the square of the list size.
	 */
	private List<SysOrgElement> distinct(List<SysOrgElement> handlers) {
		List<SysOrgElement> res = new ArrayList<SysOrgElement>();
		for (SysOrgElement org : handlers) {
			if (!res.contains(org)) {
				res.add(org);
			}
		}
		return res;
	}

	private void sendReadNotify(TaskExecutionContext context,
			List<SysOrgElement> targets) {
		// No notification is built for a null or empty target list.
		if (targets == null || targets.isEmpty()) {
			return;
		}

		// The template's drafter placeholder is filled with the process creator's name, its
		// per-language names, and the creator object used for "$org.fdName$".
		NotifyContext notifyContext = new NotifyContext(
				context.getMainModel(), targets,
				"sys-lbpmservice:lbpmProcess.handler.copyto.notify.handler",
				context.getNotifyType(), 2,
				context.getNodeInstance(), context.getNotifyLevel());

		// 替换起草人
		notifyContext.putReplaceText("drafter",
				new NotifyTextHolder(context.getProcessInstance().getFdCreator()
						.getFdName(), LbpmLangUtil.getOrgNameLangJsonArray(
						context.getProcessInstance().getFdCreator()),
						"$org.fdName$", new Object[] { context
								.getProcessInstance().getFdCreator() }));

		context.getServiceManager().getNotifyService().send(notifyContext);
	}

	private void addHistoryExpecterLog(TaskExecutionContext context,
			List<SysOrgElement> handlers) {
		LbpmNode node = context.getNodeInstance();
		ILbpmExpecterLogAccessService logService = context
				.getServiceManager().getLbpmExpecterLogAccessService();
		// One history expecter record is written per handler; authorized persons added elsewhere
		// are not logged here.
		for (SysOrgElement element : handlers) {
			ExpecterLogContext logContext = new ExpecterLogContext(node,
					element, ExpecterLogContext.HandlerType.expecter);
			logService.recordHistoryHandler(logContext);
		}
	}

	/**
	 * Joins fdName values with ';', so [A, B, C] gives "A;B;C". Null or empty input gives an empty
	 * string.
	 */
	private String getNames(List<SysOrgElement> elements) {
		if (elements != null && !elements.isEmpty()) {
			StringBuffer names = new StringBuffer(elements.get(0).getFdName());
			for (int i = 1; i < elements.size(); i++) {
				names.append(";");
				names.append(elements.get(i).getFdName());
			}
			return names.toString();
		}
		return "";
	}

	/**
	 * This must be set before execute, because getActionInfo calls it first.
	 */
	public void setHandlerHolder(ILbpmNodeHandlerHolder handlerHolder) {
		this.handlerHolder = handlerHolder;
	}
}
