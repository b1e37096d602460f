/*
 * Rolls a process back to node N2 once a manual node has waited past its limit. supports decides
 * whether a job is wanted at all, and scheduleQuartzJob picks the fire time: either a
 * formula-derived date or a working-hours offset from now, plus one second. When the job fires,
 * handleEvent first requires both the node instance and the process to have status "20". It then
 * checks whether N2 is among the refuse targets. If so, it writes an audit note, notifies the
 * current handlers, sets the expected main model status to "11" and moves to N2. After the status
 * check passes, it writes an operation log and an operator log whether or not the rollback
 * happened.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpmservice.node.support.rules.RefuseRule;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperationLogService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperatorLogService;
import com.selnotix.kmss.sys.lbpmservice.util.RuleLimitDateUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 达到指定期限后自动退回到提交节点
 */
public class RollbackDraftNodeListener extends AbstractQuartzListener
		implements HandlerQuartzListener {

	private static final Logger logger = LoggerFactory
			.getLogger(RollbackDraftNodeListener.class);

	public void handleEvent(EventExecutionContext context, String parameters)
			throws Exception {
		// On a failed status check nothing at all is done, not even the overtime logs.
		if (!checkStatus(context)) {
			return;
		}
		RefuseRule refuseRule = new RefuseRule(
				context.getNodeDefinition().getId(),
				context.getProcessDefinition(), context.getProcessInstance(),
				context.getMainModel(),
				context.getServiceManager());
		// The rollback happens only if N2 is one of the nodes this node may be refused to.
		// Otherwise the method goes straight to logging.
		List<String> nodeIds = refuseRule.calculateCommonRefuseToNodeIdList();
		if (!ArrayUtil.isEmpty(nodeIds)
				&& nodeIds.contains("N2")) {
			// The audit note and the notification both read the current node instance's workitems,
			// so they run before takeNodeId.
			addLbpmAuditNote(context);
			sendNotify(context);
			context.getExecuteParameters().setExpectMainModelStatus("11");
			context.takeNodeId("N2");
		}
		ILbpmProcessOverTimeOperationLogService lbpmProcessOverTimeOperationLogService = (ILbpmProcessOverTimeOperationLogService) SpringBeanUtil
				.getBean("lbpmProcessOverTimeOperationLogService");
		// The operation log is written first because the operator log is attached to it.
		LbpmProcessOverTimeOperationLog fdProcessOperatingLog = lbpmProcessOverTimeOperationLogService
				.addOperationLog(context, 1,
						"lbpmRollbackDraftNodeListener");
		ILbpmProcessOverTimeOperatorLogService lbpmProcessOverTimeOperatorLogService = (ILbpmProcessOverTimeOperatorLogService) SpringBeanUtil
				.getBean("lbpmProcessOverTimeOperatorLogService");
		lbpmProcessOverTimeOperatorLogService
				.addOperatorLog(context, fdProcessOperatingLog);
	}

	/**
	 * Recipients are the expecter of every workitem on the current node, in workitem order, with
	 * no duplicate removal. The approve type is fixed at 2, and the system admin person is set as
	 * document creator.
	 */
	private void sendNotify(EventExecutionContext event) throws Exception {
		List<SysOrgElement> progressor = new ArrayList<SysOrgElement>();
		int approveType = 2;
		List<LbpmWorkitem> list;
		LbpmNode ni = event.getNodeInstance();
		list = ni.getFdWorkitems();
		for (LbpmWorkitem workitem : list) {
			progressor.add(workitem.getFdExpecter());
		}
		LbpmBaseInfo lbpmBaseInfo = new LbpmBaseInfo();
		// The notify type comes from a fresh LbpmBaseInfo rather than from the process or node.
		String fdNotifyType = lbpmBaseInfo.getSystemNotifyType();
		NotifyContext notifyContext = new NotifyContext(
				event.getMainModel(), progressor, fdNotifyType, approveType,
				event.getEventSource(), event.getNotifyLevel());
		notifyContext.setNotifyMessageKey(getNotifyMessageKey(event));
		notifyContext.setDocCreator(
				event.getServiceManager().getOrgParseService().getAdminPerson());
		event.getServiceManager().getNotifyService().send(notifyContext);
	}

	private NotifyMessageKey getNotifyMessageKey(
			EventExecutionContext context) {
		return new NotifyMessageKey(
				"sys-lbpmservice:lbpmProcess.system.stop.notify.rollbackDraftNode");
	}

	/**
	 * The action text is a "{0}-{1}%%" template followed by two resource keys separated by ";".
	 * The operation-type key is passed again separately.
	 */
	private void addLbpmAuditNote(EventExecutionContext event) {
		String fdOperTypeKey = "sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackDraftNode";
		StringBuilder action = new StringBuilder();
		action.append("{0}-{1}%%");
		action.append("sys-lbpmservice:lbpmProcess.processor.identity.system;");
		action.append("sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackDraftNode");
		String extNote = getExtNote4Lang(event);
		AuditNoteContext ctx = new AuditNoteContext(event,
				"lbpmQuartzOperation", action.toString(), fdOperTypeKey, null,
				extNote);
		event.getServiceManager().getLbpmAuditNoteAccessService().add(ctx);
	}

	/**
	 * Builds a handler description, then prefixes it with a resource key chosen by which of the
	 * node's day, hour and minute pass values are non-zero.
	 */
	private String getExtNote4Lang(EventExecutionContext event) {
		String strHandler = "";
		List<LbpmWorkitem> list = event.getNodeInstance().getFdWorkitems();
		// With language support on, the result is JSON whose "value" holds the handler ids joined
		// by ";". Its "parseMap" maps each org-type-4 handler id to its persons' ids joined by
		// ";", and only handlers that have persons get an entry.
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			JSONObject json = new JSONObject();
			JSONObject parse = new JSONObject();
			json.accumulate("type", "parseOrg");
			StringBuilder handlerIds = new StringBuilder();
			for (LbpmWorkitem item : list) {
				if (handlerIds.length() > 0) {
					handlerIds.append(";");
				}
				SysOrgElement handler = item.getFdExpecter();
				if (handler.getFdOrgType() == 4) {
					List<?> postPersons = handler.getFdPersons();
					StringBuilder parseIds = new StringBuilder();
					for (int i = 0; i < postPersons.size(); i++) {
						if (i > 0) {
							parseIds.append(";");
						}
						SysOrgElement person = (SysOrgElement) postPersons
								.get(i);
						parseIds.append(person.getFdId());
					}
					if (parseIds.length() > 0) {
						parse.accumulate(handler.getFdId(), parseIds.toString());
					}
				}
				handlerIds.append(handler.getFdId());
			}
			json.accumulate("value", handlerIds.toString());
			json.accumulate("parseMap", parse);
			strHandler = json.toString();
		} else {
			// Without language support, handler names are joined by ",", and an org-type-4 handler
			// with persons is followed by their names. Example: handler A with persons P and Q,
			// then handler B, gives "A(P/Q),B".
			StringBuilder handlerNames = new StringBuilder();
			for (LbpmWorkitem item : list) {
				if (handlerNames.length() > 0) {
					handlerNames.append(",");
				}
				SysOrgElement handler = item.getFdExpecter();
				handlerNames.append(handler.getFdName());
				if (handler.getFdOrgType() == 4) {
					List<?> postPersons = handler.getFdPersons();
					if (postPersons.size() > 0) {
						handlerNames.append("(");
					}
					for (int i = 0; i < postPersons.size(); i++) {
						if (i > 0) {
							handlerNames.append("/");
						}
						SysOrgElement person = (SysOrgElement) postPersons
								.get(i);
						handlerNames.append(person.getFdName());
					}
					if (postPersons.size() > 0) {
						handlerNames.append(")");
					}
				}
			}
			strHandler = handlerNames.toString();
		}
		NodeDefinition nodeDef = event.getNodeDefinition();
		int day = 0;
		int hour = 0;
		int minute = 0;
		// A non-manual node keeps all three values at 0, which leads to an empty result.
		if (nodeDef instanceof ManualNodeDefinition) {
			ManualNodeDefinition manNodeDef = (ManualNodeDefinition) nodeDef;
			day = manNodeDef.getDayOfPass();
			hour = manNodeDef.getHourOfPass();
			minute = manNodeDef.getMinuteOfPass();
		}
		// Seven keys cover every non-zero combination. Each is followed by "%%", the handler text,
		// and then each non-zero value preceded by "##". Example: day 2, hour 0, minute 30 gives
		// the minuteDay key + "%%" + handlers + "##2##30".
		if (day != 0) {
			if (hour != 0) {
				if (minute != 0) {
					return "sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackDraftNode.minuteHourDay.extNoteInfo"
							+ "%%" + strHandler + "##" + day + "##"
							+ hour + "##" + minute;
				}
				return "sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackDraftNode.hourDay.extNoteInfo"
						+ "%%" + strHandler
						+ "##" + day + "##" + hour;
			}
			if (minute != 0) {
				return "sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackDraftNode.minuteDay.extNoteInfo"
						+ "%%" + strHandler + "##" + day + "##"
						+ minute;
			}
			return "sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackDraftNode.day.extNoteInfo"
					+ "%%" + strHandler
					+ "##" + day;
		}
		if (hour != 0) {
			if (minute != 0) {
				return "sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackDraftNode.minuteHour.extNoteInfo"
						+ "%%" + strHandler + "##" + hour + "##"
						+ minute;
			}
			return "sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackDraftNode.hour.extNoteInfo"
					+ "%%" + strHandler
					+ "##" + hour;
		}
		if (minute != 0) {
			return "sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackDraftNode.minute.extNoteInfo"
					+ "%%" + strHandler
					+ "##" + minute;
		}
		// All three values being zero yields an empty extra note.
		return "";

	}

	@Override
	public void scheduleQuartzJob(EventExecutionContext context) {
		// The unchecked cast throws ClassCastException if the node is not a manual node.
		ManualNodeDefinition manualNodeDef = (ManualNodeDefinition) context
				.getNodeDefinition();
		// This is the same formula condition that supports tests, so the branch taken here matches
		// the one supports approved.
		if (manualNodeDef.getRuleTimeType() == 1
				&& !"".equals(manualNodeDef.getPassFormulaDefinition())
				&& manualNodeDef.getDayOfPassRule() != 1
				&& manualNodeDef.getDayOfPassType() == 4) {
			Date limitDate = RuleLimitDateUtil
					.getRuleDate(context, manualNodeDef.getPassFormulaDefinition());
			Calendar cal = Calendar.getInstance();
			cal.setTime(limitDate);
			// 延后一秒触发
			cal.add(13, 1);
			doScheduleQuartzJob(context, cal);
		} else {
			// Otherwise the limit is the node's day/hour/minute pass offset, counted in working
			// hours from now for this process.
			Date calendarDate = context
					.getServiceManager().getLbpmTimeCountService()
					.getEndTimeForWorkingHours(context.getProcessInstance()
							.getFdIdentity(), new Date(),
							manualNodeDef.getDayOfPass(),
							manualNodeDef.getHourOfPass(),
							manualNodeDef.getMinuteOfPass());
			Calendar cal = Calendar.getInstance();
			cal.setTime(calendarDate);
			// Field 13 is Calendar.SECOND, giving the same one-second delay as the formula branch.
			cal.add(13, 1);
			doScheduleQuartzJob(context, cal);
		}
	}

	@Override
	public boolean supports(ObservableElement element,
			EventExecutionContext context) {
		if (context.getEventSource() instanceof NodeInstance) {
			NodeDefinition nodeDefinition = context
					.getNodeDefinition();
			if (nodeDefinition instanceof ManualNodeDefinition) {
				ManualNodeDefinition manualNodeDef = (ManualNodeDefinition) nodeDefinition;
				// For the formula rule, a job is wanted only when the computed date exists and is
				// not already in the past. Because of the else-if, a past formula date returns
				// false without trying the offset rule.
				if (manualNodeDef.getRuleTimeType() == 1
						&& !"".equals(manualNodeDef.getPassFormulaDefinition())
						&& manualNodeDef.getDayOfPassRule() != 1
						&& manualNodeDef.getDayOfPassType() == 4) {
					Date limitDate = RuleLimitDateUtil
							.getRuleDate(context, manualNodeDef.getPassFormulaDefinition());
					if (limitDate != null
							&& limitDate.getTime() >= new Date().getTime()) {
						return true;
					}
				} else if (manualNodeDef.getDayOfPassRule() != 1
						&& manualNodeDef.getDayOfPassType() == 4
						&& (manualNodeDef.getDayOfPass() > 0
								|| manualNodeDef.getHourOfPass() > 0
								|| manualNodeDef.getMinuteOfPass() > 0)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected LbpmQuartzContext createContext(EventExecutionContext context) {
		return new LbpmQuartzContext(ResourceUtil
				.getString("sys-lbpmservice:lbpm.quartz.rollbackDraftNode"),
				null, context);
	}

	/**
	 * Both the node instance and the process must have status "20". Otherwise a warning is logged
	 * and the rollback is skipped.
	 */
	private boolean checkStatus(EventExecutionContext context) {
		LbpmNode node = context.getNodeInstance();
		if (!"20".equals(node.getFdStatus())) {
			if (logger.isWarnEnabled()) {
				logger.warn("流程任务：" + node.getFdId() + "没有激活，不进行自动回退");
			}
			return false;
		} else {
			LbpmProcess process = context.getProcessInstance();
			if (!"20".equals(process.getFdStatus())) {
				if (logger.isWarnEnabled()) {
					logger.warn("流程实例：" + process.getFdId() + "没有激活，不进行自动回退");
				}
				return false;
			} else {
				return true;
			}
		}
	}

}
