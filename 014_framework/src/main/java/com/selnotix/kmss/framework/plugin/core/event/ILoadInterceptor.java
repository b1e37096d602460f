package com.selnotix.kmss.framework.plugin.core.event;

/**
 * 描述：装载过递器
 */
public interface ILoadInterceptor {

}
