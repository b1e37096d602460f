/*
 * Base for to-do provider extensions that makes updateTodo a no-op, so subclasses implement only
 * the other callbacks.
 */
package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;

public abstract class BaseSysNotifyProviderExtend implements ISysNotifyTodoProviderExtend {
	public void updateTodo(SysNotifyTodo todo) throws Exception{
		//NOTHING!
	}
}
