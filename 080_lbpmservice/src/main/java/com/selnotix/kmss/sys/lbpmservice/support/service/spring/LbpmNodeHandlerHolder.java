/*
 * Works out and checks the handlers of a workflow node during task execution. parseHandlers turns
 * the node's handler setting into formatted org elements; checkIncomplete judges each element, and
 * ignoreIfOrgIncomplete and filterIncompleteOrg drop or refuse incomplete ones by the node's
 * ignore-on-empty setting. skipIfEmptyHandler decides whether a node without handlers may be
 * skipped, asking listeners through a SkipIfEmptyHandlerEvent. The record methods write audit
 * notes under ACTION_KEY; both services come in through setters.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractHandlerNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgParseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.OrgAttributeInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.ProcessExceptionNotifier;
import com.selnotix.kmss.sys.lbpmservice.exception.EmptyOrgElementException;
import com.selnotix.kmss.sys.lbpmservice.exception.ExistNotAvailableHandlerException;
import com.selnotix.kmss.sys.lbpmservice.exception.HandlerIsEmptyException;
import com.selnotix.kmss.sys.lbpmservice.exception.IncompleteOrgElementException;
import com.selnotix.kmss.sys.lbpmservice.exception.NotAllowedSkipException;
import com.selnotix.kmss.sys.lbpmservice.exception.UnAvailableChildrenOrgElementException;
import com.selnotix.kmss.sys.lbpmservice.node.support.SkipIfEmptyHandlerEvent;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmNodeHandlerHolder;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The handlers of a node: parsed from the node's handler setting, with persons that are not
 * available and posts without an available person dropped when the node may skip empty handlers,
 * refused otherwise.
 */
public class LbpmNodeHandlerHolder implements ILbpmNodeHandlerHolder {
	/**
	 * Used only to log a failed incomplete-org notification.
	 */
	private static final Logger logger = LoggerFactory.getLogger(LbpmNodeHandlerHolder.class);

	public static final String ACTION_KEY = "_handler_skip";

	/**
	 * Passed as the action name of every audit note written by addNote.
	 */
	private static final String ACTION_NAME = "{0}%%sys-lbpmservice:lbpmProcess.processor.identity.system";

	/**
	 * Formats each parsed handler and loads a post's persons in checkIncomplete.
	 */
	private ILbpmOrgParseService lbpmOrgParseService;

	/**
	 * May stay unset; sendIncompleteOrgNotify then sends nothing.
	 */
	private ProcessExceptionNotifier exceptionNotifier;

	public void setLbpmOrgParseService(ILbpmOrgParseService lbpmOrgParseService) {
		this.lbpmOrgParseService = lbpmOrgParseService;
	}

	public void setExceptionNotifier(ProcessExceptionNotifier exceptionNotifier) {
		this.exceptionNotifier = exceptionNotifier;
	}

	/**
	 * Requires an AbstractHandlerNode, otherwise the cast throws ClassCastException. The info
	 * joins the node's select type and handler ids with the main document and the process
	 * identity; each parsed element is passed through lbpmOrgParseService.format and returned in
	 * parse order.
	 */
	@Override
	public List<SysOrgElement> parseHandlers(TaskExecutionContext context) {
		AbstractHandlerNode node = (AbstractHandlerNode) context.getNodeDefinition();
		OrgAttributeInfo info = new OrgAttributeInfo(node.getHandlerSelectType(), node.getHandlerIds(),
				context.getMainModel(), context.getProcessInstance().getFdIdentity());
		info.setNodeId(node.getId());
		try {
			List<SysOrgElement> parsed = context.getServiceManager().getOrgAttributeParseService()
					.parseOrgAttributeInfo(info);
			List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
			for (SysOrgElement handler : parsed) {
				handlers.add(lbpmOrgParseService.format(handler));
			}
			return handlers;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new WorkflowRuntimeException(e);
		}
	}

	/**
	 * Returns false without any check when ignore is false. Otherwise it throws
	 * HandlerIsEmptyException if the node does not allow skipping, throws NotAllowedSkipException
	 * if a listener of the event refuses, and returns true only when the skip is allowed.
	 */
	@Override
	public boolean skipIfEmptyHandler(TaskExecutionContext context, boolean ignore)
			throws HandlerIsEmptyException, NotAllowedSkipException {
		if (!ignore) {
			return false;
		}
		NodeDefinition node = context.getNodeDefinition();
		if (!isIgnoreOnHandlerEmpty(node)) {
			throw new HandlerIsEmptyException(node.getName(), handlerNames(node), context);
		}
		String last = context.getProcessParameters().getInstanceParamValue(context.getNodeInstance(),
				"lastApprovalHandler");
		// Boolean.valueOf gives true only for "true" in any letter case; a missing parameter
		// (null) or any other text gives false.
		SkipIfEmptyHandlerEvent event = new SkipIfEmptyHandlerEvent(Boolean.valueOf(last));
		context.fire(event);
		if (!event.isSkip()) {
			Object[] params = event.getReasonParameters();
			String[] reasons = null;
			// Reason parameters become strings one by one, keeping null entries as null; with no
			// parameters the exception gets null reasons.
			if (params != null) {
				reasons = new String[params.length];
				for (int i = 0; i < params.length; i++) {
					reasons[i] = params[i] == null ? null : params[i].toString();
				}
			}
			throw new NotAllowedSkipException(node.getName(), event.getReasonMessageKey(), reasons);
		}
		return true;
	}

	/**
	 * Returns false for a complete element, true for an incomplete one on a node that allows empty
	 * handlers, and otherwise throws the specific exception from checkIncomplete.
	 */
	@Override
	public boolean ignoreIfOrgIncomplete(TaskExecutionContext context, SysOrgElement org)
			throws IncompleteOrgElementException {
		IncompleteOrgElementException incomplete = checkIncomplete(context, org);
		if (incomplete == null) {
			return false;
		}
		if (isIgnoreOnHandlerEmpty(context.getNodeDefinition())) {
			return true;
		}
		throw incomplete;
	}

	/**
	 * Returns a new list in the order of actorList; a null actorList gives an empty list. Example
	 * on a node that allows skipping: [available person A, post P without persons, unavailable
	 * person B] returns [A] and adds P and B to incompleteOrgElements when that list is given. On
	 * a node that does not allow it, the first incomplete actor throws.
	 */
	@Override
	public List<SysOrgElement> filterIncompleteOrg(TaskExecutionContext context, List<SysOrgElement> actorList,
			List<SysOrgElement> incompleteOrgElements) throws HandlerIsEmptyException, IncompleteOrgElementException {
		List<SysOrgElement> complete = new ArrayList<SysOrgElement>();
		if (actorList == null) {
			return complete;
		}
		for (SysOrgElement actor : actorList) {
			if (ignoreIfOrgIncomplete(context, actor)) {
				if (incompleteOrgElements != null) {
					incompleteOrgElements.add(actor);
				}
			} else {
				complete.add(actor);
			}
		}
		return complete;
	}

	@Override
	public List<SysOrgElement> filterIncompleteOrg(TaskExecutionContext context, List<SysOrgElement> actorList)
			throws HandlerIsEmptyException, IncompleteOrgElementException {
		return filterIncompleteOrg(context, actorList, null);
	}

	@Override
	public void recordEmptyHandlerSkipLog(TaskExecutionContext context) {
		addNote(context, "sys-lbpmservice:lbpmNode.opInfo.handler.empty.jump");
	}

	/**
	 * Re-runs checkIncomplete for each element rather than using earlier results; complete
	 * elements and those whose exception has no notify context are skipped. A failing notification
	 * is logged and the loop goes on with the next element.
	 */
	@Override
	public void sendIncompleteOrgNotify(TaskExecutionContext context, List<SysOrgElement> elements) {
		if (elements == null || exceptionNotifier == null) {
			return;
		}
		for (SysOrgElement element : elements) {
			IncompleteOrgElementException incomplete = checkIncomplete(context, element);
			if (incomplete == null || incomplete.getExceptionNotifyContext() == null) {
				continue;
			}
			try {
				exceptionNotifier.sendNotify(incomplete, incomplete.getExceptionNotifyContext());
			} catch (Exception e) {
				logger.error("不完整组织架构通知发送失败", e);
			}
		}
	}

	/**
	 * Writes nothing for a null or empty list. For elements named A and B the note text is the
	 * message key followed by "%%A;B".
	 */
	@Override
	public void recordIncompleteOrgLog(TaskExecutionContext context, List<SysOrgElement> elements) {
		if (elements == null || elements.isEmpty()) {
			return;
		}
		StringBuilder names = new StringBuilder();
		for (SysOrgElement element : elements) {
			// The ";" goes only before the second and later names.
			names.append(names.length() == 0 ? "" : ";").append(element.getFdName());
		}
		addNote(context, "sys-lbpmservice:lbpmNode.opInfo.handler.incomplete.ignore%%" + names);
	}

	/**
	 * Unavailable persons are already dropped or refused by the incomplete check; their open work is
	 * handed over by the work-handover service, so the handlers stay as they are.
	 */
	@Override
	public List<SysOrgElement> handoverIfUnAvailable(TaskExecutionContext context, List<SysOrgElement> handlers) {
		return handlers;
	}

	/**
	 * Returns null when the element counts as complete. A null org type becomes 0 before the
	 * comparisons. A person whose fdIsAvailable is not TRUE, null included, is incomplete; a post
	 * is incomplete when it has no persons or none of them is available; every other type counts
	 * as complete.
	 */
	private IncompleteOrgElementException checkIncomplete(TaskExecutionContext context, SysOrgElement org) {
		String nodeName = context.getNodeDefinition().getName();
		int type = org.getFdOrgType() == null ? 0 : org.getFdOrgType().intValue();
		if (type == SysOrgConstant.ORG_TYPE_PERSON && !Boolean.TRUE.equals(org.getFdIsAvailable())) {
			return new ExistNotAvailableHandlerException(context, nodeName, org.getFdName());
		}
		if (type == SysOrgConstant.ORG_TYPE_POST) {
			List<?> persons = lbpmOrgParseService.format(org).getFdPersons();
			if (persons == null || persons.isEmpty()) {
				return new EmptyOrgElementException(context, nodeName, org.getFdName());
			}
			for (Object person : persons) {
				if (Boolean.TRUE.equals(((SysOrgElement) person).getFdIsAvailable())) {
					return null;
				}
			}
			return new UnAvailableChildrenOrgElementException(context, nodeName, org.getFdName());
		}
		return null;
	}

	/**
	 * False for any node that is not an AbstractHandlerNode.
	 */
	private static boolean isIgnoreOnHandlerEmpty(NodeDefinition node) {
		return node instanceof AbstractHandlerNode && ((AbstractHandlerNode) node).isIgnoreOnHandlerEmpty();
	}

	private static String handlerNames(NodeDefinition node) {
		return node instanceof AbstractHandlerNode ? ((AbstractHandlerNode) node).getHandlerNames() : null;
	}

	/**
	 * Every note carries ACTION_KEY and ACTION_NAME; the last constructor argument is always null
	 * here.
	 */
	private void addNote(TaskExecutionContext context, String actionInfo) {
		context.getServiceManager().getLbpmAuditNoteAccessService()
				.add(new AuditNoteContext(context, ACTION_KEY, ACTION_NAME, actionInfo, null));
	}
}
