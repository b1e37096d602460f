/*
 * Generic builder supplying everything an operator needs: context, module source, scene, typed
 * targets, subject, content, notify type and context type.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import java.util.List;

public interface ISysNotifySendBuilder<T> {

	// 获取通知上下文内容
	public NotifyContext getNotifyContext();

	// 获取模块来源信息(流程待办、流程状态流等)
	public String getModuleSource();

	// 获取显示应用场景(默认为待办的场景)
	public String getScene();

	// 获取接收者
	public List<T> getTargets();

	// 获取Subject
	public String getSubject();

	// 获取Content
	public String getContent();

	// 获取notifyType
	public String getNotifyType();

	// 通知上下文类型(待办、状态)
	public String getNotifyContextType();

}
