package com.selnotix.kmss.sys.lbpm.pvm.event;

/**
 * 标志错误事件接口
 *
 */
public interface FaultEvent {

}
