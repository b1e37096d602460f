/*
 * Holds one system-log record per thread; getLog never returns null and hands back a fresh,
 * unstored record when none is set, and unset clears the slot after use.
 */
package com.selnotix.kmss.sys.log.thread;

import com.selnotix.kmss.sys.log.common.model.BaseSystemLog;

/**
 * 系统日志
 */
public class SystemLogThreadLocal {

    private static final ThreadLocal<BaseSystemLog> log = new ThreadLocal<>();


    /**
     * 获取系统日志
     */
    public static BaseSystemLog getLog() {
        if (log.get() == null) {
            return new BaseSystemLog();
        }
        return log.get();
    }

    /**
     * 设置系统日志
     */
    public static void setLog(BaseSystemLog oper) {
        SystemLogThreadLocal.log.set(oper);
    }

    /**
     * 清除系统日志
     */
    public static void unset() {
        log.remove();
    }


}
