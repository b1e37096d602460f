package com.selnotix.kmss.third.im.kk.provider;

import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;

import java.util.ArrayList;
import java.util.List;

public class KkNotifyTodoDto {
	
	SysNotifyTodo todo;
	/**
	 * Starts as an empty list, so getPersons returns null only if the setter was given null.
	 */
	List persons = new ArrayList();
	
	public SysNotifyTodo getTodo() {
		return todo;
	}
	public void setTodo(SysNotifyTodo todo) {
		this.todo = todo;
	}
	
	public List getPersons() {
		return persons;
	}
	public void setPersons(List persons) {
		this.persons = persons;
	}
	
	
}
