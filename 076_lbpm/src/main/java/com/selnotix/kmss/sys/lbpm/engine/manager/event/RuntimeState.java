package com.selnotix.kmss.sys.lbpm.engine.manager.event;

/**
 * 运行模式
 * 
 * NORMAL 正常模式
 * RERUN 重跑模式
 * DONOTRUN 跳过模式
 * 
 */
public enum RuntimeState {
    /**
     * Declaration order fixes ordinal(): NORMAL 0, RERUN 1, DONOTRUN 2.
     */
    NORMAL, RERUN, DONOTRUN
}
