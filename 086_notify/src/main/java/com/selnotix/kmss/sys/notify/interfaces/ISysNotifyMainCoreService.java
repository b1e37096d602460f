/*
 * Entry-point service contract for notifications. A caller first obtains a NotifyContext, built
 * from a settings model, from a settings form plus the request, or from just a notify type. It
 * then passes that context with an ISysNotifyModel to send, sendSms or sendNotify. The send
 * methods take an option map, while sendNotify takes a NotifyReplace. getTodoProvider exposes the
 * to-do provider.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.ICoreOuterService;

import java.util.HashMap;

/**
 * 通知机制入口接口
 * 
 */
public interface ISysNotifyMainCoreService extends ICoreOuterService {

	/**
	 * Builds the context from a settings model rather than from submitted form input.
	 */
	public NotifyContext getContext(ISysNotifySettingModel notifySetting, String notifyType) throws Exception;

	public NotifyContext getContext(ISysNotifySettingForm notifySettingForm, RequestContext request, String notifyType)
			throws Exception;

	/**
	 * 获取一个NotifyContext
	 */
	public NotifyContext getContext(String notifyType);

	/**
	 * 发送通知
	 * 
	 * @param mainModel
	 * @param notifyContext
	 * @param option
	 *            选项Map,用于发送选项
	 */
	public void send(ISysNotifyModel mainModel, NotifyContext notifyContext, HashMap option)
			throws Exception;

	public void sendSms(ISysNotifyModel mainModel, NotifyContext notifyContext, HashMap option)
			throws Exception;

	/**
	 * 获取待办提供者
	 * 
	 */
	public ISysNotifyTodoProvider getTodoProvider();
	
	/**
	 * 添加最新的发送通知方式
	 * 
	 * @param model  通知对应的模块
	 * @param notifyContext  通知上下文
	 * @param notifyReplace  通知替换内容
	 */
	public void sendNotify(ISysNotifyModel model, NotifyContext notifyContext, NotifyReplace notifyReplace) throws Exception;

}
