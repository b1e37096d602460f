/*
 * Keeps one data-import runtime per logged-in user and runs each import on a thread pool. The
 * per-user map is keyed by the current user's fdId, and initProcessRuntime refuses a second import
 * for a user whose runtime reports it is running. start then passes the runtime to
 * ProcessRuntimeThread, together with the operation log taken from the request thread. On the
 * worker, the import service runs, a rollback log may be written, form tables are rebuilt and a
 * completion event is sent, with status codes 1, 2, -2 and -3 recorded on the runtime along the
 * way.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.spring;

import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.model.ModelingOperLog;
import com.selnotix.kmss.sys.modeling.base.thread.ModelingOperLogThreadLocal;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.datainit.model.ProcessRuntime;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingDatainitProcessService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbTableService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class ProcessRuntimeManager {

    private static Logger logger = LoggerFactory.getLogger(ProcessRuntimeManager.class);

    /**
     * Holds at most one runtime per user id. This class never removes entries, so a finished
     * runtime stays in the map and is reused by that user's next initProcessRuntime.
     */
    private final Map<String, ProcessRuntime> processRuntimeMap = new ConcurrentHashMap<String, ProcessRuntime>();

    private IModelingDatainitProcessService modelingDatainitProcessService;

    private ThreadPoolTaskExecutor processRuntimeThreadExecutor;

    public void setModelingDatainitProcessService(IModelingDatainitProcessService modelingDatainitProcessService) {
        this.modelingDatainitProcessService = modelingDatainitProcessService;
    }

    public void setProcessRuntimeThreadExecutor(ThreadPoolTaskExecutor processRuntimeThreadExecutor) {
        this.processRuntimeThreadExecutor = processRuntimeThreadExecutor;
    }

    public Map<String, ProcessRuntime> getProcessRuntimeMap() {
        return processRuntimeMap;
    }

    /**
     * Returns null when the current user has no entry yet.
     */
    public ProcessRuntime getProcessRuntime() {
        String key = getProcessRuntimeKey();
        if (processRuntimeMap.containsKey(key)) {
            return processRuntimeMap.get(key);
        }
        return null;
    }

    /**
     * The key is read from the user bound to the calling thread, so lookups only work where
     * UserUtil has a current user.
     */
    public String getProcessRuntimeKey() {
        return UserUtil.getUser().getFdId();
    }

    /**
     * Synchronized so that the lookup, the running check and the put happen as one step on this
     * manager, and two requests from the same user cannot both get through. A new runtime and a
     * reused idle one both leave with status 1.
     */
    public synchronized ProcessRuntime initProcessRuntime() throws Exception {
        ProcessRuntime processRuntime = getProcessRuntime();
        if (processRuntime == null) {
            processRuntime = new ProcessRuntime();
            processRuntimeMap.put(getProcessRuntimeKey(), processRuntime);
        } else if (processRuntime.isRunning()) {
            // 已有其它进行中的导入任务，请稍后再试
            throw new KmssException(new KmssMessage("global.message", "已有其它进行中的导入任务，请稍后再试！"));
        }
        processRuntime.setStatus(1);
        return processRuntime;
    }

    public void start(ProcessRuntime processRuntime) throws Exception {
        // The creator id is taken here on the calling thread and stored on the runtime, so the
        // pooled task carries it with it.
        processRuntime.setDocCreatorId(UserUtil.getUser().getFdId());
        // A ThreadLocal value is not visible on the pool thread, so the request's operation log is
        // read now and passed into the task.
        processRuntimeThreadExecutor
                .execute(new ProcessRuntimeThread(processRuntime, ModelingOperLogThreadLocal.getLog()));
    }

    private class ProcessRuntimeThread implements Runnable {

        private ProcessRuntime processRuntime;
        private ModelingOperLog initLog;

        public ProcessRuntimeThread(ProcessRuntime processRuntime, ModelingOperLog initLog) {
            this.processRuntime = processRuntime;
            this.initLog = initLog;
        }

        @Override
        public void run() {
            try {
                // If the runtime was stopped before a pool thread picked it up, the task returns
                // at once. The finally block still clears the thread-local, but the ignored-file
                // logging below is skipped.
                if (processRuntime.checkStop()) {
                    return;
                }
                processRuntime.setStatus(2);
                // For example, three import contexts give a process count of 3.
                processRuntime.setProcessCount(processRuntime.getImportContexts().size());

                logger.info("开始导入应用:" + processRuntime.getFileName());

                // The captured log is installed again on the worker thread, so OperLogUtil calls
                // made during the import write to it.
                ModelingOperLogThreadLocal.setLog(initLog);
                ModelingOperLogThreadLocal.setLogStatus(ModelingOperLogThreadLocal.LogStatus.init);
                OperLogUtil.setModule(ModelingApplication.class, ModelingAppModel.class);
                // A method name already set on the caller's log is kept; "import" is only the
                // default.
                if (StringUtil.isNull(OperLogUtil.getMethod())) {
                    OperLogUtil.setMethod("import");
                }

                modelingDatainitProcessService.importDatas(processRuntime);

                int status = processRuntime.getStatus();
                // When importDatas leaves status -2 or -3, a rollback entry is saved. The table
                // rebuild and the completion event below still run.
                if (status == -2 || status == -3) {
                    OperLogUtil.saveInitRollbackLog();
                }

                ISysFormDbTableService tableService = (ISysFormDbTableService) SpringBeanUtil
                        .getBean("sysFormDbTableService");
                tableService.rebuild();
                ModelingDatainitHelper.init();
                processRuntime.sendCompleteEvent();
            } catch (Exception e) {
                // Any exception marks the runtime -2 and skips the rollback log, the rebuild and
                // the completion event.
                processRuntime.setStatus(-2);
                logger.error("初始化数据时发生错误", e);
            } finally {
                // Pool threads are reused, so the log is cleared here; otherwise the next task on
                // this thread would see it.
                ModelingOperLogThreadLocal.unset();
            }

            // Reached after both normal and failed runs, but not after the early stop return.
            if (logger.isInfoEnabled() && processRuntime.getIgnoreFile().length() > 0) {
                logger.info("忽略的导入文件:\n" + processRuntime.getIgnoreFile());
            }
        }
    }
}
