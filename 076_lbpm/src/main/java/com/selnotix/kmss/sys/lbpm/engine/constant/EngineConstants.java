/*
 * Shared engine constants: an integer marker for a new process and three operation status strings
 * for abandoned, prepared and ordinary operations.
 */
package com.selnotix.kmss.sys.lbpm.engine.constant;

public interface EngineConstants {

    public static final int NEW_PROCESS = 0;
    /**
     * 废弃状态
     */
    public static final String OPERATION_STATUS_ABANDON = "abandon";

    /**
     * 预处理状态
     */
    public static final String OPERATION_STATUS_PREPARE = "prepare";

    /**
     * 普通状态
     */
    public static final String OPERATION_STATUS_COMMON = "common";
}
