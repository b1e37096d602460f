/*
 * Sends the flow back to the earlier history task whose id is given to the constructor. execute
 * first closes that history task, sends notifications and collects the commission and
 * addition-sign work items spawned from it. It then publishes the id in temp parameters, creates
 * and executes a replacement work item for the back-to expecter, and copies delegation handler
 * settings onto it. Only after that does it abandon the collected work items, clear the
 * addition-sign audit key unless it is to be kept, and fire the back event. The temp parameter is
 * later consumed by BackAuditNoteWorkitemListener.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ExpecterLogContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessParameter;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllBackOperator extends BackOperator {

    /**
     * Id of the history task being returned to. It is matched against process parameter values and
     * also passed as nodeId when clearing the audit key.
     */
    private String preHistoryTaskId;

    public AllBackOperator(String preHistoryTaskId) {
        this.preHistoryTaskId = preHistoryTaskId;
    }

    @Override
    public ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters) {
        return ExecuteResult.EMPTYRESULT;
    }

    @Override
    public ExecuteResult execute(TaskExecutionContext context, OperationParameters parameters) throws Exception {
        // 更新历史任务
        updateHistoryTaskfinishDate(context, preHistoryTaskId);
        // 发送通知
        sendNotify(context);

        // 当前任务生成的委托任务
        List<LbpmWorkitem> commissionWorkitems = abandonCommissionWorkitems(context);
        // 当前任务生成的加签
        List<LbpmWorkitem> additionSignWorkitems = abandonAdditionSignWorkitems(context);
        // 创建新的任务
        context.getExecuteParameters().putTempParameters(BackInfoListener.PRE_HISTORY_TASKID, preHistoryTaskId);
        SysOrgElement expecter = getBackToExpecter(context, preHistoryTaskId);

        // The replacement work item is created for the expecter resolved from the history task,
        // then executed at once.
        LbpmWorkitem workitem = createOtherWorkitems(context, expecter);
        context.execute(workitem);
        // 判断 委托任务是否还原
        for (LbpmWorkitem commissionWorkitem : commissionWorkitems) {
        	// Delegation settings are read per commission work item and decide what the new work
        	// item inherits.
        	String returnToCommissionedPerson = context.getProcessParameters().getInstanceParamValue(commissionWorkitem, "returnToCommissionedPerson");
        	String preDefineHandler = context.getProcessParameters().getInstanceParamValue(commissionWorkitem, "preDefineHandler");
        	String curDefineHandler = context.getProcessParameters().getInstanceParamValue(commissionWorkitem, "curDefineHandler");
        	// With "true", the handler reverts to preDefineHandler and both parameters on the new
        	// work item become preDefineHandler. With "false", both are copied as they are. Any
        	// other value, including null, copies nothing.
        	if ("true".equals(returnToCommissionedPerson)) {
        		SysOrgElement element = context.getServiceManager().getOrgParseService().findByPrimaryKey(preDefineHandler);
        		// 找到处理人定义
        		Map<String, Object> params = new HashMap<>();
				params.put("processInstanceId", context.getProcessInstance().getFdId());
				params.put("nodeFactId", context.getNodeInstance().getFdFactNodeId());
				params.put("attributeName", "handlerIds");
				// 传递给委托人的处理人
				params.put("sourceId", commissionWorkitem.getFdExpecter().getFdId());
				// Looks up the runtime handler definition on this node whose handler was the
				// commission work item's expecter, then replaces that handler with the original
				// one.
				LbpmRtNodeHandlersDefine define = (LbpmRtNodeHandlersDefine) context.getAccessManager().findFirst("LbpmRtNodeHandlersDefine.findByProcessIdAndNodeIdAndAttributeAndHandler", params);
				if (define != null) {
					// 因为是传递给委托人，所以替换handler即可
					define.setFdHandler(element);
				}
				//设置参数，方便跳转回去
				context.getProcessParameters().setInstanceParamValue(workitem, "curDefineHandler", preDefineHandler);
				context.getProcessParameters().setInstanceParamValue(workitem, "preDefineHandler", preDefineHandler);
			} else if ("false".equals(returnToCommissionedPerson)) {
				context.getProcessParameters().setInstanceParamValue(workitem, "curDefineHandler", curDefineHandler);
				context.getProcessParameters().setInstanceParamValue(workitem, "preDefineHandler", preDefineHandler);
			}
        }

        // 删除当前任务生成的委托
        for (LbpmWorkitem commissionWorkitem : commissionWorkitems) {
            // Abandoned only after the loop above, because that loop still reads their instance
            // parameters.
            context.abandon(commissionWorkitem);
        }

        // 删除当前任务生成的加签
        for (LbpmWorkitem additionSignWorkitem : additionSignWorkitems) {
            context.abandon(additionSignWorkitem);
        }

        // 清掉加签的AuditKey
        Object keepAuditNoteObj = context.getExecuteParameters().getTempParameters().get("Back_keepAuditNote");
        if (keepAuditNoteObj != null) {
            boolean keepAuditNote = Boolean.parseBoolean(keepAuditNoteObj.toString());
            if (!keepAuditNote) {
                clearAdditionSignAuditKey(context, preHistoryTaskId);
            }
        } else {
            clearAdditionSignAuditKey(context, preHistoryTaskId);
        }

        // 触发打回事件
        context.fire(new LbpmHistoryHandlerBackEvent(parameters, preHistoryTaskId, null));
        return getExecuteResult(context, parameters);
    }

	/**
	 * 当前任务生成的委托任务
	 * 
	 * @param context
	 * @return
	 */
    private List<LbpmWorkitem> abandonCommissionWorkitems(TaskExecutionContext context) {
        // Collects process parameters keyed commissionSourceWorkitemId whose value equals
        // preHistoryTaskId. Each parameter's task id is then matched against the process's work
        // items, adding the first match. For example, a parameter with value H1 and task id W7
        // adds work item W7 when preHistoryTaskId is H1.
        List<LbpmWorkitem> commissionWorkitems = new ArrayList<LbpmWorkitem>();
        List<String> keys = new ArrayList<String>();
        keys.add("commissionSourceWorkitemId");
        Map<String, Object> paramInfo = new HashMap<String, Object>();
        paramInfo.put("processId", context.getProcessInstance().getFdId());
        paramInfo.put("fdKeys", keys);
        List<LbpmProcessParameter> params = context.getAccessManager().find(
                "LbpmProcessParameter.findByProcessIdAndFdkeys", paramInfo);
        // 找到对应的委托任务
        for (LbpmProcessParameter param : params) {
            // Parameters pointing at other source tasks are skipped.
            if (preHistoryTaskId.equals(param.getFdValue())) {
                for (LbpmWorkitem workitem : context.getProcessInstance()
                        .getFdWorkitems()) {
                    if (workitem.getFdId().equals(param.getFdTaskId())) {
                        commissionWorkitems.add(workitem);
                        break;
                    }
                }
            }

        }
        return commissionWorkitems;
    }

    /**
     * 当前任务生成的加签
     * 
     * @param context
     * @return
     */
    private List<LbpmWorkitem> abandonAdditionSignWorkitems(
            TaskExecutionContext context) {
        // Same matching as the commission lookup, but on the key additionSignSourceWorkitemId.
        List<LbpmWorkitem> additionSignWorkitems = new ArrayList<LbpmWorkitem>();
        List<String> keys = new ArrayList<String>();
        keys.add("additionSignSourceWorkitemId");
        Map<String, Object> paramInfo = new HashMap<String, Object>();
        paramInfo.put("processId", context.getProcessInstance().getFdId());
        paramInfo.put("fdKeys", keys);
        List<LbpmProcessParameter> params = context.getAccessManager().find(
                "LbpmProcessParameter.findByProcessIdAndFdkeys", paramInfo);
        // 找到对应的加签任务
        for (LbpmProcessParameter param : params) {
            if (preHistoryTaskId.equals(param.getFdValue())) {
                for (LbpmWorkitem workitem : context.getProcessInstance()
                        .getFdWorkitems()) {
                    if (workitem.getFdId().equals(param.getFdTaskId())) {
                        additionSignWorkitems.add(workitem);
                        break;
                    }
                }
            }

        }
        return additionSignWorkitems;
    }

    /**
     * 清掉加签的AuditKey
     * 
     * @param context
     * @param nodeId
     */
    private void clearAdditionSignAuditKey(TaskExecutionContext context,
            String nodeId) {
        // A null or empty id skips the lookup entirely.
        if (StringUtil.isNotNull(nodeId)) {
            Map<String, String> values = new HashMap<String, String>();
            values.put("processId", context.getProcessInstance().getFdId());
            values.put("nodeId", nodeId);
            List<LbpmAuditNote> notes = context.getAccessManager().find(
                    "LbpmAuditNote.findByProcessIdAndNodeId", values);
            if (!notes.isEmpty()) {
                for (LbpmAuditNote note : notes) {
                    // Only the first note by the current user with action key handler_additionSign
                    // is cleared; the loop then stops.
                    if ("handler_additionSign".equals(note
                            .getFdActionKey())
                            && UserUtil.getUser().getFdId()
                                    .equals(note.getFdHandler().getFdId())) {
                        note.setFdActionKey(null);
                        context.getAccessManager().update(note);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 打回后生成的任务
     *
     * @param context
     * @param expecter
     * @return
     */
    private LbpmWorkitem createOtherWorkitems(TaskExecutionContext context,
                                              SysOrgElement expecter) {
        LbpmWorkitem workitem;
        // The replacement work item uses the type returned by getWorkitemType for this context.
        String taskType = getWorkitemType(context);
        workitem = createRepalceWorkitem(context, taskType, expecter);

        return workitem;
    }

    /**
     * 记录处理人日志
     *
     * @param context
     * @param workitem
     */
    private void createOtherExpecterLog(TaskExecutionContext context,
                                        LbpmWorkitem workitem) {
        // Records the work item's expecter in the expecter log with the handler type expecter.
        ExpecterLogContext logContext = new ExpecterLogContext(
                workitem, workitem.getFdExpecter(),
                ExpecterLogContext.HandlerType.expecter);
        context.getServiceManager().getLbpmExpecterLogAccessService()
                .recordExpecter(logContext);
    }

}
