package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;

/**
 * 渠道发布插件接口
 */
public interface ISysNotifyProvider {

	/**
	 * 通过渠道把消息发送出去
	 * @param ctx
	 * @throws Exception
	 */
	public void send(NotifyContext ctx) throws Exception;

	/**
	 * 删除通知信息。可由具体的渠道决定该操作可能为删除、更新消息内容或无任何操作
	 * 
	 * @param mainModel 待删除数据对应的主文档
	 * @param key 自定义的Key值
	 * @throws Exception
	 */
	public void remove(ISysNotifyModel mainModel, String key) throws Exception;
	
	/**
	 * 加入队列处理消息
	 * @param ctx
	 * @throws Exception
	 */
	public void addQueue(NotifyContext ctx) throws Exception;
	
}
