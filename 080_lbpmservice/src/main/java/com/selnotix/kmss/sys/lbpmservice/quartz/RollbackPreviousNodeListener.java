/*
 * Runs when a scheduled overtime job fires on a manual node, and sends the process back to the
 * node that a rejection would target. handleEvent first checks that the node and the process both
 * have status "20". It then picks a target from RefuseRule and moves the process there only if
 * that node appears in the process history and has logged handlers. Before the move it writes an
 * audit note and notifies the current workitems' expecters. supports decides whether a job applies
 * to a node and scheduleQuartzJob computes its fire time; both read the same duration or formula
 * settings.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 超时自动回退到上一节点的任务监听器
 * 
 */
public class RollbackPreviousNodeListener extends AbstractQuartzListener implements HandlerQuartzListener{

	private static final Logger logger = LoggerFactory.getLogger(RollbackPreviousNodeListener.class);
	
	/**
	 * Called when the scheduled job fires, with the node's execution context. Once checkStatus
	 * passes, the overtime operation and operator logs are written whether or not a rollback
	 * happens.
	 */
	public void handleEvent(EventExecutionContext execution, String data)
			throws Exception {
		
		//检查状态
		if(!checkStatus(execution)){
			// Returning here skips the overtime logs at the end of the method as well.
			return;
		}
		
		//驳回规则
		RefuseRule rule = new RefuseRule(execution.getNodeDefinition().getId(),
				execution.getProcessDefinition(),
				execution.getProcessInstance(),
				execution.getMainModel(),
				execution.getServiceManager());
     
		List<String> ids = rule.calculateCommonRefuseToNodeIdList();
		if(!ArrayUtil.isEmpty(ids)){
			
			// The rule's list can hold several nodes, and only its last entry is used as the
			// target. Both history checks below must pass for that node, or nothing moves.
			String rollbackPreviousNodeId = ids.get(ids.size() - 1);
			
			//检查历史节点
			//是否流转过
			//上节点处理人是否为空。上节点处理人不为空，说明有人处理过
			//如果有一个条件不符合，则不会自动回退
			if(this.findHistoryNode(execution,rollbackPreviousNodeId) &&
					this.findExpecterLog(execution,rollbackPreviousNodeId)){
				
				//审核日志
				this.addLbpmAuditNote(execution);
				//发通知
				this.sendNotify(execution);
				
				//设置主文档期望状态
				execution.getExecuteParameters().setExpectMainModelStatus("11");
				
				// The audit note and the notification both read the current node's workitems, so
				// they run before the process is moved to the target node.
				execution.takeNodeId(rollbackPreviousNodeId);
			}else{
				if(logger.isWarnEnabled()){
					logger.warn("上一节点处理人为空，不进行自动回退");
				}
			}
		}else{
			if(logger.isWarnEnabled()){
				logger.warn("无可回退的节点，不进行自动回退");
			}
		}
	
		// 完成后，添加一条超时任务日志
		ILbpmProcessOverTimeOperationLogService processOverTimeOperationLogService =
				(ILbpmProcessOverTimeOperationLogService)SpringBeanUtil.getBean("lbpmProcessOverTimeOperationLogService");
		// The operation log returned here is passed on, so the operator log is tied to that
		// record.
		LbpmProcessOverTimeOperationLog fdProcessOperatingLog = processOverTimeOperationLogService.addOperationLog(execution,1,"lbpmRollbackPreviousNodeListener");
		// 添加超时操作人日志
		ILbpmProcessOverTimeOperatorLogService  processOverTimeOperatorLogService =
				(ILbpmProcessOverTimeOperatorLogService)SpringBeanUtil.getBean("lbpmProcessOverTimeOperatorLogService");
		processOverTimeOperatorLogService.addOperatorLog(execution,fdProcessOperatingLog);
	}
	
	
	/**
	 * True when the persistence query counts at least one history node of this process with the
	 * given fact node id, meaning the process has already passed through that node.
	 */
	private boolean findHistoryNode(EventExecutionContext execution,String nodeFactId){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("processId", execution.getProcessInstance().getFdId());
		params.put("factNodeId", nodeFactId);
		if(execution.getAccessManager().findCount(
				"LbpmHistoryNode.findCountByProcessIdAndFactNodeId", params)>0){
			return true;
		}
		return false;
	}
	
	
	/**
	 * The query returns a single handler count; its first value is read as a Long, and the method
	 * is true only when it is above zero. A null result gives false.
	 */
	private boolean findExpecterLog(EventExecutionContext execution,String nodeFactId){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("processId", execution.getProcessInstance().getFdId());
		params.put("factId", nodeFactId);
		List<?> result  = execution.getAccessManager().findValue("LbpmHistoryExpecterLog.findHandlerCountByProcessIdAndFactId", params);
		if(result !=null){
			if((Long)result.get(0)>0){
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * 发通知消息
	 * @param execution
	 * @throws Exception
	 */
	private void sendNotify(EventExecutionContext execution) throws Exception {
		
		List<SysOrgElement> notifyTargets = new ArrayList<SysOrgElement>();
		List<LbpmWorkitem> items = execution.getNodeInstance().getFdWorkitems();
		// One target per workitem of the current node, taken from its expecter; a person who holds
		// several workitems appears more than once.
		for (LbpmWorkitem workitem : items) {
			notifyTargets.add(workitem.getFdExpecter());
		}
		String notifyType = new LbpmBaseInfo().getSystemNotifyType();
		NotifyContext notifyContext = new NotifyContext(execution.getMainModel(),
				notifyTargets, notifyType, 2,
				execution.getEventSource(),execution.getNotifyLevel());
		notifyContext.setNotifyMessageKey(getNotifyMessageKey(execution));
		// The notification names the admin person as document creator, since no user triggers the
		// job.
		notifyContext.setDocCreator(execution.getServiceManager().getOrgParseService().getAdminPerson());
		execution.getServiceManager().getNotifyService().send(notifyContext);
	}
	
	/**
	 * 取得通知消息内容
	 * @param execution
	 * @return
	 */
	private NotifyMessageKey getNotifyMessageKey(EventExecutionContext execution) {
		// The message key is fixed and does not depend on the execution.
		NotifyMessageKey notifyMessageKey = new NotifyMessageKey(
				"sys-lbpmservice:lbpmProcess.system.stop.notify.rollbackPreviousNode");
		
		return notifyMessageKey; 
	}
	
	
	/**
	 * 添加审批日志
	 * @param execution
	 */
	private void addLbpmAuditNote(EventExecutionContext execution) {
		
		String actionInfo = "sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackPreviousNode";
		StringBuilder actionName = new StringBuilder();
		// The action name is a format "{0}-{1}%%" followed by two resource keys separated by ";",
		// one for the system identity and one for the operation.
		actionName.append("{0}-{1}%%");
		actionName.append("sys-lbpmservice:lbpmProcess.processor.identity.system;");
		actionName.append("sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackPreviousNode");
		// The extended note carries the handlers and the overtime duration for the log text.
		String extNote = this.getExtNote4Lang(execution);
		AuditNoteContext auditNoteContext = new AuditNoteContext(execution,
				"lbpmQuartzOperation",
				actionName.toString(),
				actionInfo,
				null,
				extNote);
		execution.getServiceManager().getLbpmAuditNoteAccessService().add(auditNoteContext);
	}
	/**
	 * 日志扩展信息
	 */
	private String getExtNote4Lang(EventExecutionContext execution) {
		
		String strHandler = "";
		List<LbpmWorkitem> items = execution.getNodeInstance().getFdWorkitems();
		// With language support the handlers are stored as ids to be resolved later. For example,
		// for person P1 and an org-type-4 element T whose persons are P2 and P3, the result is
		// {"type":"parseOrg","value":"P1;T","parseMap":{"T":"P2;P3"}}.
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			JSONObject json = new JSONObject();
			JSONObject parse = new JSONObject();
			json.accumulate("type", "parseOrg");
			StringBuilder handlerIds = new StringBuilder();
			for (LbpmWorkitem item : items) {
				if (handlerIds.length() > 0) {
					handlerIds.append(";");
				}
				SysOrgElement handler = item.getFdExpecter();
				if (handler.getFdOrgType() == 4) {
					List<?> postPersons = handler.getFdPersons();
					StringBuilder parseIds = new StringBuilder();
					for (int index = 0; index < postPersons.size(); index++) {
						if (index > 0)
							parseIds.append(";");
						SysOrgElement person = (SysOrgElement) postPersons
								.get(index);
						parseIds.append(person.getFdId());
					}
					// An element of type 4 with no persons adds no parseMap entry, though its own
					// id is still listed.
					if (parseIds.length() > 0) {
						parse.accumulate(handler.getFdId(),
								parseIds.toString());
					}
				}
				handlerIds.append(handler.getFdId());
			}
			json.accumulate("value", handlerIds.toString());
			json.accumulate("parseMap", parse);
			strHandler = json.toString();
		} else {
			// Without language support, display names are joined with ",", and an org-type-4
			// element is followed by its persons' names in parentheses, joined with "/". Example:
			// "Anna,Sales(Bob/Carl)".
			StringBuilder handlerNames = new StringBuilder();
			for (LbpmWorkitem item : items) {
				if (handlerNames.length() > 0)
					handlerNames.append(",");
				SysOrgElement handler = item.getFdExpecter();
				handlerNames.append(handler.getFdName());
				if (handler.getFdOrgType() == 4) {
					List<?> postPersons = handler.getFdPersons();
					if (postPersons.size() > 0) {
						handlerNames.append("(");
					}
					for (int index = 0; index < postPersons.size(); index++) {
						if (index > 0)
							handlerNames.append("/");
						SysOrgElement person = (SysOrgElement) postPersons
								.get(index);
						handlerNames.append(person.getFdName());
					}
					if (postPersons.size() > 0) {
						handlerNames.append(")");

					}
				}
			}
			strHandler = handlerNames.toString();
		}
		
		// The duration stays zero unless the node is a ManualNodeDefinition, and an all-zero
		// duration ends in an empty note.
		int day = 0;
		int hour = 0;
		int minute = 0;
		NodeDefinition definition = execution.getNodeDefinition();
		if (definition instanceof ManualNodeDefinition) {
			 ManualNodeDefinition nodeDefinition = (ManualNodeDefinition)definition;
			 day = nodeDefinition.getDayOfPass();
			 hour = nodeDefinition.getHourOfPass();
			 minute = nodeDefinition.getMinuteOfPass();
		}
			
		// The resource key is chosen by which of day, hour and minute are non-zero. Only those
		// values are appended, each after "##" and following "%%" and the handlers. Example:
		// day=1, hour=0, minute=30 gives the minuteDay key plus "%%" + handlers + "##1##30".
		if(day!=0){
			if(hour!=0){
				if(minute!=0){
					return new StringBuilder("sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackPreviousNode.minuteHourDay.extNoteInfo")
							.append("%%")
							.append(strHandler)
							.append("##")
							.append(day)
							.append("##")
							.append(hour)
							.append("##")
							.append(minute)
							.toString();
				}else{
					return new StringBuilder("sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackPreviousNode.hourDay.extNoteInfo")
							.append("%%")
							.append(strHandler)
							.append("##")
							.append(day)
							.append("##")
							.append(hour)
							.toString();
				}
			}else{
				if(minute!=0){
					return new StringBuilder("sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackPreviousNode.minuteDay.extNoteInfo")
							.append("%%")
							.append(strHandler)
							.append("##")
							.append(day)
							.append("##")
							.append(minute)
							.toString();
				}else{
					return new StringBuilder("sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackPreviousNode.day.extNoteInfo")
					.append("%%")
					.append(strHandler)
					.append("##")
					.append(day)
					.toString();
				}						
			}
		}else{
			if(hour!=0){
				if(minute!=0){
					return new StringBuilder("sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackPreviousNode.minuteHour.extNoteInfo")
							.append("%%")
							.append(strHandler)
							.append("##")
							.append(hour)
							.append("##")
							.append(minute)
							.toString();
				}else{
					return new StringBuilder("sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackPreviousNode.hour.extNoteInfo")
							.append("%%")
							.append(strHandler)
							.append("##")
							.append(hour)
							.toString();
				}
			}else{
				if(minute!=0){
					return new StringBuilder("sys-lbpmservice:lbpmOperations.fdOperType.system.rollbackPreviousNode.minute.extNoteInfo")
							.append("%%")
							.append(strHandler)
							.append("##")
							.append(minute)
							.toString();
				}else{
					// With no duration there is no key to format, so an empty note is returned.
					return "";
				}
			}
		}	
	}
	
	@Override
	public void scheduleQuartzJob(EventExecutionContext execution) {
		
		// The cast assumes a manual node, the only kind for which supports returns true.
		ManualNodeDefinition definition = (ManualNodeDefinition) execution
				.getNodeDefinition();
		// 是否公式类型
		if (definition.getRuleTimeType() == 1
				&& !"".equals(definition.getPassFormulaDefinition())) {
			// A null formula passes the earlier check against "" and ends here, so no job is
			// scheduled.
			if (definition.getPassFormulaDefinition() == null
					|| "".equals(definition.getPassFormulaDefinition())) {
				return;
			} else {
				//公式如果为不限制，则不调度
				if(definition.getDayOfPassRule()==1){
					// The skip conditions match those in supports, so a job is scheduled only when
					// supports would also accept the node.
					return;
				}
				//非工作时间，则不调度
				if(definition.getDayOfPassType()!=3){
					return;
				}
				
				Date limitDate = RuleLimitDateUtil.getRuleDate(execution,
						definition.getPassFormulaDefinition());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(limitDate);
				// The job is set to fire one second after the limit computed from the formula.
				calendar.add(Calendar.SECOND, 1);
				doScheduleQuartzJob(execution, calendar);
			}
		} else {
			
			// Counts the day, hour and minute settings forward from now using working hours for
			// the process's identity. The job again fires one second after that end time.
			Date date = execution.getServiceManager().getLbpmTimeCountService()
					.getEndTimeForWorkingHours(
							execution.getProcessInstance().getFdIdentity(),
							new Date(), definition.getDayOfPass(), definition
									.getHourOfPass(), definition.getMinuteOfPass());

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.SECOND, 1);
			doScheduleQuartzJob(execution, calendar);
		}
	}

	
	@Override
	public boolean supports(ObservableElement element,
			EventExecutionContext context) {
		boolean result = false;
		// Only node-instance events qualify; any other event source gets false.
		if (!(context.getEventSource() instanceof NodeInstance)) {
			return result;
		}
		
		NodeDefinition definition = context.getNodeDefinition();
		// 只支持人工节点
		if (definition instanceof ManualNodeDefinition) {
			ManualNodeDefinition nodeDefinition = (ManualNodeDefinition) definition;
			// 公式设置
			if (nodeDefinition.getRuleTimeType() == 1
					&& !"".equals(nodeDefinition.getPassFormulaDefinition())) {
				//公式如果为不限制，则不调度
				if(nodeDefinition.getDayOfPassRule()==1){
					return result;
				}
				//非工作时间，则不调度
				if(nodeDefinition.getDayOfPassType()!=3){
					return result;
				}
				// In the formula case the job applies only when the formula gives a limit that is
				// not already past.
				Date limitDate = RuleLimitDateUtil.getRuleDate(context,
						nodeDefinition.getPassFormulaDefinition());
				// 时间在当前时间之后时才启用该模块
				if (limitDate != null
						&& limitDate.getTime() >= (new Date()).getTime()) {
					result = true;
				}

			} else { // 非公式设置
				//不限制
				if(nodeDefinition.getDayOfPassRule()==1){
					return result;
				}
				//非工作时间
				if(nodeDefinition.getDayOfPassType()!=3){
					return result;
				}
				// The returns above already ensure rule != 1 and type == 3, so the result depends
				// on at least one of day, hour or minute being positive.
				if (nodeDefinition.getDayOfPassRule() != 1  && nodeDefinition.getDayOfPassType() == 3 && 
						(nodeDefinition.getDayOfPass() > 0
						|| nodeDefinition.getHourOfPass() > 0
						|| nodeDefinition.getMinuteOfPass() > 0)) {
					result = true;
				}
			}

		}
		return result;
	}


	@Override
	protected LbpmQuartzContext createContext(EventExecutionContext execution) {
		// The job context is labelled with a localized name from the resource bundle.
		return new LbpmQuartzContext(
				ResourceUtil
						.getString("sys-lbpmservice:lbpm.quartz.rollbackPreviousNode"),
				null,
				execution);
	}
	
	
	/**
	 * Both the node and its process must have status "20". Otherwise a warning with the id is
	 * logged and the rollback is skipped.
	 */
	private boolean checkStatus(EventExecutionContext execution){
		
		// 任务状态
		LbpmNode node = execution.getNodeInstance();
		if (!"20".equals(node.getFdStatus())) {
			if(logger.isWarnEnabled()){
				logger.warn(new StringBuilder("流程任务：")
						.append(node.getFdId())
						.append("没有激活，不进行自动回退")
						.toString());
			}
			return false;
		}

		// 流程实例
		LbpmProcess process = execution.getProcessInstance();
		if (!"20".equals(process.getFdStatus())) {
			if(logger.isWarnEnabled()){
				logger.warn(new StringBuilder("流程实例：")
						.append(process.getFdId())
						.append("没有激活，不进行自动回退")
						.toString());
			}
			return false;
		}
		
		return true;
	}

}
