package com.selnotix.kmss.sys.notify.service;

import com.selnotix.kmss.sys.notify.util.SysNotifyDeleteTodoContext;
import com.selnotix.kmss.sys.notify.util.SysNotifyGetTodoContext;
import com.selnotix.kmss.sys.notify.util.SysNotifySendTodoContext;
import com.sunbor.web.tag.Page;

/**
 * 待办服务外部调用接口
 */
public interface ISysNotifyTodoOutService {
	/**
	 * 获取待办
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public Page getTodo(SysNotifyGetTodoContext context)
			throws Exception;

	/**
	 * 发送待办
	 * 
	 * @param context
	 * @throws Exception
	 */
	public void sendTodo(SysNotifySendTodoContext context)
			throws Exception;

	/**
	 * 删除待办
	 * 
	 * @param context
	 * @throws Exception
	 */
	public void deleteTodo(SysNotifyDeleteTodoContext context)
			throws Exception;

	/**
	 * 将待办标记为完成
	 * 
	 * @param context
	 * @throws Exception
	 */
	public void setTodoDone(SysNotifyDeleteTodoContext context)
			throws Exception;

}
