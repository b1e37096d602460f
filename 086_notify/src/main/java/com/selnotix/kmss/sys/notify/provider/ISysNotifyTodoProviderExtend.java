/*
 * Callbacks a provider extension implements to follow the life of a SysNotifyTodo: adding it with
 * its notify context, removing it, marking given persons or the whole item done, clearing or
 * dropping done persons, and updating it. BaseSysNotifyProviderExtend supplies a no-op updateTodo.
 */
package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

public interface ISysNotifyTodoProviderExtend {
	public void remove(SysNotifyTodo todo) throws Exception;
	/**
	 * personIds is an untyped List of person ids.
	 */
	public void setPersonsDone(SysNotifyTodo todo, List personIds) throws Exception;
	public void clearTodoPersons(SysNotifyTodo todo) throws Exception;
	public void setTodoDone(SysNotifyTodo todo) throws Exception;
	public void add(SysNotifyTodo todo, NotifyContext ctx) throws Exception;
	public void removeDonePerson(SysNotifyTodo todo, SysOrgPerson donePerson) throws Exception;
	public void updateTodo(SysNotifyTodo todo) throws Exception;
}
