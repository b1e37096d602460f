/*
 * Carries one modeling cluster broadcast: an action type and the name of a Spring bean that the
 * receiving node looks up and runs. It also carries optional context (app, portlet, behavior log
 * id) that the handler can read. Any field not set by the constructor or a setter stays an empty
 * string rather than null.
 */
package com.selnotix.kmss.sys.modeling.base.service.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/** 集群 消息接收 */
public class SysModelingClusterMessage implements IMessage {

	/**
	 * Fixed serial version, so a message serialised on one node keeps matching this class layout
	 * when it is read on another.
	 */
	private static final long serialVersionUID = 6384236883147311131L;
	private String actionType = "";// 接口类型
	/**
	 * SysModelingClusterMessageReceiver resolves this name with SpringBeanUtil.getBean, so the
	 * bean must implement ISysModelingClusterHandlerAfterReceivier or the cast there fails.
	 */
	private String actionBean = "";// spring实例名称
	private String appId = "";// 应用ID
	private String appName = "";
	private String portletId = "";// 门户ID

	private String behaviorLogId = "";// 行为日志Id

	/**
	 * Only the action type and handler bean are required here; set the context fields through
	 * setters before sending.
	 */
	public SysModelingClusterMessage(String actionType, String actionBean) {
		this.actionType = actionType;
		this.actionBean = actionBean;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getActionBean() {
		return actionBean;
	}

	public void setActionBean(String actionBean) {
		this.actionBean = actionBean;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPortletId() {
		return portletId;
	}

	public void setPortletId(String portletId) {
		this.portletId = portletId;
	}

	public String getBehaviorLogId() {
		return behaviorLogId;
	}

	public void setBehaviorLogId(String behaviorLogId) {
		this.behaviorLogId = behaviorLogId;
	}

}
