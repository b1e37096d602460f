package com.selnotix.kmss.third.ekp.java.notify.queue.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

/**
 * 
 *  ekpjava-notify-provider发送出错队列模块-service接口类
 * 
 * <p>
 *  请勿修改
 * 
 */
public interface IThirdEkpNotifyQueueErrorService extends IBaseService{
	
	/**
	 * 保存待办错误消息
	 * 
	 * @param todoContext 待办上下文对象
	 * @param operationType 操作类型
	 * @param fdErrorMsg 错误的消息
	 * @param notifyId 返回的id
	 * @return 错误记录的id
	 * @throws Exception
	 */
	public String add(Object todoContext, int operationType, String fdErrorMsg,
			String notifyId) throws Exception;
	
	
	/**
	 * 重复发送出错的消息
	 * @param context
	 */
	public void updateRunErrorQueue(SysQuartzJobContext context);
	
	
	/**
	 * 清理出错队列的信息
	 * @param context
	 */
	public void clearNotifyQueueError(SysQuartzJobContext context);
}
