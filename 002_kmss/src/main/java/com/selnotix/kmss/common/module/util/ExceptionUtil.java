/*
 * Handles an exception according to its WarnLevel. ERROR logs it at error level and rethrows it
 * wrapped in an unchecked exception. WARN logs a warning. Any other level, including null, logs at
 * debug level only when debug logging is on.
 */
package com.selnotix.kmss.common.module.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异常处理类
 *
 */
public class ExceptionUtil {
    private static final Logger log = LoggerFactory.getLogger(ExceptionUtil.class);

    public static void handleException(String string, Exception t, WarnLevel level) {
        if (WarnLevel.ERROR.equals(level)) {
            throwRuntimeException(string, t);
        } else if (WarnLevel.WARN.equals(level)) {
            printException(string, t);
        } else {
            if (log.isDebugEnabled())
                log.debug(string, t);
        }
    }

    public static void throwRuntimeException(String string, Exception t) throws RuntimeException {
        log.error(string, t);
        // The message string goes only to the log; the thrown RuntimeException carries just the
        // cause.
        throw new RuntimeException(t);
    }

    public static void printException(String string, Exception t) {
        log.warn(string, t);
    }
}
