/*
 * Cluster message naming the bean and method that a receiver calls reflectively to process
 * property cache data.
 */
package com.selnotix.kmss.sys.property.service.spring.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

public interface ISysPropertyCacheMessage extends IMessage {

	/**
	 * 缓存数据处理接口
	 * 
	 * @return
	 */
	public String getBeanName();

	/**
	 * 缓存处理方法
	 * 
	 * @return
	 */
	public String getMethodName();

}
