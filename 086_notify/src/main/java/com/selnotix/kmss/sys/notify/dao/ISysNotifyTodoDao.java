package com.selnotix.kmss.sys.notify.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.log.model.SysLogLogin;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

public interface ISysNotifyTodoDao extends IBaseCoreDao {

	/**
	 * fdEffectTime is a plain int, and this signature does not fix its unit.
	 */
	public int clearTodoDone(String fdAppName, int fdEffectTime)
			throws Exception;

	public List getCoreModels(IBaseModel model, String tableName,
			String propertyName, String value) throws Exception;

	/**
	 * Same lookup as the overload above, narrowed by an extra Integer type.
	 */
	public List getCoreModels(IBaseModel model, String tableName,
			String propertyName, String value, Integer type) throws Exception;

	// 清理空待办
	public int clearEmptyTodo() throws Exception;

	public void removeDonePerson(SysNotifyTodo sysNotifyTodo,
			SysOrgElement personInfo) throws Exception;

	public void setPersonsDone(SysNotifyTodo notifyTodo,
			List<SysOrgElement> persons) throws Exception;

	public void setTodoDone(SysNotifyTodo notifyTodo) throws Exception;

	/**
	 * 返回待办的待阅数量
	 * 
	 * @param fdKey
	 *            待办模块的唯一标识
	 * @param fdEditType
	 *            编辑类型
	 * @return
	 */
	Long getTodoCount(String fdKey, Integer fdEditType);

	/**
	 * 返回待办的待阅数量
	 * 
	 * @param fdKey
	 *            待办模块的唯一标识
	 * @param fdEditType
	 *            编辑类型
	 * @param fdAppName
	 *            待办模块名称
	 * @return
	 */
	Long getTodoCount(String fdKey, Integer fdEditType, String fdAppName);

	/**
	 * Takes a person id string rather than a model object and returns a SysLogLogin.
	 */
	SysLogLogin findUserLastLoginInfo(String personId);
	
	void setTodoRead(SysNotifyTodo todo, SysOrgPerson person)
			throws Exception;

	void setTodoStar(SysNotifyTodo todo, SysOrgPerson person, boolean flag)
			throws Exception;
	
	List<String> getReadTodos(List<String> todoIds, String personId) throws Exception;
	
	List<String> getStarTodos(List<String> todoIds, String personId) throws Exception;

	void deleteTodo(SysNotifyTodo todo) throws Exception;
	
	void deletePersons(SysNotifyTodo notifyTodo,
			List<SysOrgElement> persons) throws Exception;
}
