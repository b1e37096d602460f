/*
 * Spring application event marking that the cluster has finished starting, with the local
 * SysClusterServer as its source.
 */
package com.selnotix.kmss.sys.cluster.interfaces;

import com.selnotix.kmss.sys.cluster.model.SysClusterServer;

import org.springframework.context.ApplicationEvent;

/**
 * 集群启动完成后触发
 */
public class Event_ClusterReady extends ApplicationEvent {
	
	private static final long serialVersionUID = -7950937097615139840L;
	
	/**
	 * 创建一个 Spring 事件
	 * 
	 * @param source 当前本地服务器
	 */
	public Event_ClusterReady(SysClusterServer source) {
		super(source);
	}
}
