/*
 * Callbacks a provider extension implements to follow the life of a SysNotifySystemTodo: adding it
 * with its notify context, removing it, marking listed persons or the whole item done, clearing
 * its persons, dropping one done person, and updating it. It has the same shape as the
 * SysNotifyTodo extension interface, for the system to-do type.
 */
package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.model.SysNotifySystemTodo;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

public interface ISysNotifySystemTodoProviderExtend {

	public void remove(SysNotifySystemTodo todo) throws Exception;

	public void setPersonsDone(SysNotifySystemTodo todo, List personIds)
			throws Exception;

	public void clearTodoPersons(SysNotifySystemTodo todo) throws Exception;

	public void setTodoDone(SysNotifySystemTodo todo) throws Exception;

	public void add(SysNotifySystemTodo todo, NotifyContext ctx)
			throws Exception;

	public void removeDonePerson(SysNotifySystemTodo todo,
			SysOrgPerson donePerson) throws Exception;

	public void updateTodo(SysNotifySystemTodo todo) throws Exception;

}
