/*
 * Severity levels that handleException uses to choose between rethrowing, warning and debug
 * logging.
 */
package com.selnotix.kmss.common.module.util;

/**
 * 扩展点相关的警告处理级别
 *
 */
public enum WarnLevel {
    ERROR, WARN, DEBUG
}
