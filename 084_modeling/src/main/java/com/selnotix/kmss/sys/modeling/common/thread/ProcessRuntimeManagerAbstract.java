package com.selnotix.kmss.sys.modeling.common.thread;

/**
 * 线程管理器抽象类
 */
public abstract class ProcessRuntimeManagerAbstract {

}
