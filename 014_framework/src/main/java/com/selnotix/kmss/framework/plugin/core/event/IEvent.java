package com.selnotix.kmss.framework.plugin.core.event;

/**
 * 描述：事件
 */
public interface IEvent {

}
