/*
 * Declares publishing of cluster messages, either as a prebuilt IMessage or as a type string. The
 * String constants declared here share that parameter's type.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

public interface ISysModelingConfigClusterService {

	/**
	 * The string overload only carries a type name, while the other overload carries a full
	 * message.
	 */
	public void publishMessage(String cluserType) throws Exception;

	public void publishMessage(IMessage message) throws Exception;
	
	
	public static final String CONFIG_OPR_AUTH = "oprAuth";	//修改管理员后，信息的推送
	/**
	 * Values for adding and removing an application.
	 */
	public static final String CLUSTER_ADDAPP = "addApp";
	public static final String CLUSTER_REMOVEAPP = "removeApp";
	public static final String CLUSTER_PORTLET_ADD = "addPortlet";	//新增门户布局时发送消息
	public static final String CLUSTER_PORTLET_UPDATE = "updatePortlet";	//修改门户布局时发送消息
	public static final String CLUSTER_PORTLET_REMOVE = "removePortlet";	//删除门户布局时发送消息
	public static final String CLUSTER_BEHAVIOR_BEHAVIOR_MANUAL_STOP_RUNNING = "behaviorManualStopRunning";		//流程监听者手动结束后，实时变更流确实结束的相关信息
}
