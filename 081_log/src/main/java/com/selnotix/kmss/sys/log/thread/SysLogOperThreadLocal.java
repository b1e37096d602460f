/*
 * Keeps per-thread logging state for the current user operation: the operation form, its config, a
 * request-status code, the request action and a conversion context, each in its own ThreadLocal.
 * Callers set these pieces as a request proceeds, mark whether it needs logging or has been saved,
 * and read them back on the same thread. The values stay on a pooled thread after a task ends, so
 * unset must be called once the work is done.
 */
package com.selnotix.kmss.sys.log.thread;

import com.selnotix.kmss.sys.log.forms.SysLogEmptyUserOperForm;
import com.selnotix.kmss.sys.log.forms.SysLogUserOperForm;
import com.selnotix.kmss.sys.log.util.LogConstant;
import com.selnotix.kmss.sys.log.xml.model.LogConvertContext;
import com.selnotix.kmss.sys.log.xml.model.SysLogOperConfig;

public class SysLogOperThreadLocal {

    private static final ThreadLocal<SysLogUserOperForm> userOperForm = new ThreadLocal<>();
    private static final ThreadLocal<SysLogOperConfig> config = new ThreadLocal<>();
    private static final ThreadLocal<Integer> logStatus = new ThreadLocal<>();
    private static final ThreadLocal<String> reqAction = new ThreadLocal<>();
    private static final ThreadLocal<LogConvertContext> convertContext = new ThreadLocal<>();


    /*
     * 不需要设置值
     * 清理，每次用完后释放
     */
    public static void unset() {
        // All five slots are removed together so that no value carries over into the next task run
        // on a reused thread.
        userOperForm.remove();
        config.remove();
        logStatus.remove();
        reqAction.remove();
        convertContext.remove();
    }

    public static SysLogOperConfig getConfig() {
        return SysLogOperThreadLocal.config.get();
    }

    public static void setConfig(SysLogOperConfig user) {
        SysLogOperThreadLocal.config.set(user);
    }

    /*
     * 获取用户操作
     */
    public static SysLogUserOperForm getOper() {
        // With nothing set, a new empty form is returned instead of null; it is not stored, so
        // changes made to it are lost by the next call.
        if (SysLogOperThreadLocal.userOperForm.get() == null) {
            return new SysLogEmptyUserOperForm();
        }
        return userOperForm.get();
    }

    /*
     * 设置用户操作
     */
    public static void setOper(SysLogUserOperForm oper) {
        SysLogOperThreadLocal.userOperForm.set(oper);
    }

    /*
     * 获取是否需要记录日志
     */
    private static Integer getStatus() {
        return SysLogOperThreadLocal.logStatus.get();
    }

    /*
     * 设置是否需要记录日志
     */
    private static void setStatus(Integer status) {
        SysLogOperThreadLocal.logStatus.set(status);
    }

    /*
     * 获取请求路径
     */
    public static String getReqAction() {
        return reqAction.get();
    }

    /*
     * 设置请求路径
     */
    public static void setReqAction(String status) {
        SysLogOperThreadLocal.reqAction.set(status);
    }

    /*
     * 获取转换上下文
     */
    public static LogConvertContext getConvertContext() {
        return convertContext.get();
    }

    /*
     * 设置转换上下文
     */
    public static void setConvertContext(LogConvertContext context) {
        SysLogOperThreadLocal.convertContext.set(context);
    }


    public static void setNoNeedLog() {
        setStatus(LogConstant.LogRequestStatus.NO_NEED_LOG.getVal());
    }

    public static void setNeedLog() {
        setStatus(LogConstant.LogRequestStatus.NEED_LOG.getVal());
    }

    public static void setSaved() {
        setStatus(LogConstant.LogRequestStatus.SAVED.getVal());
    }

    /**
     * Only the NEED_LOG code (1) gives true; an unset status, NO_NEED_LOG (0), LOGGED (2) or SAVED
     * (3) all give false.
     */
    public static boolean isNeedLog() {
        Integer status = getStatus();
        if (status != null && LogConstant.LogRequestStatus.NEED_LOG.getVal().equals(status)) {
            return true;
        }
        return false;
    }

    /**
     * True only after setSaved: status 3 gives true, while 1, 0 or null give false.
     */
    public static boolean isSavedLog() {
        Integer status = getStatus();
        if (status != null && LogConstant.LogRequestStatus.SAVED.getVal().equals(status)) {
            return true;
        }
        return false;
    }


}
