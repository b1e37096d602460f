package com.selnotix.kmss.sys.hibernate.spi;

import org.hibernate.engine.spi.PersistentAttributeInterceptable;

/**
 * 标记使用hibernate字段拦截器功能的实体
 */
public interface InterceptFieldEnabled extends PersistentAttributeInterceptable{
}
