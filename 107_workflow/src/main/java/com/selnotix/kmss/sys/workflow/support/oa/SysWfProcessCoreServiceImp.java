/*
 * Bridges workflow calls on main documents to the lbpm engine. Form setup and deletion are passed
 * straight to lbpmProcessCoreService, while the handler queries and the direct pass work on
 * expecter logs, workitems and process history looked up by the document's id. saveDirectPass and
 * isCurrentReviewHandler share getCurrentReviewWorkitem, which matches the logged-in user's active
 * expecter logs to a pending top-level workitem. For a matching workitem, saveDirectPass turns its
 * task type into a pass or sign operation and hands it to processExecuteService. All collaborators
 * arrive through setters and must be set before any method runs.
 */
package com.selnotix.kmss.sys.workflow.support.oa;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.support.pvm.ExecutionLocker;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCoreService;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessCoreService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysWfProcessCoreServiceImp implements ISysWfProcessCoreService {
    private static final Log logger = LogFactory.getLog(SysWfProcessCoreServiceImp.class);
    private ProcessExecuteService processExecuteService;
    private ILbpmProcessCoreService lbpmProcessCoreService;
    private AccessManager accessManager;
    private ProcessServiceManager processServiceManager;
    /**
     * Source of the active expecter logs, one per pending handler and task, read by both handler
     * lookups.
     */
    private ILbpmExpecterLogService lbpmExpecterLogService;

    public void setProcessExecuteService(
            ProcessExecuteService processExecuteService) {
        this.processExecuteService = processExecuteService;
    }

    public void setLbpmProcessCoreService(
            ILbpmProcessCoreService lbpmProcessCoreService) {
        this.lbpmProcessCoreService = lbpmProcessCoreService;
    }

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

    public void setProcessServiceManager(
            ProcessServiceManager processServiceManager) {
        this.processServiceManager = processServiceManager;
    }

    public void setLbpmExpecterLogService(
            ILbpmExpecterLogService lbpmExpecterLogService) {
        this.lbpmExpecterLogService = lbpmExpecterLogService;
    }

    @Override
    public void initFormDefaultSetting(IExtendForm form, String mainKey,
            String settingKey, RequestContext requestContext)
            throws Exception {
        lbpmProcessCoreService.initFormDefaultSetting(form, mainKey, settingKey,
                requestContext);
    }

    @Override
    public void initFormSetting(IExtendForm form, String mainKey,
            IBaseModel settingModel, String settingKey,
            RequestContext requestContext) throws Exception {
        lbpmProcessCoreService.initFormSetting(form, mainKey, settingModel,
                settingKey, requestContext);

    }

    @Override
    public void delete(IBaseModel model) throws Exception {
        // Models that are not workflow main documents are ignored without error.
        if (!(model instanceof ISysWfMainModel)) {
            return;
        }
        // 删除相关的流程实例信息记录
        if (logger.isDebugEnabled()) {
            logger.debug("删除相关的流程实例信息记录");
        }
        lbpmProcessCoreService.delete(model);
    }

    @Override
    public void saveDirectPass(IBaseModel model) throws Exception {
        if (!(model instanceof ISysWfMainModel)) {
            return;
        }
        // A null workitem means the current user has no matching pending top-level task, so the
        // failure message names that user.
        LbpmWorkitem lbpmWorkitem = getCurrentReviewWorkitem(model);
        if (lbpmWorkitem == null) {
            throw new WorkflowRuntimeException(
                    "Not found current handler "
                            + UserUtil.getUser().getFdName() + "'s workitem error!");
        }

        // A locked workitem is skipped with only a debug log, so the call can return having done
        // nothing.
        if (ExecutionLocker.getInstance().isLocked(lbpmWorkitem)) {
            logger.debug("当前工作项[" + lbpmWorkitem.getFdId() + "]已被锁定");
            return;
        }

        // The operation gets an empty JSON object serialized as its parameter string.
        JSONObject params = new JSONObject();
        String operationParam = params.toString();

        OperationParameters operParameters = null;
        // The task type is resolved from the workitem's activity type plus the document class. Its
        // unique mark picks the operation: a review task becomes handler_pass, a sign task becomes
        // handler_sign, and any other task type throws.
        TaskType taskType = TaskTypeManager.getInstance().getType(
                lbpmWorkitem.getFdActivityType(),
                ModelUtil.getModelClassName(model));
        if ("reviewWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())) {
            operParameters = new OperationParameters(model.getFdId(),
                    "handler_pass", lbpmWorkitem.getFdActivityType(),
                    lbpmWorkitem.getFdId(), operationParam);
        } else if ("signWorkitemDesc"
                .equals(taskType.getTaskDesc().getUniqueMark())) {
            operParameters = new OperationParameters(model.getFdId(),
                    "handler_sign", lbpmWorkitem.getFdActivityType(),
                    lbpmWorkitem.getFdId(), operationParam);
        } else {
            throw new UnsupportedOperationException();
        }

        // The execution target is the document itself, named by its class name and id. The third
        // execute argument is passed as null.
        ExecuteParameters exeParameters = new ExecuteParameters(
                ModelUtil.getModelClassName(model), model.getFdId());
        processExecuteService.execute(operParameters, exeParameters, null);
    }

    @Override
    public boolean isCurrentReviewHandler(IBaseModel model) throws Exception {
        if (!(model instanceof ISysWfMainModel)) {
            return false;
        }
        // Uses the same lookup as saveDirectPass, so true here means saveDirectPass will find a
        // workitem unless the flow changes in between or the workitem is locked.
        if (getCurrentReviewWorkitem(model) != null) {
            return true;
        }
        return false;
    }

    /**
     * Works in two passes. First it keeps the active logs whose handler id passes
     * UserUtil.checkUserId for the current user, and returns null early without loading the
     * process if none remain. It then loads the process under the document's own id and returns
     * the first workitem, in getFdWorkitems order, that any kept log points to.
     */
    private LbpmWorkitem getCurrentReviewWorkitem(IBaseModel model) {
        List<LbpmExpecterLog> currentLogs = new ArrayList<LbpmExpecterLog>();
        List<LbpmExpecterLog> expecterLogs = lbpmExpecterLogService
                .findActiveByProcessId(model.getFdId(), true);
        for (LbpmExpecterLog lbpmExpecterLog : expecterLogs) {
            if (UserUtil.checkUserId(lbpmExpecterLog.getFdHandler().getFdId())) {
                currentLogs.add(lbpmExpecterLog);
            }
        }

        if (currentLogs.isEmpty()) {
            return null;
        }

        LbpmProcess lbpmProcess = accessManager
                .get(LbpmProcess.class, model.getFdId());
        for (Object workitem : lbpmProcess.getFdWorkitems()) {
            LbpmWorkitem lbpmWorkitem = (LbpmWorkitem) workitem;
            for (LbpmExpecterLog lbpmExpecterLog : currentLogs) {
                // A match needs the same id as the log's task id, the same activity type as the
                // log's task type, status "20" and no parent workitem.
                if (lbpmWorkitem.getFdId().equals(lbpmExpecterLog.getFdTaskId())
                        && lbpmWorkitem.getFdActivityType()
                                .equals(lbpmExpecterLog.getFdTaskType())
                        && "20".equals(lbpmWorkitem.getFdStatus())
                        && lbpmWorkitem.getFdParent() == null) {
                    return lbpmWorkitem;
                }
            }
        }
        return null;
    }

    @Override
    public String[] getCurrentHandlerId(IBaseModel model) throws Exception {
        if (!(model instanceof ISysWfMainModel)) {
            return new String[0];
        }
        // Adds one id per active log with no de-duplication, so a handler with several pending
        // tasks appears several times; no logs gives an empty array.
        List<LbpmExpecterLog> expecterLogs = lbpmExpecterLogService
                .findActiveByProcessId(model.getFdId(), true);
        List<String> list = new ArrayList<String>();
        for (LbpmExpecterLog lbpmExpecterLog : expecterLogs) {
            list.add(lbpmExpecterLog.getFdHandler().getFdId());
        }
        return list.toArray(new String[0]);
    }

    @Override
    public String[] getHandledHandlerId(IBaseModel model) throws Exception {
        if (!(model instanceof ISysWfMainModel)) {
            return new String[0];
        }
        LbpmProcess lbpmProcess = accessManager
                .get(LbpmProcess.class, model.getFdId());
        // Each history entry is an array, and only its first element is kept as the handler id.
        List<String[]> handlers = processServiceManager
                .getProcessInfoLoader().loadHistoryHandlers(
                        lbpmProcess);
        List<String> list = new ArrayList<String>();
        for (String[] handler : handlers) {
            list.add(handler[0]);
        }
        return list.toArray(new String[0]);
    }

}
