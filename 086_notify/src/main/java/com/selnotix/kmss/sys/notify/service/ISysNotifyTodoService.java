package com.selnotix.kmss.sys.notify.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.log.model.SysLogLogin;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.provider.ISysNotifyTodoProviderExtend;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * Matches ISysNotifySystemTodoService method for method but works on SysNotifyTodo, and adds
 * findList.
 */
public interface ISysNotifyTodoService extends IBaseCoreInnerService,ISysNotifyTodoProviderExtend {

	/**
	 * 清理已办数据
	 * 
	 * @param appName
	 * @param year
	 * @return 清理的数量
	 * @throws Exception
	 */
	public int clearTodoDone(String appName, int year) throws Exception;

	/**
	 * 【首页】，从待办列表中删除当前用户对该记录的待办
	 * 
	 * @param todo
	 * @param isNotify 添加日志时是否需要修改为Notify 
	 * @throws Exception
	 */
	public void deleteCurUser(SysNotifyTodo todo, boolean isNotify) throws Exception;

	/**
	 * Four-argument form; the overload below adds an Integer type.
	 */
	public List getCoreModels(IBaseModel model, String modelName, String fdKey,
			String doctype) throws Exception;
	
	/**
	 * Same lookup as above, with an extra Integer type.
	 */
	public List getCoreModels(IBaseModel model, String modelName, String fdKey,
                              String doctype, Integer type) throws Exception;

	/**
	 * userRange is a boolean flag passed along with the type string; getModelNamesOnly and
	 * getAppNames take the same two arguments.
	 */
	public List getModelNames(String type, boolean userRange)
			throws Exception;

	/**
	 * 清理没有URL的无效待办
	 * 
	 * @throws Exception
	 */
	public int clearEmptyTodo() throws Exception;

	/**
	 * 查待办数量 ERROR: type定义才能做查询
	 * 
	 * @param userId
	 * @return
	 */
	public Long getTodoCount(String userId, Integer type);

	/**
	 * 查待办数量 ERROR: type定义才能做查询
	 * 
	 * @param userId
	 * @param fdAppName 待办类别
	 * @return
	 */
	public Long getTodoCount(String userId, Integer type, String fdAppName);

	/** 
	 * 根据fdUserId拉取这个人的最近登录使用的ip、时间、名字、设备信息
	 * 
	 * @param fdUserId
	 * @return
	 */
	public SysLogLogin findUserLastLoginInfo(String fdUserId);
	
	/**
	 *	根据模块获取待办类型的总数
	 *  如：{"km-doc","10","cms-doc","20"}
	 * @return
	 */
	public Map<String, String> sumTodoCount();
	
	/**
	 *	更新待办级别
	 */
	public void updateLevelByDefault() throws Exception;

	/**
	 * 获取待办应用名
	 * 
	 * @return
	 * @throws Exception
	 */
	public List getModelNamesOnly(String type, boolean userRange, String fdKey) throws Exception;
	
	/**
	 * 作用等同getModelNamesOnly可以获取当前模块所有待办
	 * 
	 * @return
	 * @throws Exception
	 */
	public List getAppNames(String type, boolean userRange) throws Exception;

	/**
	 * 追加当前用户为已读取人员
	 * 
	 * @param todo
	 * @throws Exception
	 */
	public void addCurUser2Read(SysNotifyTodo todo) throws Exception;

	/**
	 * 为当前用户标记星标
	 * 
	 * @param todo
	 * @param starFlag 是否星标
	 * @throws Exception
	 */
	public void updateStar4CurUser(SysNotifyTodo todo, boolean starFlag) throws Exception;

	/**
	 * 对所有待办的通用数据进行代理替换，提高前端显示效率
	 * 
	 * 此接口应当避免写入数据库而只在java对象中实现替换处理
	 * 
	 * @param todos
	 * @param ids
	 *            待提取信息的id数组，用于快速查询已阅读数据及星标数据
	 */
	public List<SysNotifyTodo> formatTodoData(RequestContext request, List todos,
			List<String> ids) throws Exception;
	
	/**
	 * 增加扩展数据
	 * 
	 * @param todo
	 * @param json
	 * @throws Exception
	 */
	public void addTodoExtend(SysNotifyTodo todo, NotifyContext notifyContext, JSONArray json) throws Exception;
	
	/**
	 * 以忽略方式删除待办所有人员
	 * 
	 * @param todo
	 * @param persons
	 * @throws Exception
	 */
	public void deletePersons(SysNotifyTodo todo, List<SysOrgElement> persons) throws Exception;
	
	public List<SysNotifyTodo> findList(List<String> ids) throws Exception;
	
}
