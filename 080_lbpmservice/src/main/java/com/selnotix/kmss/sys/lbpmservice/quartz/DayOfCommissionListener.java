/*
 * Reassigns an overdue manual-node task to a configured handler when a scheduled timer fires.
 * supports decides whether a timer applies to a node or workitem event. scheduleQuartzJob computes
 * the firing time from either a date formula or a day/hour/minute working-time offset, and
 * handleEvent runs when the timer fires. handleEvent resolves each recipient relative to the
 * workitem's expecter or the process identity and skips recipients who already hold a workitem on
 * the node; commissione then abandons the old workitem, executes a replacement for the new person
 * and tags it "autoCommission" so a later firing leaves it alone. Each reassignment also writes
 * operation logs, an audit note and a notification to the former handler.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.OrgAttributeInfo;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.engine.task.WorkitemUtils;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperationLogService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperatorLogService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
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
 * 功能说明：超时自动转办-事件监听器
 */
public class DayOfCommissionListener extends AbstractQuartzListener implements HandlerQuartzListener {
    private static final Logger logger = LoggerFactory.getLogger(DayOfCommissionListener.class);

    /**
     * Runs when the timer fires. It stops unless both the node and the process are active, then
     * looks up the configured commission handler. processType 0 reassigns only the workitem that
     * raised the event; any other value walks every workitem on the node. Nothing changes when the
     * configured handler cannot be found.
     */
    public void handleEvent(EventExecutionContext execution,
                            String parameter) throws Exception {
    	// A timer can fire after the node or process has moved on, so anything no longer in status
    	// "20" is left untouched.
    	if(!checkStatus(execution))
    		return;
        // supports returns true only for manual nodes, which is what this cast relies on.
        ManualNodeDefinition definition = (ManualNodeDefinition) execution.getNodeDefinition();
        // The looked-up element is only the starting point for parseHandler, not necessarily the
        // person who receives the work.
        SysOrgElement newHandler = execution.getServiceManager().getOrgParseService().findByPrimaryKey(definition.getCommissionHandlerId());
        if (newHandler == null) {
            logger.warn("被转办人为空，不进行自动跳过");
            return;
        }
        /**
         * 单人处理模式下，只转办当前工作项
         */
        if (definition.getProcessType() == 0) {
        	// In single mode the event's own workitem is the one handed on.
        	LbpmWorkitem workItem = execution.getWorkitem();
        	// 沟通任务、转办类型工作项不进行自动处理  
            if("communicateWorkitem".equals(workItem.getFdActivityType()) || "assignWorkitem".equals(workItem.getFdActivityType()))
                return;
            // A workitem created by an earlier automatic reassignment carries this marker (set in
            // commissione), so it is never passed on a second time.
            if(execution.getProcessParameters().getInstanceParamValue(workItem, "autoCommission") != null)
				return;
            // Blank workitem bound to the current process and node; commissione fills in its type,
            // expecter, parent and status.
            LbpmWorkitem commission = WorkitemUtils.newWorkitem(execution.getProcessInstance(), execution.getNodeInstance());
            // Resolves the recipient relative to the current expecter, or relative to the process
            // identity when the commission rule is 1.
            SysOrgElement commissioner = parseHandler(execution ,workItem.getFdExpecter(), newHandler);
            if (commissioner == null) {
            	logger.warn("被转办人为空，不进行自动跳过");
            	return;
            }
            // 被转办人有未处理的工作，取消转办给他
            List<LbpmWorkitem> lbpmWorkitems = execution.getNodeInstance().getFdWorkitems();
            // If the resolved person already has a workitem on this node, the reassignment is
            // dropped instead of giving that person a second one.
            if(lbpmWorkitems != null && lbpmWorkitems.size() > 0){
            	for(LbpmWorkitem lbpmWorkitem:lbpmWorkitems){
            		if(lbpmWorkitem.getFdExpecter() !=null && lbpmWorkitem.getFdExpecter().getFdId().equals(commissioner.getFdId())){
            			return;
            		}
            	}
            }
            //保存操作日志
			saveOperLog(execution);
            // commissioner is non-null here, so the null guard inside commissione does not trigger
            // on this path.
            commissione(execution, commissioner, workItem, commission);
        } else {
            /**
             * 多签工作项需求特殊处理
             */
        	List<LbpmWorkitem> lbpmWorkitems = execution.getNodeInstance().getFdWorkitems();
        	// Multi-handler modes: each eligible workitem may get its own recipient, but one
        	// person receives at most one new workitem.
        	if(lbpmWorkitems != null && lbpmWorkitems.size() > 0){
        		// Filled in the first loop and acted on in the second, so every recipient is
        		// chosen against the node's workitems as they stood before any reassignment.
        		Map<LbpmWorkitem, SysOrgElement> commHandlersMap = new HashMap<LbpmWorkitem, SysOrgElement>();
            	// Tracks whether the current recipient already appears as an expecter on the node.
            	boolean isRepeat = false;
            	for(LbpmWorkitem lbpmWorkitem:lbpmWorkitems){
            		// 沟通任务、转办类型工作项不进行自动处理 
            		if("communicateWorkitem".equals(lbpmWorkitem.getFdActivityType()) || "assignWorkitem".equals(lbpmWorkitem.getFdActivityType())){
            			continue;
            		}
            		// Reset for each workitem so that a match for an earlier recipient does not
            		// carry over.
            		isRepeat = false;
            		// 需要转办人
            		SysOrgElement commHandler = parseHandler(execution ,lbpmWorkitem.getFdExpecter(), newHandler);
            		// A workitem whose recipient cannot be resolved is skipped, and the remaining
            		// workitems are still processed.
            		if (commHandler == null) {
                     	logger.warn("被转办人为空，不进行自动跳过");
                     	continue;
            		}
            		// 被转办人有未处理的工作，取消转办给他 
            		for(LbpmWorkitem currentHandler:lbpmWorkitems){
            			// Only workitems already on the node are checked here. Handlers chosen
            			// earlier in this loop are checked after it.
            			if(currentHandler.getFdExpecter() !=null && currentHandler.getFdExpecter().getFdId().equals(commHandler.getFdId())){
            				// One match is enough; later iterations never clear the flag.
            				isRepeat = true;
            			}
            		}
            		// Example: workitems for A and B both resolve to M, and M holds no workitem
            		// yet. A's entry is added; then checkRepeat finds M for B and skips it, so
            		// only A's work goes to M and B keeps theirs.
            		if(isRepeat || checkRepeat(commHandlersMap, commHandler)) {
                     	continue;
            		}
            		// 将工作项和被转办人放入Map
            		commHandlersMap.put(lbpmWorkitem, commHandler);
            	}
            	// 生成转办任务
        		for(Map.Entry<LbpmWorkitem, SysOrgElement> entry : commHandlersMap.entrySet()){
        			// HashMap iteration order is unspecified, so the order in which workitems are
        			// reassigned, logged and notified is not fixed.
        			LbpmWorkitem workItem = entry.getKey();
        			// Same marker check as in single mode: a workitem created by an earlier
        			// automatic reassignment is skipped.
        			if(execution.getProcessParameters().getInstanceParamValue(workItem, "autoCommission") != null)
        				continue;
        			// Each entry gets its own fresh workitem and its own operation log before
        			// commissione runs.
        			LbpmWorkitem commission = newWorkitem(execution);
        			//保存操作日志
        			saveOperLog(execution);
        			 commissione(execution, entry.getValue(), workItem, commission);
        		}
        	}
        }
    }
	
	/**
	 * 保存操作日志
	 * @param execution
	 * @throws Exception
	 */
	private void saveOperLog(EventExecutionContext execution) throws Exception{
		// Services are fetched by bean name on each call. The operation log is created first
		// because the operator log is attached to the record it returns.
		ILbpmProcessOverTimeOperationLogService processOverTimeOperationLogService = (ILbpmProcessOverTimeOperationLogService) SpringBeanUtil.getBean("lbpmProcessOverTimeOperationLogService");
		LbpmProcessOverTimeOperationLog fdProcessOperatingLog = processOverTimeOperationLogService.addOperationLog(execution, 1, "lbpmDayOfCommissionListener");
		ILbpmProcessOverTimeOperatorLogService processOverTimeOperatorLogService = (ILbpmProcessOverTimeOperatorLogService) SpringBeanUtil.getBean("lbpmProcessOverTimeOperatorLogService");
		processOverTimeOperatorLogService.addOperatorLog(execution, fdProcessOperatingLog);
	}
	
	/**
	 * Same construction as in single mode, bound to the current process and node instances.
	 */
	private LbpmWorkitem newWorkitem(EventExecutionContext execution){
		return WorkitemUtils.newWorkitem(execution.getProcessInstance(), execution.getNodeInstance());
	}
	
    /**
     * Replaces workItem with commission. The new workitem copies the old one's activity type and
     * parent, gets the new expecter and status "20", and is executed after the old one is
     * abandoned. Afterwards it is tagged, an audit note records who handed the work to whom, and
     * the former expecter is notified.
     */
    private void commissione(EventExecutionContext execution, SysOrgElement commissioner, LbpmWorkitem workItem, LbpmWorkitem commission) throws Exception {
        if (commissioner == null) {
            logger.warn("超时自动转办，被转办人解析为空，自动转办任务被终止。"
                    + "主文档id：" + execution.getMainModel().getFdId()
                    + "节点id：" + execution.getNodeInstance().getFdFactNodeId());
            return;
        }
        // Because the activity type is copied, the replacement is subject to the same
        // communicate/assign filter in handleEvent as the original.
        commission.setFdActivityType(workItem.getFdActivityType());
        commission.setFdExpecter(commissioner);
        commission.setFdParent(workItem.getFdParent());
        commission.setFdStatus("20");
        
        ExecutionWraper executionWraper = (ExecutionWraper)execution.getExecution();
        executionWraper.abandon(workItem);
        // When the wrapped task is the node itself, the new workitem runs under the wrapper. For a
        // workitem-level execution it runs under the parent execution, falling back to the wrapper
        // when there is no parent.
        if (executionWraper.getTask() instanceof NodeInstance) {
            executionWraper.execute(commission);
        } else {
            if (executionWraper.getFdParent() != null)
                executionWraper.getFdParent().execute(commission);
            else
                executionWraper.execute(commission);
        }
        // This is the marker handleEvent tests; without it, a later timer on the new workitem
        // would hand it on again.
        execution.getProcessParameters().addInstanceParamValue(commission, "autoCommission", "1");
        // Old and new expecters are recorded before the notification goes out.
        addLbpmAuditNote(execution, workItem.getFdExpecter(), commissioner);
        // 待办转办通知
        List<SysOrgElement> notifyTargets = new ArrayList<>();
        // Only the former handler is in the target list; the new handler is not notified here.
        notifyTargets.add(workItem.getFdExpecter());
        sendNotify(notifyTargets, execution);
    }

    /**
     * Linear scan of the recipients chosen so far. It compares fdId, so two separately resolved
     * elements for the same person still count as a duplicate.
     */
    private boolean checkRepeat(Map<LbpmWorkitem, SysOrgElement> commissioners, SysOrgElement commissioner) {
        for (SysOrgElement value : commissioners.values()) {
            if (value.getFdId().equals(commissioner.getFdId()))
                return true;
        }
        return false;
    }
    /**
     * @param execution
     * @param expecter
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
	private SysOrgElement parseHandler(EventExecutionContext execution, SysOrgElement expecter, SysOrgElement newHandler) throws Exception {
        // Resolves an "org" attribute built from the configured handler's id against the main
        // document and a base person. It returns the first resolved element, or null when the
        // result is null or empty.
        ManualNodeDefinition definition = (ManualNodeDefinition) execution.getNodeDefinition();
        IBaseModel baseModel = execution.getMainModel();
        SysOrgElement baseOrgElement = expecter;
        // With rule 1 every workitem resolves against the same base, the process identity. In
        // multi mode they may then all map to one person, and checkRepeat keeps only the first.
        if (definition.getCommissionRule() == 1)
            baseOrgElement = execution.getProcessInstance().getFdIdentity();
        OrgAttributeInfo orgAttributeInfo = new OrgAttributeInfo("org", newHandler.getFdId(), baseModel, baseOrgElement);
        List<SysOrgElement> handlers = execution.getServiceManager().getOrgAttributeParseService().parseOrgAttributeInfo(orgAttributeInfo);
        if (handlers != null && handlers.size() > 0) {
            // Only the first resolved person is used; any further matches are ignored.
            return handlers.get(0);
        }
        return null;
    }

    /**
     * 发送通知(自动转办)
     *
     * @param execution
     * @throws Exception
     */
    private void sendNotify(List<SysOrgElement> notifyTargets, EventExecutionContext execution) throws Exception {
        // 获取系统配置信息中的系统通知方式
        String notifyType = new LbpmBaseInfo().getSystemNotifyType();
        // Fixed urgency level handed to the notify context for every automatic reassignment
        // notice.
        int urgent = 2;
        NotifyContext notifyContext = new NotifyContext(execution.getMainModel(), notifyTargets, notifyType, urgent, execution.getEventSource(), execution.getNotifyLevel());
        notifyContext.setNotifyMessageKey(getNotifyMessageKey(execution));
        // The admin person is set as the document creator of the notification.
        notifyContext.setDocCreator(execution.getServiceManager().getOrgParseService().getAdminPerson());
        // 发送通知
        execution.getServiceManager().getNotifyService().send(notifyContext);
    }

    /**
     * Returns the same message key whatever execution is passed in.
     */
    private NotifyMessageKey getNotifyMessageKey(EventExecutionContext execution) {
        return new NotifyMessageKey("sys-lbpmservice:lbpmProcess.system.stop.notify.commission");
    }
    /**
     * 记录轨迹信息<br>
     * {0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.system;sys-lbpmservice:lbpmOperations.fdOperType.system.dayOfCommission
     *
     * @param execution
     */
    private void addLbpmAuditNote(EventExecutionContext execution, SysOrgElement oldHandler, SysOrgElement newHandler) {
        // 超时自动转办记录轨迹信息
        String actionInfo = "sys-lbpmservice:lbpmOperations.fdOperType.system.dayOfCommission";
        // Template with placeholders {0} and {1}, followed after %% by two resource keys separated
        // by ;.
        StringBuilder actionName = new StringBuilder();
        actionName.append("{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.system;");
        actionName.append("sys-lbpmservice:lbpmOperations.fdOperType.system.dayOfCommission");
        String strOldHandler = null;
        String strNewHandler = null;
		// With language support on, each name is stored as a JSON descriptor carrying the org id
		// (see handlerName) instead of a fixed name; otherwise the current plain names are stored.
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			strOldHandler = handlerName(oldHandler);
			strNewHandler = handlerName(newHandler);
		} else {
			strOldHandler = oldHandler.getFdName();
			strNewHandler = newHandler.getFdName();
		}
		// 扩展信息
        String extNote = getextNote(strOldHandler,strNewHandler, execution);
        // The extra note from getextNote is stored with the audit entry and is empty when no
        // commission duration is set.
        AuditNoteContext auditNoteContext = new AuditNoteContext(execution, "lbpmQuartzOperation", actionName.toString(), actionInfo, null, extNote);
        execution.getServiceManager().getLbpmAuditNoteAccessService().add(auditNoteContext);
    }
    
    /**
     * Builds the extra note as a resource key, then %%, then ##-separated arguments: old handler,
     * each non-zero duration part in day, hour, minute order, and new handler. The key is chosen
     * by which parts are non-zero, giving seven keys; the eighth case, all zero, yields no note.
     */
    private String getextNote(String strOldHandler, String	strNewHandler,EventExecutionContext execution) {
    	NodeDefinition definition = execution.getNodeDefinition();
    	int day = 0;
    	int hour = 0;
    	int minute = 0;
    	// For a node that is not a manual node, all three parts stay 0 and the result is the empty
    	// string.
    	if (definition instanceof ManualNodeDefinition) {
    		ManualNodeDefinition nodeDefinition =  (ManualNodeDefinition) definition;
    		day= nodeDefinition.getDayOfCommission();
    		hour= nodeDefinition.getHourOfCommission();
    		minute= nodeDefinition.getMinuteOfCommission();
    	}
    	StringBuilder extNote = new StringBuilder();
    	if (day != 0 ) {
    		if (hour != 0 ) {
    			if (minute != 0) {
    				// Example: day 1, hour 2, minute 30 with handlers Old and New selects the
    				// minuteHourDay key and appends Old##1##2##30##New after %%.
    				extNote.append("sys-lbpmservice:lbpmOperations.fdOperType.system.autoCommission.minuteHourDay.extNoteInfo").append("%%")
    				.append(strOldHandler).append("##")
    				.append(day).append("##")
    				.append(hour).append("##")
    				.append(minute).append("##")
    				.append(strNewHandler);
    			}else {
    				extNote.append("sys-lbpmservice:lbpmOperations.fdOperType.system.autoCommission.hourDay.extNoteInfo").append("%%")
    				.append(strOldHandler).append("##")
    				.append(day).append("##")
    				.append(hour).append("##")
    				.append(strNewHandler);
    			}
    		}else {
    			if (minute != 0 ) {
    				// Example: day 2, hour 0, minute 10 selects the minuteDay key and appends
    				// Old##2##10##New; the zero hour is left out entirely.
    				extNote.append("sys-lbpmservice:lbpmOperations.fdOperType.system.autoCommission.minuteDay.extNoteInfo").append("%%")
    				.append(strOldHandler).append("##")
    				.append(day).append("##")
    				.append(minute).append("##")
    				.append(strNewHandler);
    			}else {
    				extNote.append("sys-lbpmservice:lbpmOperations.fdOperType.system.autoCommission.day.extNoteInfo").append("%%")
    				.append(strOldHandler).append("##")
    				.append(day).append("##")
    				.append(strNewHandler);
    			}
    		}
    	}else {
			// Example: day 0, hour 4, minute 0 selects the hour key and yields the key followed by
			// %%Old##4##New.
			if (hour != 0 ) {
				if (minute != 0) {
					extNote.append("sys-lbpmservice:lbpmOperations.fdOperType.system.autoCommission.minuteHour.extNoteInfo").append("%%")
					.append(strOldHandler).append("##")
					.append(hour).append("##")
					.append(minute).append("##")
					.append(strNewHandler);
				}else {
					extNote.append("sys-lbpmservice:lbpmOperations.fdOperType.system.autoCommission.hour.extNoteInfo").append("%%")
					.append(strOldHandler).append("##")
					.append(hour).append("##")
					.append(strNewHandler);
				}
			}else {
				if (minute != 0 ) {
					extNote.append("sys-lbpmservice:lbpmOperations.fdOperType.system.autoCommission.minute.extNoteInfo").append("%%")
					.append(strOldHandler).append("##")
					.append(minute).append("##")
					.append(strNewHandler);
				}else {
					// All parts are zero, so no note is built and an empty string is returned.
					extNote = new StringBuilder();
				}
			}
		}
		return extNote.toString();
	}
    
    /**
	 * 口语化配置处理人名称
	 * @param handler
	 * @return
	 */
	private String  handlerName(SysOrgElement handler) {
		// Produces {"type":"parseOrg","value":<fdId>}; on a fresh object, accumulate simply sets
		// each key once.
		JSONObject json = new JSONObject();
		json.accumulate("type", "parseOrg");
		json.accumulate("value", handler.getFdId());
		return json.toString();
	}

    /**
     * Computes when the timer fires and hands the Calendar to doScheduleQuartzJob. Formula mode
     * requires ruleTimeType 1, a pass formula other than the empty string, dayOfPassRule other
     * than 1 and dayOfPassType 2, the same test that supports uses.
     */
    @Override
    public void scheduleQuartzJob(EventExecutionContext execution) {
        ManualNodeDefinition definition = (ManualNodeDefinition) execution.getNodeDefinition();
        if(definition.getRuleTimeType() == 1 && !"".equals(definition.getPassFormulaDefinition()) && definition.getDayOfPassRule() != 1 && definition.getDayOfPassType() == 2) {
            // 处理公式类型节点
            ExecutionParameters executionParameters = execution.getExecuteParameters();
            // Registers every formula function name of the execution, plus LbpmFunction, as
            // parsers so the script can call them.
            IRuleProvider ruleProvider = execution.getServiceManager().getRuleService().getRuleProvider(executionParameters);
            List<String> funcNames = executionParameters.getFormulaFuncNames();
            for (String funcName : funcNames) {
                ruleProvider.addRuleParser(funcName);
            }
            ruleProvider.addRuleParser(LbpmFunction.class.getName());
            RuleFact fact = new RuleFact(executionParameters.getModel());
            fact.setScript(definition.getPassFormulaDefinition());
            // The script must return a date-time, which is used as an absolute deadline rather
            // than an offset.
            fact.setReturnType("datetime");
            Date limitDate = (Date)ruleProvider.executeRules(fact);
            // When the formula yields null, no job is scheduled.
            if(limitDate != null){
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(limitDate);
                // One second is added past the deadline so the job fires just after it; a deadline
                // of 09:00:00 fires at 09:00:01.
                calendar.add(Calendar.SECOND, 1);
                doScheduleQuartzJob(execution, calendar);
            }
        } else {
            // Working time is counted for the process identity, or for the workitem's expecter
            // when the event came from a workitem.
            SysOrgElement element = execution.getProcessInstance().getFdIdentity();
            if(execution.getEventSource() instanceof WorkitemInstance)
                element = execution.getWorkitem().getFdExpecter();
            // 获取结束时间
            Date date = execution.getServiceManager().getLbpmTimeCountService().
                    getEndTimeForWorkingHours(element,
                            new Date(),
                            definition.getDayOfCommission(),
                            definition.getHourOfCommission(),
                            definition.getMinuteOfCommission());
            // The deadline is now plus the configured days, hours and minutes of working time, and
            // the same one-second offset is applied.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.SECOND, 1);
            doScheduleQuartzJob(execution, calendar);
        }
    }

    /**
     * @see AbstractQuartzListener#supports(ObservableElement, EventExecutionContext)
     */
    @Override
    public boolean supports(ObservableElement element, EventExecutionContext context) {
    	// 超时自动转办
        TaskInstance taskInstance = context.getEventSource();
        // Only manual nodes qualify. In both branches the event must match the mode: a processType
        // other than 0 accepts node events, and processType 0 accepts workitem events that are not
        // communicate workitems.
        if (context.getNodeDefinition() instanceof ManualNodeDefinition) {
            ManualNodeDefinition nodeDefinition = (ManualNodeDefinition) context.getNodeDefinition();
            // Formula mode uses the same test as scheduleQuartzJob. The formula is evaluated here
            // as well, and a deadline that is null or already past means no timer.
            if(nodeDefinition.getRuleTimeType() == 1 && !"".equals(nodeDefinition.getPassFormulaDefinition()) && nodeDefinition.getDayOfPassRule() != 1 && nodeDefinition.getDayOfPassType() == 2){
                // 处理公式类型节点
                ExecutionParameters executionParameters = context.getExecuteParameters();
                IRuleProvider ruleProvider = context.getServiceManager().getRuleService().getRuleProvider(executionParameters);
                List<String> funcNames = executionParameters.getFormulaFuncNames();
                for (String funcName : funcNames) {
                    ruleProvider.addRuleParser(funcName);
                }
                ruleProvider.addRuleParser(LbpmFunction.class.getName());
                RuleFact fact = new RuleFact(executionParameters.getModel());
                fact.setScript(nodeDefinition.getPassFormulaDefinition());
                fact.setReturnType("datetime");
                Date limitDate = (Date)ruleProvider.executeRules(fact);
                // Example: a deadline one hour ahead gives true, while a deadline one minute ago
                // gives false; a deadline equal to the current millisecond still counts.
                if (nodeDefinition.getProcessType() != 0 && taskInstance instanceof NodeInstance) {
                    // 多节点处理模式下
                    return  limitDate != null ? limitDate.getTime() >= new Date().getTime() : false;
                }
                if (nodeDefinition.getProcessType() == 0 && context.getEventSource() instanceof WorkitemInstance) {
                    // 单节点处理模式下
                    // 处理人不为沟通任务
                    return !"communicateWorkitem".equals(context.getEventSource().getFdActivityType())?limitDate != null ? limitDate.getTime() >= new Date().getTime() : false:false;
                }
                // In formula mode, an event source that does not match the processing mode never
                // qualifies.
                return false;
            }else if (!checkPassType(nodeDefinition)) {
                // Reached only when no automatic pass duration is set (checkPassType false). A
                // timer is then wanted when any commission duration part is positive; with a pass
                // duration set, this listener declines.
                if (nodeDefinition.getProcessType() != 0 && taskInstance instanceof NodeInstance) {
                    // 多节点处理模式下
                    return checkCommission(nodeDefinition);
                }
                if (nodeDefinition.getProcessType() == 0 && context.getEventSource() instanceof WorkitemInstance) {
                    // 单节点处理模式下
                    // 处理人不为沟通任务
                    return !"communicateWorkitem".equals(context.getEventSource().getFdActivityType()) ? checkCommission(nodeDefinition) : false;
                }
            }
        }
        // Non-manual nodes and every unmatched mode/source combination end here.
        return false;
    }

    /* (non-Javadoc)
     * @see com.selnotix.kmss.sys.lbpmservice.quartz.AbstractQuartzListener#createContext(com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext)
     */
    @Override
    protected LbpmQuartzContext createContext(EventExecutionContext execution) {
        // The context is named with the localized dayOfcommission resource text.
        return new LbpmQuartzContext(ResourceUtil.getString("sys-lbpmservice:lbpm.quartz.dayOfcommission"), null, execution);
    }

    /**
     * 判断通过类型是否满足条件
     * 1、公式（以公式的返回值直接相对于当前时间），
     * 2、时间（以时间的限制直接相对于当前时间）。
     *
     */
    private boolean checkPassType(ManualNodeDefinition nodeDefinition ) {
        // True when any pass duration part is positive; for example day 0, hour 0, minute 15
        // counts.
        if (nodeDefinition.getDayOfPass() > 0 || nodeDefinition.getHourOfPass() > 0 || nodeDefinition.getMinuteOfPass() > 0 ) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否设置了超时转办时间
     */
    private boolean checkCommission(ManualNodeDefinition nodeDefinition) {
        // Same test over the commission duration: when all three parts are zero or negative, no
        // timer is created.
        if (nodeDefinition.getDayOfCommission() > 0 || nodeDefinition.getHourOfCommission() > 0 || nodeDefinition.getMinuteOfCommission() > 0 ) {
            return true;
        }
        return false;
    }
    /**
     * 方法说明：检查状态
     * 参数：
     * @return
     */
    private boolean checkStatus(EventExecutionContext execution){
    	// The node instance is checked first, then the process. Each must have status "20", and a
    	// failure logs a warning and returns false.
    	LbpmNode node = execution.getNodeInstance();
    	if(!"20".equals(node.getFdStatus())){
    		if(logger.isWarnEnabled()){
    			logger.warn(new StringBuilder("流程任务：").append(node.getFdId()).append("没有激活，不进行自动跳过").toString());
    		}
    		return false;
    	}
    	LbpmProcess process = execution.getProcessInstance();
    	if(!"20".equals(process.getFdStatus())){
    		if(logger.isWarnEnabled()){
    			logger.warn(new StringBuilder("流程实例：").append(process.getFdId()).append("没有激活，不进行自动跳过").toString());
    		}
    		return false;
    	}
    	return true;
    }
}
