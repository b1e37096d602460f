/*
 * Declares the to-do web service operations. Each takes its own parameter bean, answers with a
 * NotifyTodoAppResult and may throw any Exception.
 */
package com.selnotix.kmss.sys.notify.webservice;

import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebService;

/**
 * 待办的对外服务：发送、删除、置为已办、查询、更新、计数与查询待办所属人。
 */
@WebService
public interface ISysNotifyTodoWebService extends ISysWebservice {

	public NotifyTodoAppResult sendTodo(NotifyTodoSendContext todoContext) throws Exception;

	public NotifyTodoAppResult deleteTodo(NotifyTodoRemoveContext todoContext) throws Exception;

	/**
	 * Takes the same parameter bean as deleteTodo.
	 */
	public NotifyTodoAppResult setTodoDone(NotifyTodoRemoveContext todoContext) throws Exception;

	public NotifyTodoAppResult getTodo(NotifyTodoGetContext todoContext) throws Exception;

	public NotifyTodoAppResult updateTodo(NotifyTodoUpdateContext todoContext) throws Exception;

	public NotifyTodoAppResult getTodoCount(NotifyTodoGetCountContext todoContext)
			throws Exception;

	/**
	 * Takes the same parameter bean as getTodo.
	 */
	public NotifyTodoAppResult getTodoTargets(NotifyTodoGetContext todoContext)
			throws Exception;
}
