/*
 * To-do provider contract that extends ISysNotifyProvider with operations to remove, clear, move
 * and update to-dos. Most calls are keyed by the related ISysNotifyModel and a form key, fkey, and
 * many also take perId and subPerId strings to narrow the scope. Some calls take a person or a raw
 * persons list instead, and a few act directly on a loaded SysNotifyTodo.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.provider.ISysNotifyProvider;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

public interface ISysNotifyTodoProvider extends ISysNotifyProvider {

	/**
	 * 移除待办
	 * 
	 * @param notifySetting
	 *            待办关联的模块
	 * @param fkey
	 *            待办关联的模块的表单ID
	 * @throws Exception
	 */
	public void remove(ISysNotifyModel notifySetting, String fkey, String perId, String subPerId)
			throws Exception;

	/**
	 * 从待办人员中移除人员
	 * 
	 * @throws Exception
	 */
	public void removePersons(ISysNotifyModel notifySetting, String fkey, String perId, String subPerId, List persons)
			throws Exception;

	/**
	 * 清空待办人员
	 * 
	 * @throws Exception
	 */
	public void clearTodoPersons(ISysNotifyModel notifySetting, String fkey, String perId, String subPerId)
			throws Exception;

	/**
	 * 批量清空待办人员
	 * 
	 * @throws Exception
	 */
	public void clearTodoPersons(ISysNotifyModel notifySetting, List fkeys, String perId, String subPerId)
			throws Exception;

	/**
	 * 移除对应待办
	 * 
	 * @param notifySetting
	 *            待办关联的模块
	 * @param fkey
	 *            待办关联的模块的表单ID
	 * @throws Exception
	 */
	public void removeTodo(ISysNotifyModel notifySetting, String fkey) throws Exception;

	/**
	 * Scoped like remove, by fkey, perId and subPerId.
	 */
	public void moveTodoToDone(ISysNotifyModel notifySetting, String fkey, String perId, String subPerId)
			throws Exception;

	/**
	 * Single-person form of removePersons, without perId and subPerId scoping.
	 */
	public void removePerson(ISysNotifyModel notifySetting, String fkey, SysOrgPerson person) throws Exception;

	/**
	 * The persons list is raw, so its element types are not checked at compile time.
	 */
	public void removePersons(ISysNotifyModel notifySetting, String fkey, List persons) throws Exception;

	/**
	 * Acts on a loaded SysNotifyTodo rather than on a model and form key.
	 */
	public void removeDonePerson(SysNotifyTodo todo, SysOrgPerson person) throws Exception;

	/**
	 * The old type values are passed as strings and the new ones as Integers; the result is a list
	 * of strings.
	 */
	public List<String> updateTodoType(ISysNotifyModel notifySetting, String fkey, String perOld, String subPerOld,
			Integer perNew, Integer subPerNew) throws Exception;

	/**
	 * Takes an already loaded SysNotifyTodo rather than a model and key.
	 */
	public void updateTodo(SysNotifyTodo todo) throws Exception;
	
	
}
