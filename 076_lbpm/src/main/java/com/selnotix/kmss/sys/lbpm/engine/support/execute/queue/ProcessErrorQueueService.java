/*
 * Records workflow execution failures as error-queue rows, keeping at most one per concurrent
 * branch of a process, and removes them when a process is deleted. handle() fills a tracked row
 * from its exception via setTrackInfo, which uses getCausedBy, then passes it to saveErrorQueue;
 * getBranchExecutionId and findSameErrorQueue reject a second row on a branch that already has
 * one. A saved row marks the process as failed and, when the error-restart setting is on,
 * schedules a retry job for the task. All persistence goes through the injected accessManager,
 * which must be set before any call.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute.queue;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.ExecuteRuntimeException;
import com.selnotix.kmss.sys.lbpm.engine.exception.LocaleException;
import com.selnotix.kmss.sys.lbpm.engine.exception.ReasonException;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmErrorQueue;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessExeption;
import com.selnotix.kmss.sys.lbpm.pvm.event.WorkflowEventException;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.service.TaskRefExecutionIsNullException;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.util.CollectionUtils;

public class ProcessErrorQueueService
        implements IProcessErrorQueueService, InternalErrorQueueTracker,
        ApplicationListener {
    private static final Logger logger = LoggerFactory
            .getLogger(ProcessErrorQueueService.class);
    private AccessManager accessManager;

    @Override
    public List<LbpmErrorQueue> findErrorQueues(LbpmProcess process) {
        List<LbpmErrorQueue> errorQueues = this.accessManager.find(
                "LbpmErrorQueue.findByProcessId", process.getFdId());
        if (errorQueues == null) {
            return new ArrayList<>();
        }
        return errorQueues;
    }

    @Override
    public void delete(LbpmProcess process) {
        // Rows are deleted one by one through accessManager, unlike the single bulk query used in
        // onApplicationEvent.
        List<LbpmErrorQueue> list = findErrorQueues(process);
        delete(list);
    }

    @Override
    public void delete(List<LbpmErrorQueue> queues) {
        // A null or empty list is a no-op.
        if (!CollectionUtils.isEmpty(queues)) {
            for (LbpmErrorQueue errorQueue : queues) {
                this.accessManager.delete(errorQueue);
            }
        }
    }

    @Override
    public boolean haveQueueData(List<String> distributeIds) {
        // A null or empty id list returns false without running the count query.
        if (!CollectionUtils.isEmpty(distributeIds)) {
            Map<String, Object> paramInfo = new HashMap<>();
            paramInfo.put("distributeIds", distributeIds);
            List<?> values = this.accessManager
                    .findValue(
                            "LbpmErrorQueue.findCountByDistributeId", paramInfo);
            if (values != null) {
                // The count query yields one Long; any count above zero means at least one listed
                // distribute id still has an error row.
                if ((Long) values.get(0) > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void handle(ProcessQueueTaskTrack track) {
        LbpmErrorQueue errorQueue = track.getErrorQueue();
        // A false result means the failure came from a task with no execution, and nothing is
        // stored.
        if (setTrackInfo(errorQueue, track)) {
            saveErrorQueue(errorQueue);
        }
    }

    /**
     * 填充异常信息；任务关联的执行为空时返回false，不记录
     */
    private boolean setTrackInfo(LbpmErrorQueue errorQueue, ProcessQueueTaskTrack track) {
        Exception ex = track.getException();
        String type = null;
        String message = null;
        if (ex != null) {
            // A TaskRefExecutionIsNullException anywhere in the cause chain suppresses recording
            // entirely.
            if (getCausedBy(ex, TaskRefExecutionIsNullException.class) != null) {
                return false;
            }
            // The error type is the simple class name of the first stack frame in the
            // pvm.operation package, e.g. "com.selnotix.kmss.sys.lbpm.pvm.operation.Foo" gives
            // "Foo"; it stays null if no frame matches.
            for (StackTraceElement ste : ex.getStackTrace()) {
                String clazzName = ste.getClassName();
                if (clazzName
                        .startsWith("com.selnotix.kmss.sys.lbpm.pvm.operation")) {
                    type = clazzName.substring(clazzName.lastIndexOf(".") + 1);
                    break;
                }
            }

            Throwable exception = null;
            // The message is chosen by priority: a LocaleException in the chain gives its key plus
            // arguments, then a reason, business or event exception gives its own message, then
            // the wrapped cause of an ExecuteRuntimeException, else the top exception's message.
            if ((exception = getCausedBy(ex, LocaleException.class)) != null) {
                LocaleException localeException = (LocaleException) exception;
                message = localeException.getMessageKey();
                if (localeException.getReplaceArguments() != null
                        && localeException.getReplaceArguments().length > 0) {
                    // Arguments follow "%%" and are joined by "##", with null as empty text: key
                    // "k" with arguments a, null, 3 becomes "k%%a####3".
                    message += "%%";
                    int i = 0;
                    for (Object arguments : localeException.getReplaceArguments()) {
                        if (i > 0) {
                            message += "##";
                        }
                        message += arguments != null ? arguments.toString() : "";
                        i++;
                    }
                }
            } else if ((exception = getCausedBy(ex, ReasonException.class,
                    WorkflowBusinessExeption.class,
                    WorkflowEventException.class)) != null) {
                message = exception.getMessage();
            } else if (ex instanceof ExecuteRuntimeException) {
                message = ex.getCause() != null ? ex.getCause().getMessage():ex.getMessage() ;
            } else {
                message = ex.getMessage();
            }
            // Messages longer than 1200 characters are cut to their first 1200, e.g. a
            // 1500-character message keeps characters 0 to 1199.
            if (StringUtils.isNotEmpty(message) && message.length() > 1200) {
                message = message.substring(0, 1200);
            }
        }
        // These fields are set even when the exception is null, leaving type and message null.
        errorQueue.setFdErrorNodeFactId(track.getFdFactId());
        errorQueue.setFdSourceNodeFactId(track.getFdSourceFactId());
        errorQueue.setFdErrorType(type);
        errorQueue.setFdErrorMessage(message);
        return true;
    }

    private Throwable getCausedBy(Throwable ex,
            Class<?>... causeExceptionClasses) {
        Throwable cause = ex;
        while (cause != null) {
            for (Class<?> causeClass : causeExceptionClasses) {
                if (causeClass.isInstance(cause)) {
                    return cause;
                }
            }
            // Stops when a throwable reports itself as its own cause, which would otherwise loop
            // forever.
            if (cause.getCause() == cause) {
                break;
            }
            cause = cause.getCause();
        }
        return null;
    }

    /**
     * 相同分支上的异常只保留一条
     */
    private void saveErrorQueue(LbpmErrorQueue errorQueue) {
        LbpmProcess process = this.accessManager.get(LbpmProcess.class,
                errorQueue.getFdProcessId(), true);
        // A missing process means nothing is saved.
        if (process == null) {
            return;
        }
        List<LbpmErrorQueue> otherErrorQueues = findErrorQueues(process);
        // The first error of a process is always saved without any branch check.
        if (otherErrorQueues.isEmpty()) {
            saveErrorQueue(errorQueue, process);
        } else {
            String eid = getBranchExecutionId(errorQueue, process);
            // When other rows exist but this row's task has no id or no matching execution, the
            // branch id is null and the row is silently dropped.
            if (StringUtil.isNotNull(eid)) {
                if (!findSameErrorQueue(eid, otherErrorQueues, process)) {
                    // 相同分支上异常仅记录一条
                    saveErrorQueue(errorQueue, process);
                } else {
                    logger.warn("流程实例[" + process.getFdId() + "]已经出错，请先修复");
                }
            }
        }

    }

    private String getBranchExecutionId(LbpmErrorQueue queue,
            LbpmProcess process) {
        // The branch is found by matching the queue's task id against the process's executions;
        // without a match the result is null.
        String taskId = queue.getFdTaskId();
        if (StringUtil.isNotNull(taskId)) {
            List<LbpmExecution> executions = process.getFdExecutions();
            for (LbpmExecution execution : executions) {
                if (taskId.equals(execution.getFdTaskId())) {
                    return getBranchExecution(execution).getFdId();
                }
            }
        }
        return null;
    }

    private Execution getBranchExecution(Execution execution) {
        // Climbs parents until it reaches the root or a parent in the "concurrent" state, so every
        // execution nested under one child of a concurrent split resolves to that child, and
        // executions with no concurrent ancestor resolve to the root.
        Execution parent = execution.getFdParent();
        if (parent != null && !"concurrent".equals(parent.getFdState())) {
            return getBranchExecution(parent);
        }
        return execution;
    }

    private boolean findSameErrorQueue(String checkExecutionId,
            List<LbpmErrorQueue> errorQueues, LbpmProcess process) {
        // Resolves each existing row to its branch the same way and reports a duplicate on the
        // first match.
        for (LbpmErrorQueue errorQueue : errorQueues) {
            String oeid = getBranchExecutionId(errorQueue, process);
            if (checkExecutionId.equals(oeid)) {
                return true;
            }
        }
        return false;
    }

    private void saveErrorQueue(LbpmErrorQueue errorQueue,
            LbpmProcess process) {
        this.accessManager.save(errorQueue);
        // 更新流程实例的状态为出错
        if (!"21".equals(process.getFdStatus())) {
            process.setFdStatus("21");
            this.accessManager.update(process);
        }
        // 自动重试功能
        try {
            if ("true".equals(new LbpmSetting().getIsErrorRestart())) {
                ProcessParameters parameter = new ProcessParameters(
                        accessManager, process);
                TaskInstance task = this.accessManager.get(LbpmWorkitem.class,
                        errorQueue.getFdTaskId());
                String key = "lbpmErrorRestartListener";
                // The instance parameter acts as a toggle per task: the first error sets it and
                // schedules a retry, the next error only removes it, and the one after that
                // schedules again.
                if (task != null) {
                    String Value = parameter.getInstanceParamValue(task, key);
                    if (StringUtil.isNull(Value)) {
                        parameter.addInstanceParamValue(task, key, "true");
                        ProcessServiceManager processManager = (ProcessServiceManager) SpringBeanUtil
                                .getBean("lbpmProcessServiceManager");
                        // 先删除动态任务
                        processManager.getLbpmQuartzService().deleteJob(task,
                                key, errorQueue.getFdActivityType());
                        LbpmQuartzContext quartzContext = new LbpmQuartzContext(
                                ResourceUtil.getString(
                                        "sys-lbpmservice:lbpm.quartz.errorRestart"),
                                null,
                                task);
                        quartzContext.setListenerId(key);
                        quartzContext
                                .setTaskType(errorQueue.getFdActivityType());
                        // The retry time comes from the working-hours calculation for the user
                        // stored on the row, starting from now with the arguments 0, 0 and 5.
                        Date date = processManager.getLbpmTimeCountService()
                                .getEndTimeForWorkingHours(
                                        processManager.getOrgParseService()
                                                .findByPrimaryKey(errorQueue
                                                        .getFdUserId()),
                                        new Date(), 0, 0, 5);
                        quartzContext.setCronExpression(date);
                        processManager.getLbpmQuartzService()
                                .scheduleJob(quartzContext);
                    } else {
                        parameter.removeInstanceParam(task, key);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("流程实例[" + process.getFdId() + "]自动重试出错", e);
        }
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        // Only Event_BeforeProcessDelete carrying an LbpmProcess source is handled; every other
        // event is ignored.
        if (event == null) {
            return;
        }
        // 删除流程时，删除流程异常队列表[是否出错]
        if (event instanceof Event_BeforeProcessDelete) {
            Object obj = event.getSource();
            if (!(obj instanceof LbpmProcess)) {
                return;
            }
            LbpmProcess process = (LbpmProcess) obj;
            // Deletes all error rows of the process with one named query rather than loading them
            // first.
            this.accessManager.execute("LbpmErrorQueue.deleteByProcessId",
                    process.getFdId());
        }
    }

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

}
