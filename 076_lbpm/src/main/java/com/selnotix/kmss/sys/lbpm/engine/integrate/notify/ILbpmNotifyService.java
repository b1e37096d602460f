package com.selnotix.kmss.sys.lbpm.engine.integrate.notify;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

/**
 * 流程引擎发送通知
 *
 */
public interface ILbpmNotifyService {
	// 发送消息,包括待办或即时消息
	void send(NotifyContext notifyContext);

	// 设置待办已办
	void setPersonsDone(IBaseModel mainModel, List<SysOrgElement> persons,
			TaskInstance task);

	/**
	 * This overload is scoped to one task instance.
	 */
	void setTodoDone(IBaseModel mainModel, TaskInstance task);

	// 清除掉处理人Persons字段
	void clearTodoPersons(IBaseModel mainModel, TaskInstance task);
	
	void remove(IBaseModel mainModel, TaskInstance task);
	
	/***
	 * 获取待办列表
	 */
	List<?> getTodoList(BaseNotifyContext notifyContext);
	
	/**
	 * This overload is keyed only by the main model and returns a raw list.
	 */
	List getTodoList(IBaseModel mainmodel);
	
	/***
	 * 待办挂起
	 * @return 待办fdKeys
	 */
	List<String> setTodoSuspend(BaseNotifyContext notifyContext);
	
	/***
	 * 设置待办时间
	 * @return 待办fdKeys
	 */
	List<String> setTodoLastTime(BaseNotifyContext notifyContext);
	
	/***
	 * 待办恢复
	 * @return 待办fdKeys
	 */
	List<String> setTodoResume(BaseNotifyContext notifyContext);

	/***
	 * 根据待办fdKey list更新待办状态
	 * @param ids 待办fdKey list
	 * @param status 待办状态
	 * @param fdHandleType 待办处理类型
	 * @param fdHandleNote 动作备注
	 */
	void updateTodoByIds(List<String> ids, Integer status,Integer fdHandleType,String fdHandleNote);
	
	/**
	 * These variants identify the document by model name and id instead of by a task instance.
	 */
	public void setTodoDone(IBaseModel mainModel,String modelName, String modelId);
	
	public void remove(IBaseModel mainModel,String modelName, String modelId);
}
