package com.selnotix.kmss.sys.notify.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.log.model.SysLogLogin;
import com.selnotix.kmss.sys.notify.model.SysNotifySystemTodo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

public interface ISysNotifySystemTodoDao extends IBaseCoreDao {
	
	public int clearTodoDone(String fdAppName, int fdEffectTime)
			throws Exception;
	
	public List getCoreModels(IBaseModel model, String tableName, String propertyName, String value)
			throws Exception;
	
	/**
	 * Same lookup as the overload above, with an extra Integer type argument.
	 */
	public List getCoreModels(IBaseModel model, String tableName, String propertyName, String value, Integer type)
			throws Exception;
	
	// 清理空待办
	public int clearEmptyTodo() throws Exception;
	
	public void removeDonePerson(SysNotifySystemTodo sysNotifySystemTodo, SysOrgElement personInfo)
			throws Exception;
	
	public void setPersonsDone(SysNotifySystemTodo notifyTodo, List<SysOrgElement> persons)
			throws Exception;
	
	public void setTodoDone(SysNotifySystemTodo notifyTodo) throws Exception;
	
	Long getTodoCount(String fdKey, Integer fdEditType);
	
	/**
	 * The third argument here is named id, while the matching method in ISysNotifyTodoDao names it
	 * fdAppName.
	 */
	Long getTodoCount(String fdKey, Integer fdEditType, String id);
	
	SysLogLogin findUserLastLoginInfo(String personId);
	
	void setTodoRead(SysNotifySystemTodo todo, SysOrgPerson person) throws Exception;

	void setTodoStar(SysNotifySystemTodo todo, SysOrgPerson person, boolean flag) throws Exception;
	
	List<String> getReadTodos(List<String> todoIds, String personId) throws Exception;
	
	List<String> getStarTodos(List<String> todoIds, String personId) throws Exception;
	
	void deleteTodo(SysNotifySystemTodo todo) throws Exception;
	
	void deletePersons(SysNotifySystemTodo notifyTodo, List<SysOrgElement> persons)
			throws Exception;
}
