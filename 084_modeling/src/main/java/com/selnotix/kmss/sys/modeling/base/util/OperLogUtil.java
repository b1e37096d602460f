/*
 * Records modeling operation logs for the request handled by the current thread. initOperLog
 * stores a template log holding the client IP in ModelingOperLogThreadLocal and sets its status to
 * init. setMethod, setModule and setShowModule then adjust that thread state. The log overloads
 * build a fresh ModelingOperLog from a model or from explicit values, copying IP and creator from
 * the template. saveLog writes each entry in a transaction of its own, and entries written while
 * the status is init are also kept in the thread's import list. saveInitRollbackLog later writes
 * error and rollback entries from that list. Failures are logged and swallowed, so they never
 * reach the business call.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.model.ModelingOperLog;
import com.selnotix.kmss.sys.modeling.base.service.IModelingOperLogService;
import com.selnotix.kmss.sys.modeling.base.thread.ModelingOperLogThreadLocal;
import com.selnotix.kmss.sys.modeling.base.thread.ModelingOperLogThreadLocal.LogStatus;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.TransactionUtils.TransactionAction;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * 操作日志工具类
 */
public class OperLogUtil {

    private static final Logger log = LoggerFactory
            .getLogger(OperLogUtil.class);

    /**
     * Looked up from Spring by bean name on the first call to the getter and reused afterwards;
     * the check is unsynchronized, so concurrent first calls may each do the lookup.
     */
    private static IModelingOperLogService modelingOperLogService;

    public static IModelingOperLogService getModelingOperLogService() {
        if (modelingOperLogService == null) {
            modelingOperLogService = (IModelingOperLogService) SpringBeanUtil
                    .getBean("modelingOperLogService");
        }
        return modelingOperLogService;
    }

    /**
     * Must run before the other methods in a request: without a template log, setMethod and
     * setModule return early and both log paths are blocked by checkLogStatusBlocked.
     */
    public static void initOperLog(HttpServletRequest request) {
        ModelingOperLog operLog = new ModelingOperLog();
        operLog.setFdIp(request.getRemoteAddr());
        ModelingOperLogThreadLocal.setLog(operLog);
        ModelingOperLogThreadLocal.setLogStatus(LogStatus.init);
    }

    public static void setMultiLog(Boolean isMulti) {
        ModelingOperLogThreadLocal.setMultiLog(isMulti);
    }

    /**
     * 设定当前请求对应的方法名
     */
    public static void setMethod(String method) {
        // 未拦截到当前请求，不记录日志
        ModelingOperLog currentLog = ModelingOperLogThreadLocal.getLog();
        if (currentLog == null) {
            return;
        }
        // A method set here overrides the method argument of log(IBaseModel, String, Boolean), but
        // the explicit-field log overload ignores it.
        currentLog.setFdMethod(method);
    }

    public static String getMethod() {
        // 未拦截到当前请求，不记录日志
        ModelingOperLog currentLog = ModelingOperLogThreadLocal.getLog();
        if (currentLog == null) {
            return null;
        }
        return currentLog.getFdMethod();
    }

    /**
     * 日志允许的模块加入集合，用于对模块进行限制（单个操作会涉及多个模块，记录当前实际操作的模块）
     */
    @SuppressWarnings("unchecked")
    @SafeVarargs
    public static void setModule(Class<? extends IBaseModel>... clazz) {
        try {
            // 对list进行重置
            List<String> allowedModule = ModelingOperLogThreadLocal
                    .getAllowedModule();
            // Clearing keeps the same list instance, so the accumulating calls below append to it;
            // passing no classes leaves it empty, which log treats as no restriction.
            if (allowedModule != null) {
                allowedModule.clear();
            }
            for (Class<? extends IBaseModel> cls : clazz) {
                // newInstance needs a no-arg constructor; if one class fails, the loop stops
                // there, the classes already added stay, and the error is only logged.
                setModule(getModuleSimpleName(cls.newInstance()), true);
            }
        } catch (Exception e) {
            log.error("设置限制model的时候发生异常", e);
        }
    }

    /**
     * 设置记录日志的模块
     *
     * @param moduleSimpleName
     */
    public static void setModule(String moduleSimpleName) {
        setModule(moduleSimpleName, false);
    }

    /**
     * 设置记录日志的模块
     *
     * @param moduleSimpleName
     */
    public static void setModule(String moduleSimpleName, boolean accumulate) {
        // 未拦截到当前请求，不记录日志
        ModelingOperLog currentLog = ModelingOperLogThreadLocal.getLog();
        if (currentLog == null) {
            return;
        }
        List<String> allowedModule = null;
        // With accumulate false a new list replaces the stored one, so setModule("a") then
        // setModule("b") leaves ["b"]; with accumulate true the second call yields ["a","b"].
        if (accumulate) {
            allowedModule = ModelingOperLogThreadLocal.getAllowedModule();
        }
        if (allowedModule == null) {
            allowedModule = new ArrayList<>();
        }
        allowedModule.add(moduleSimpleName);
        ModelingOperLogThreadLocal.setAllowedModule(allowedModule);
    }

    /**
     * The show module replaces only the stored module name and the item-name lookup; the
     * allowed-module filter in log still uses the model's own simple name.
     */
    public static void setShowModule(String moduleSimpleName) {
        ModelingOperLogThreadLocal.setShowModule(moduleSimpleName);
    }

    //手动执行记录日志
    public static void log(String fdDataId,
            String fdDataName, String method,
            String moduleSimpleName, String fdAppId,
            String fdAppName, String fdOperItemId,
            String fdOperItemName) {
        try {
            // 未拦截到当前请求，不记录日志
            ModelingOperLog currentLog = ModelingOperLogThreadLocal.getLog();
            // Unlike the model overload, this path applies no module filter and no method override
            // from setMethod.
            if (checkLogStatusBlocked(currentLog)) {
                return;
            }
            if (log.isDebugEnabled()) {
                log.debug("准备保存日志内容method=" + method + " fdDataName="
                        + fdDataName + " fdDataId=" + fdDataId);
            }

            ModelingOperLog operLog = new ModelingOperLog();
            operLog.setFdMethod(method);
            // initOperLog fills only the IP on the template, so the creator is copied as it stands
            // there.
            operLog.setFdIp(currentLog.getFdIp());
            operLog.setFdCreator(currentLog.getFdCreator());
            operLog.setFdDataId(fdDataId);
            operLog.setFdDataName(fdDataName);
            operLog.setFdModule(moduleSimpleName);
            operLog.setFdAppId(fdAppId);
            operLog.setFdAppName(fdAppName);
            operLog.setFdOperItemId(fdOperItemId);
            operLog.setFdOperItemName(fdOperItemName);
            operLog.setFdCreateTime(new Date());
            saveLog(operLog);
        } catch (Exception e) {
            //保存操作日志内容失败不影响业务，异常进行吞掉
            log.error("[业务建模]更新操作日志内容失败", e);
        }
    }

    public static void log(IBaseModel model, String method,
            Boolean isAppOpr) {
        try {
            // Reads getFdName, else getDocSubject, through reflection; an empty result makes the
            // data name fall back to the operation item name below.
            String subject = readModelSubject(model);
            // 未拦截到当前请求，不记录日志
            ModelingOperLog currentLog = ModelingOperLogThreadLocal.getLog();
            if (checkLogStatusBlocked(currentLog)) {
                return;
            }
            String moduleSimpleName = getModuleSimpleName(model);
            // A null or empty list means every module is logged; otherwise, for example, allowed
            // ["modelingAppModel"] with a mobile ModelingAppView ("modelingAppMobileview") returns
            // without logging.
            List<String> allowedModule = ModelingOperLogThreadLocal
                    .getAllowedModule();
            // 如果模块不否和，则不记录
            if (!ArrayUtil.isEmpty(allowedModule)
                    && !allowedModule.contains(moduleSimpleName)) {
                if (log.isDebugEnabled()) {
                    log.debug("模块不符合，不记录日志：expect="
                            + Arrays.toString(allowedModule.toArray())
                            + " current=" + moduleSimpleName);
                }
                return;
            }

            if (log.isDebugEnabled()) {
                log.debug("准备保存日志内容method=" + method + " model=" + model
                        + " id=" + model.getFdId());
            }

            ModelingOperLog operLog = new ModelingOperLog();
            // 优先使用当前请求设定的方法名
            String fdMethod = currentLog.getFdMethod();
            if (StringUtil.isNotNull(fdMethod)) {
                operLog.setFdMethod(fdMethod);
            } else {
                operLog.setFdMethod(method);
            }
            // 操作的模块
            String showModule = ModelingOperLogThreadLocal.getShowModule();
            // For example, setShowModule("modelingApplication") stores that name and looks up the
            // item name with it, whatever the model's class.
            if (StringUtil.isNotNull(showModule)) {
                moduleSimpleName = showModule;
            }
            operLog.setFdModule(moduleSimpleName);
            // 应用/模块操作项
            if (Boolean.TRUE.equals(isAppOpr)) {
                //从appModel/mainModel中获取相关信息
                ModelingAppModel appModel;
                // The app model is the model itself, otherwise the first readable accessor among
                // getFdModel, getModelMain, getFdMainModel and getFdModelingAppModel; only when
                // both fail does it fall back to the application.
                if (model instanceof ModelingAppModel) {
                    appModel = (ModelingAppModel) model;
                } else {
                    appModel = readAppModel(model);
                }
                // With an app model, the app fields come from its application and the operation
                // item is the app model itself.
                if (appModel != null) {
                    operLog.setFdAppId(appModel.getFdApplication()
                            .getFdId());
                    operLog.setFdAppName(appModel.getFdApplication()
                            .getFdAppName());
                    operLog.setFdOperItemId(appModel.getFdId());
                    operLog.setFdOperItemName(appModel.getFdName());
                } else {
                    //从应用中获取相关信息
                    ModelingApplication app = readApplication(model);
                    if (app == null) {
                        log.error("未找到操作项对应的应用");
                        // The exception is caught by the outer catch below, so this entry is
                        // dropped with an error log and the caller is unaffected.
                        throw new NoRecordException();
                    }
                    operLog.setFdAppId(app.getFdId());
                    operLog.setFdAppName(app.getFdAppName());

                    // Without an app model, the item id is the model's own id and the item name is
                    // the module's resource name, as in the non-app branch.
                    operLog.setFdOperItemId(model.getFdId());
                    // 操作项名按 模块尝试获取资源
                    operLog.setFdOperItemName(
							getModuleName(moduleSimpleName));
				}
			} else {
				// For non-app operations the app id and app name stay unset.
				operLog.setFdOperItemId(model.getFdId());
				// 操作项名按 模块尝试获取资源
				operLog.setFdOperItemName(
						getModuleName(moduleSimpleName));
            }
            //操作数据id
            operLog.setFdDataId(model.getFdId());
            // 数据名，优先取名称字段，若为空则直接取操作项名
            operLog.setFdDataName(StringUtil.isNull(subject) ? operLog
                    .getFdOperItemName() : subject);
            // ip
            operLog.setFdIp(currentLog.getFdIp());
            // 操作人
            operLog.setFdCreator(currentLog.getFdCreator());
            // 操作时间
            operLog.setFdCreateTime(new Date());
            // By now fdDataName is the subject, or the item name when the subject is empty; for
            // example, a model without getFdName or getDocSubject gets its module's resource name.
            saveLog(operLog);
        } catch (Exception e) {
            //保存操作日志内容失败不影响业务，异常进行吞掉
            log.error("[业务建模]更新操作日志内容失败", e);
        }
    }

    /**
     * 检查日志状态是否有效
     *
     * @param currentLog
     * @return
     */
    private static boolean checkLogStatusBlocked(
            ModelingOperLog currentLog) {
        // Blocks when there is no template log or no status, or when the status is saved and
        // multi-log is off; multi-log lets several entries be written after the status reaches
        // saved.
        LogStatus logStatus = ModelingOperLogThreadLocal
                .getLogStatus();
        // 未拦截到当前请求，不记录日志
        if (currentLog == null || logStatus == null
                // 日志已经持久化，不再重复保存
                || (LogStatus.saved.equals(logStatus)
                && !ModelingOperLogThreadLocal
                .getIsMultiLog())) {
            if (log.isDebugEnabled()) {
                log.debug("未初始化，或日志已保存 initOperLog=" + currentLog +
                        " logStatus"
                        + logStatus);
            }
            return true;
        }
        return false;
    }

    /**
     * A null model is skipped with only a debug message; otherwise isAppOpr is fixed to true, so
     * the application and operation item are always resolved.
     */
    public static void log(IBaseModel model, String method) {
        if (model == null) {
            if (log.isDebugEnabled()) {
                log.debug("准备保存日志内容method=" + method + " ，"
                        +
                        "model为null");
            }
            return;
        }
        log(model, method, true);
    }

    public static String getModuleSimpleName(IBaseModel model) {
        String fdModule;
        // 门户视图转为独立的2个模块
        if (model instanceof ModelingAppView) {
            // A view is logged under one of two module names depending on its mobile flag.
            if (((ModelingAppView) model).getFdMobile()) {
                fdModule = "modelingAppMobileview";
            } else {
                fdModule = "modelingAppView";
            }
        } else {
            // For example, a class named "ModelingAppModel$Proxy" becomes "ModelingAppModel" below
            // and is returned as "modelingAppModel".
            fdModule = model.getClass().getSimpleName();
            // 部分类名带有$符号,将其去掉,用于获取资源
            if (fdModule.contains("$")) {
                fdModule = fdModule.substring(0, fdModule.indexOf("$"));
            }
        }
        // 模块名首字母小写
        return fdModule.substring(0, 1).toLowerCase()
                + fdModule.substring(1);
    }

    /**
     * 获取模块名称
     */
    public static String getModuleName(String fdModule) {
        // 按 "table." + 模块 获取模块的中文名
        String key = "table." + fdModule;
        // Tries the key, for example "table.modelingAppModel", in sys-modeling-base, then
        // sys-modeling-main, then sys-modeling-auth; if none has it, the last empty result is
        // returned.
        String moduleName = ResourceUtil.getString(key,
				"sys-modeling-base");
        if (StringUtil.isNull(moduleName)) {
            moduleName = ResourceUtil.getString(key, "sys-modeling-main");
            if (StringUtil.isNull(moduleName)) {
                moduleName = ResourceUtil.getString(key,
						"sys-modeling-auth");
                if (StringUtil.isNull(moduleName)) {
                    if (log.isDebugEnabled()) {
                        log.debug("找不到对应的资源名:" + key);
                    }
                }
            }
        }
        return moduleName;
    }

    private static String readModelSubject(IBaseModel model) {
        // The first accessor that exists and runs wins even when it returns null, so getDocSubject
        // is not tried after a null getFdName; a null result becomes an empty string.
        Object result = reflectMethodFirstMatch(model, new String[]{
                "getFdName",
                "getDocSubject"
        });
        return result == null ? "" : (String) result;
    }

    private static ModelingAppModel readAppModel(IBaseModel model) {
        // A result that is not a ModelingAppModel fails the cast; the exception reaches the catch
        // in log, and the entry is dropped.
        Object result = reflectMethodFirstMatch(model, new String[]{
                "getFdModel",
                "getModelMain",
                "getFdMainModel",
                "getFdModelingAppModel"
        });
        return result == null ? null : (ModelingAppModel) result;
    }

    /**
     * 反射方法，返回首次匹配上可执行方法返回的值
     *
     * @param model
     * @param methodNames
     * @return
     */
    private static Object reflectMethodFirstMatch(
            IBaseModel model,
            String[] methodNames) {
        // 依次尝试各方法，失败则继续下一个
        for (String methodName : methodNames) {
            try {
                // getMethod finds only public no-arg methods, including inherited ones; a missing
                // method, an access error or an exception thrown by the call all move on to the
                // next name.
                Method method = model.getClass().getMethod(methodName);
                return method.invoke(model);
            } catch (Exception e) {
                continue;
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("未能读取到类中的方法 model=" + model.getClass()
                            .getName() +
                            " methodNames=" + Arrays.toString(methodNames));
        }
        return null;
    }

    private static ModelingApplication readApplication(
            IBaseModel model) {
        // An application model is its own application; other models are asked through
        // getFdApplication.
        if (model instanceof ModelingApplication) {
            return (ModelingApplication) model;
        }
        Object result = reflectMethodFirstMatch(model,
                new String[]{"getFdApplication"});
        return result == null ? null : (ModelingApplication) result;
    }

    private static void saveLog(ModelingOperLog operLog) {
        LogStatus logStatus = ModelingOperLogThreadLocal.getLogStatus();
        // Applies the same saved and multi-log guard again from the thread's current status before
        // anything is written.
        if (operLog == null || (LogStatus.saved.equals(logStatus)
                && !ModelingOperLogThreadLocal.getIsMultiLog())) {
            return;
        }
        // Opens a separate transaction for this single insert, which is committed or rolled back
        // right here.
        TransactionStatus status = TransactionUtils
                .beginNewTransaction();
        try {
            // In init status the entry is queued for saveInitRollbackLog before the insert, so it
            // stays queued even if the insert fails.
            if (LogStatus.init.equals(logStatus)) {
                // 初始化状态下的日志记入导入日志
                ModelingOperLogThreadLocal.addImportLogs(operLog);
            }
            getModelingOperLogService().add(operLog);
            TransactionUtils.commit(status);
        } catch (Exception e) {
            //保存操作日志内容失败不影响业务，异常进行吞掉
            log.error("[业务建模]操作日志保存异常，执行回滚", e);
            try {
                // A rollback failure is logged too, so no exception leaves saveLog.
                TransactionUtils.rollback(status);
            } catch (Exception ex) {
                log.error("[业务建模]操作日志回滚异常", ex);
            }
        }
    }

    /**
     * 初始化回滚信息日志的保存，在新事务中提交
     */
    public static void saveInitRollbackLog() {
        // Writes one importErr entry copied from the first queued import log, then writes every
        // queued log again as importRollback, all inside one new transaction.
        try {
            TransactionUtils.doInNewTransaction(new TransactionAction() {
                @Override
                public void doAction() {
                    try {
                        // 更新修改回滚日志记录
                        List<ModelingOperLog> importLogs = ModelingOperLogThreadLocal
                                .getImportLogs();
                        // A null or empty import list throws here; the exception is wrapped below
                        // and logged by the outer catch, and nothing is written.
                        importLogs.get(0);
                        // 先拷贝首条记录保存一条导入错误日志
                        ModelingOperLog operLog = new ModelingOperLog();
                        operLog.setFdMethod("importErr");
                        // ip
                        operLog.setFdIp(importLogs.get(0).getFdIp());
                        // 操作人
                        operLog.setFdCreator(importLogs.get(0)
                                .getFdCreator());
                        operLog.setFdDataId(importLogs.get(0)
                                .getFdDataId());
                        operLog.setFdDataName(importLogs.get(0)
                                .getFdDataName());
                        operLog.setFdModule(importLogs.get(0)
                                .getFdModule());
                        operLog.setFdAppId(importLogs.get(0)
                                .getFdAppId());
                        operLog.setFdAppName(importLogs.get(0)
                                .getFdAppName());
                        operLog.setFdOperItemId(importLogs.get(0)
                                .getFdOperItemId());
                        operLog.setFdOperItemName(importLogs.get(0)
                                .getFdOperItemName());
                        // 操作时间
                        operLog.setFdCreateTime(new Date());
                        getModelingOperLogService().add(operLog);

                        for (int i = 0; i < importLogs.size(); i++) {
                            // Each queued log is written again with its id cleared, its method
                            // changed to importRollback and a new create time.
                            importLogs.get(i).setFdId(null);
                            importLogs.get(i).setFdMethod("importRollback");
                            importLogs.get(i).setFdCreateTime(new Date());
                            getModelingOperLogService().add(importLogs.get(i));
                        }
                    } catch (Exception e) {
                        // Any exception is wrapped as unchecked so it can leave doAction and reach
                        // doInNewTransaction.
                        throw new RuntimeException(e);
                    }
                }
            });

        } catch (Exception e) {
            //保存操作日志内容失败不影响业务，异常进行吞掉
            log.error("[业务建模]操作日志保存异常，执行回滚", e);
        }
    }

}
