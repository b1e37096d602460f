/*
 * Schedules and performs the automatic advance of a manual node whose handler has not acted in
 * time. supports and scheduleQuartzJob use the same test to pick between a rule-formula date and a
 * fixed working-time offset, and the job is set one second after the chosen due time. When it
 * fires, handleEvent checks that the node and the process are both active, then turns off
 * exception retry and takes the default transition. It then records an audit note, either
 * configured text or a generated system note, and notifies the creator and the active handlers.
 * Last, it writes an overtime operation log and links an operator log to it.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.ExtAttribute;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.ProcessQueueTaskTrack;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperationLogService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperatorLogService;
import com.selnotix.kmss.sys.lbpmservice.support.util.DayOfPassAuditNoteUtil;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.lbpmservice.util.RuleLimitDateUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 启动审批流程后，某节点审批人一直未处理，自动跳转到下一节点
 */
public class DayOfPassListener extends AbstractQuartzListener implements
		HandlerQuartzListener {

	private static final Logger logger = LoggerFactory.getLogger(DayOfPassListener.class);

	@Override
	public void scheduleQuartzJob(EventExecutionContext execution) {
		// 获得流程定义人工节点信息
		ManualNodeDefinition def = (ManualNodeDefinition) execution.getNodeDefinition();
		if(logger.isDebugEnabled()){
			logger.debug("DayOfPassListener end start");
		}
		// newdate is filled only in the fixed-offset branch; the rule branch keeps its own date.
		Date newdate = null;
		//判断是否是按照日期的方式
		if ((def.getRuleTimeType() == 1) && (!"".equals(def.getPassFormulaDefinition())) && (def.getDayOfPassRule()!=1)&&def.getDayOfPassType() == 1) {
			// 规则的方式以规则的时间为准
			Date newdate3 = RuleLimitDateUtil.getRuleDate(execution,
					def.getPassFormulaDefinition());
			// The rule date is not null-checked here. supports returns false for a null or past
			// rule date, so this branch relies on that check having passed first. Example: a rule
			// date of 09:00:00 schedules the job at 09:00:01.
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(newdate3);
			calendar.add(Calendar.SECOND, 1);
			this.doScheduleQuartzJob(execution, calendar);
			if(logger.isDebugEnabled()){
				logger.debug("DayOfPassListener gongshi  start");
			}
		}else{
		
			// 获取流程定义中的超期自动跳转日期，小时，分钟.
			 newdate = execution.getServiceManager().getLbpmTimeCountService()
					.getEndTimeForWorkingHours(
							execution.getProcessInstance().getFdIdentity(),
							new Date(),
							def.getDayOfPass(),// 日期
							def.getHourOfPass(),// 小时
							def.getMinuteOfPass());// 分钟
		
		// Same one-second shift as the rule branch, applied to a due time counted in working hours
		// from now using the node's dayOfPass, hourOfPass and minuteOfPass.
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(newdate);
		calendar.add(Calendar.SECOND, 1);
		if(logger.isDebugEnabled()){
			logger.debug("DayOfPassListener jutishijian calendar "+calendar.getTime().getTime());
		}
		this.doScheduleQuartzJob(execution, calendar);
		if(logger.isDebugEnabled()){
			logger.debug("DayOfPassListener jutishijian start ");
		}
		}
		if(logger.isDebugEnabled()){
			logger.debug("DayOfPassListener end end");
		}

	}

	@Override
	protected LbpmQuartzContext createContext(EventExecutionContext execution) {
		// The job context here is built from the whole execution rather than only the process
		// instance.
		return new LbpmQuartzContext(ResourceUtil
				.getString("sys-lbpmservice:lbpm.quartz.dayOfPass"), null,
				execution);
	}

	@Override
	public boolean supports(ObservableElement eventSource,EventExecutionContext execution) {
		// The type check reads the execution's event source; the eventSource argument is not
		// consulted.
		if (execution.getEventSource() instanceof NodeInstance) {
			if(logger.isDebugEnabled()){
				logger.debug("DayOfPassTranListener end supports");
			}
			NodeDefinition nodeDef = execution.getNodeDefinition();
			// 人工处理节点需要设置超期自动跳转时间，且超期后自动跳转执行时间在当前时间之后
			if (nodeDef instanceof ManualNodeDefinition) {
				if(logger.isDebugEnabled()){
					logger.debug("DayOfPassTranListener end ManualNodeDefinition");
				}
				ManualNodeDefinition def = (ManualNodeDefinition) nodeDef;
				// The rule branch is taken when the rule time type is 1, the formula is not "",
				// the pass rule is not 1 and the pass type is 1. It then succeeds only if the
				// formula yields a date that is not already past.
				boolean ret = false;
				//判断是否是日期的方式
				if ((def.getRuleTimeType()==1)&&(!"".equals(def.getPassFormulaDefinition()))&&(def.getDayOfPassRule()!=1)&&(def.getDayOfPassType() == 1)) {
					//规则的方式以规则的时间为准,执行时间在当前时间之后,即返回 true
					Date newdate = RuleLimitDateUtil.getRuleDate(execution,
							def.getPassFormulaDefinition());
					if (newdate != null && (newdate.getTime() >= new Date().getTime())) {
						ret = true;
					}
				}
				else
				{
					if(logger.isDebugEnabled()){
						logger
								.debug("supports result:"
										+ (def.getDayOfPassRule() != 1
												&& def.getDayOfPassType() == 1
												&& (def.getDayOfPass() > 0
														|| def.getHourOfPass() > 0 || def
														.getMinuteOfPass() > 0)));
					}
					// The fixed-offset branch needs the pass rule not to be 1, the pass type to be
					// 1, and at least one positive offset. Example: day 0, hour 2, minute 0 gives
					// true; all zeros give false.
					ret = def.getDayOfPassRule() != 1
							&& def.getDayOfPassType() == 1
							&& (def.getDayOfPass() > 0
									|| def.getHourOfPass() > 0 ||  def.getMinuteOfPass() > 0);
				}
				
				return ret;
			}
		}
		return false;
	}

        public void handleEvent(EventExecutionContext execution, String paramString)
			throws Exception {
            if(!checkStatus(execution)){
                return;
            }
            // 超期自动跳转不重复执行
            ProcessQueueTaskTrack.disabledExceptionRetry();
            // Moves the flow on along the node's default transition; the steps after this only
            // record and report the jump.
            execution.takeDefaultTransition();
            
			// These resource-key templates give the operator and note text stored with every audit
			// note written below.
			String regexOperator = "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.system;sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjump";
			String regexNote = "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjump";
			// 审批意见
			ManualNodeDefinition def = (ManualNodeDefinition)execution.getNodeDefinition();
			
			// 获取限制时间附加属性中的自定义审批意见
			String isLbpmCustomizeContent = "";
			// Takes the first isLbpmCustomizeContent attribute whose value is set and not
			// "undefined". With no such attribute the flag stays "" and the standard note path is
			// used.
			List<ExtAttribute> extAttributes = def.getExtAttributes();
			for (ExtAttribute extAttribute : extAttributes) {
				String name = extAttribute.getName();
				String value = extAttribute.getValue();
				if (StringUtil.isNotNull(value) && !"undefined".equals(value)) {
					if ("isLbpmCustomizeContent".equals(name)) {
						isLbpmCustomizeContent = value;
						break;
					}
				}
			}
			
			// 获取审批意见
			DayOfPassAuditNoteUtil util = new DayOfPassAuditNoteUtil();
			// A flag of "1" reads the custom timeout note; any other flag reads the standard one.
			// In both paths "systemTimeOut" means the note text is left null and the generated
			// text from getExtNote4Lang is attached. Any other value is stored as the note text
			// itself.
			if (StringUtil.isNotNull(isLbpmCustomizeContent) && "1".equals(isLbpmCustomizeContent)) {
				String timeOutAuditNote = util.getCustomizTimeOutAuditNote(def);
				if ("systemTimeOut".equals(timeOutAuditNote)) {
					AuditNoteContext auditNoteContext = new AuditNoteContext(
							execution, 
							"lbpmQuartzOperation",
							regexOperator,
							regexNote,
							null,
							getExtNote4Lang(execution));
					execution.getServiceManager().getLbpmAuditNoteAccessService().add(auditNoteContext);
				} else {
					AuditNoteContext auditNoteContext = new AuditNoteContext(
							execution, 
							"lbpmQuartzOperation",
							regexOperator,
							regexNote,
							timeOutAuditNote);
					execution.getServiceManager().getLbpmAuditNoteAccessService().add(auditNoteContext);
				}
			} else {
				String timeOutAuditNote = util.getTimeOutAuditNote(def);
				if ("systemTimeOut".equals(timeOutAuditNote)) {
					AuditNoteContext auditNoteContext = new AuditNoteContext(
							execution, 
							"lbpmQuartzOperation",
							regexOperator,
							regexNote,
							null,
							getExtNote4Lang(execution));
					execution.getServiceManager().getLbpmAuditNoteAccessService().add(auditNoteContext);
				} else {
					AuditNoteContext auditNoteContext = new AuditNoteContext(
							execution, 
							"lbpmQuartzOperation",
							regexOperator,
							regexNote,
							timeOutAuditNote,
							null);
					execution.getServiceManager().getLbpmAuditNoteAccessService().add(auditNoteContext);
				}
			}
            // 发送通知
            String notifyType = new LbpmBaseInfo().getSystemNotifyType();
            // Targets are the process creator plus the current handlers, and the node instance is
            // the notice's source.
            NotifyContext context = new NotifyContext(
                    execution.getMainModel(), 
                    getNotifyTargets(execution),
                    notifyType,
                    2,
                    execution.getEventSource(),
                    execution.getNotifyLevel());
			context.setNotifyMessageKey(getNotifyMessageKey(execution));
			context.setDocCreator(execution.getServiceManager().getOrgParseService().getAdminPerson());
            execution.getServiceManager().getNotifyService().send(context);
            
            // 添加操作日志信息控制台
            ILbpmProcessOverTimeOperationLogService lbpmProcessOverTimeOperationLogService = (ILbpmProcessOverTimeOperationLogService) SpringBeanUtil
    				.getBean("lbpmProcessOverTimeOperationLogService");
    		// The operation log returned here is passed to the operator log, so it must be created
    		// first.
    		LbpmProcessOverTimeOperationLog lbpmProcessOverTimeOperationLog = lbpmProcessOverTimeOperationLogService.addOperationLog(execution, 1,
    				"lbpmDayOfPassListener");
    		
    		// 添加经办人的操作信息控制台
    		ILbpmProcessOverTimeOperatorLogService lbpmProcessOverTimeOperatorLogService = (ILbpmProcessOverTimeOperatorLogService) SpringBeanUtil
    				.getBean("lbpmProcessOverTimeOperatorLogService");
    		lbpmProcessOverTimeOperatorLogService.addOperatorLog(execution, lbpmProcessOverTimeOperationLog);
	}

	/**
	 * 校验当前流程任务对应状态
	 * 如果流程实例停止或者该任务被处理过则不合法
	 * @param execution
	 * @return
	 */
	private boolean checkStatus(EventExecutionContext execution) {
		// The node is checked before the process, and the reason for skipping is logged only at
		// debug level.
		LbpmNode node = execution.getNodeInstance();
		if (!"20".equals(node.getFdStatus())) {
			if(logger.isDebugEnabled()){
				logger.debug("流程任务：" + node.getFdId() + "没有激活，不进行自动跳过");
			}
			return false;
		}
		LbpmProcess process = execution.getProcessInstance();
		if (!"20".equals(process.getFdStatus())) {
			if(logger.isDebugEnabled()){
				logger.debug("流程实例：" + process.getFdId() + "没有激活，不进行自动跳过");
			}
			return false;
		}
		return true;
	}

	/**
	 * The node's actual name fills the nodeName placeholder; with multi-language support enabled,
	 * the node's language data goes with it.
	 */
	private NotifyMessageKey getNotifyMessageKey(EventExecutionContext execution){
		NotifyMessageKey key = new NotifyMessageKey("sys-lbpmservice:lbpmProcess.system.stop.notify.pass");
		if (LbpmLangUtil.isLangSuportEnabled()) {
			key.addReplaceParameter("nodeName", new NotifyTextHolder(execution.getNodeInstance().getFdFactNodeName(), execution.getNodeInstance().getFdLangs()));
		}else {
			key.addReplaceParameter("nodeName", new NotifyTextHolder(execution.getNodeInstance().getFdFactNodeName()));
		}
		return key;
	}
	
	/**
	 * The creator is always first. Handlers come from active expecter logs for this process and
	 * this actual node. The list is not deduplicated, so a creator who is also a handler appears
	 * twice.
	 */
	private List<SysOrgElement> getNotifyTargets(EventExecutionContext execution){
		List<SysOrgElement> receivers = new ArrayList<SysOrgElement>();
		//通知文档创建者
		receivers.add(execution.getProcessInstance().getFdCreator());
		//通知经办人
		Map<String,Object> params = new HashMap<String,Object>(3);
		params.put("fdProcessId", execution.getProcessInstance().getFdId());
		params.put("fdFactId", execution.getNodeInstance().getFdFactNodeId());
		params.put("fdIsActive", Boolean.TRUE);
		List<LbpmExpecterLog> list = execution.getAccessManager().find("LbpmExpecterLog.findLogByNodeFactIdAndActive", params);
		if(CollectionUtils.isEmpty(list)){
			return receivers;
		}
		for(LbpmExpecterLog log : list){
			receivers.add(log.getFdHandler());
		}
		return receivers;
	}

	/**
	 * Builds the system note from an operator text followed by the node's time limit. With
	 * language support, the operator text is JSON: "type" is "parseOrg", "value" holds expecter
	 * ids joined by ";", and "parseMap" maps each type-4 expecter's id to its persons' ids.
	 * Without language support, it is names joined by ",".
	 */
	protected String getExtNote4Lang(EventExecutionContext context) {
		String operator = "";

		List<LbpmWorkitem> wis = context.getNodeInstance().getFdWorkitems();
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			JSONObject jsonObj = new JSONObject();

			JSONObject jsonOrg = new JSONObject();
			jsonObj.accumulate("type", "parseOrg");

			StringBuilder operatorIds = new StringBuilder();
			for (LbpmWorkitem wi : wis) {
				// The separator is written before each entry after the first, so ids never end
				// with a stray ";".
				if (operatorIds.length() > 0) {
					operatorIds.append(";");
				}

				SysOrgElement operatingOrgElement = wi.getFdExpecter();
				// For org type 4, the persons' ids are joined by ";" and mapped under the
				// element's id only when the element has at least one person.
				if (operatingOrgElement.getFdOrgType() == 4) {
					List postPersonIds = operatingOrgElement.getFdPersons();
					StringBuilder posIds = new StringBuilder(); // 岗位人员ID
					for (int i = 0; i < postPersonIds.size(); i++) {
						if (i > 0) {
							posIds.append(";");
						}
						SysOrgElement ele = (SysOrgElement) postPersonIds
								.get(i);
						posIds.append(ele.getFdId());
					}
					if (posIds.length() > 0) {
						jsonOrg.accumulate(operatingOrgElement.getFdId(),
								posIds.toString());
					}
				}

				operatorIds.append(operatingOrgElement.getFdId());
			}
			jsonObj.accumulate("value", operatorIds.toString());
			jsonObj.accumulate("parseMap", jsonOrg);
			operator = jsonObj.toString();
		} else {
			StringBuilder operatorNames = new StringBuilder();
			for (LbpmWorkitem wi : wis) {
				if (operatorNames.length() > 0) {
					operatorNames.append(",");
				}

				SysOrgElement operatingOrgElement = wi.getFdExpecter();
				operatorNames.append(operatingOrgElement.getFdName());
				// Example: expecters A and type-4 element P with persons B and C give "A,P(B/C)".
				// A type-4 element with no persons adds its name and no brackets.
				if (operatingOrgElement.getFdOrgType() == 4) {
					List postPersonIds = operatingOrgElement.getFdPersons();
					if (postPersonIds.size() > 0) {
						operatorNames.append("(");
					}
					for (int i = 0; i < postPersonIds.size(); i++) {
						if (i > 0) {
							operatorNames.append("/");
						}
						SysOrgElement ele = (SysOrgElement) postPersonIds
								.get(i);
						operatorNames.append(ele.getFdName());
					}
					if (postPersonIds.size() > 0) {
						operatorNames.append(")");
					}
				}
			}
			operator = operatorNames.toString();
        }

		// 获取限制时间信息
		NodeDefinition nodeDef = context.getNodeDefinition();
		// The limits stay 0 for a non-manual node, which leads to the empty return at the end.
		int day = 0;
		int hour = 0;
		int minute = 0;
		if (nodeDef instanceof ManualNodeDefinition) {
			ManualNodeDefinition def = (ManualNodeDefinition) nodeDef;
			day = def.getDayOfPass();// 天
			hour = def.getHourOfPass();// 小时
			minute = def.getMinuteOfPass();// 分钟
		}
		
		// The resource key is chosen by which of day, hour and minute are non-zero, and zero parts
		// are left out of the "##" list. Example: day 1, hour 0, minute 30 gives the minuteDay
		// key, then "%%", the operator text, "##1##30". All three at zero give "".
		if (day != 0) {
			if (hour != 0) {
				if (minute != 0) {
					// 配置了 天、小时、分钟信息
					return "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjump.minuteHourDay.extNoteInfo%%" 
							+ operator + "##" + day + "##"
							+ hour + "##" + minute;
				} else {
					// 配置了 天、小时信息
					return "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjump.hourDay.extNoteInfo%%" 
							+ operator + "##" + day + "##" + hour;
				}
			} else {
				if (minute != 0) {
					// 配置了 天、分钟信息
					return "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjump.minuteDay.extNoteInfo%%" 
							+ operator + "##" + day  + "##" + minute;
				} else {
					// 配置了 天信息
					return "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjump.day.extNoteInfo%%" 
							+ operator + "##" + day;
				}
			}
		} else {
			if (hour != 0) {
				if (minute != 0) {
					// 只配置了 小时、分钟信息
					return "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjump.minuteHour.extNoteInfo%%" 
							+ operator + "##" + hour + "##" + minute;
				} else {
					// 只配置了 小时信息
					return "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjump.hour.extNoteInfo%%" 
							+ operator + "##" + hour;
				}
			} else {
				if (minute != 0) {
					// 只配置了 分钟信息
					return "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjump.minute.extNoteInfo%%" 
							+ operator + "##" + minute;
				} else {
					return "";
				}
			}
		}
	}

}
