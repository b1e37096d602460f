package com.selnotix.kmss.sys.task.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.task.forms.SysTaskMainForm;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.util.ChartResult;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 任务主体 服务类
 */
public interface ISysTaskMainService extends IBaseService {

	/**
	 * 更新关注信息
	 * 
	 * @param mainTask
	 * @throws Exception
	 */
	public void updateAttention(SysTaskMain mainTask) throws Exception;

	/**
	 * 重新计算父级任务权重
	 * @throws Exception 
	 */
	public int calculateParentTaskWeights(SysTaskMain mainTask) throws Exception;

	/**
	 * 递归计算父级任务的进度
	 * @throws Exception 
	 */
	public void calculateTaskMainProgress(SysTaskMain mainTask) throws Exception;

	/**
	 * 递归获取子任务列表
	 * @throws Exception 
	 */
	public List getAllChildTask(SysTaskMain mainTask) throws Exception;

	/**
	 * 拼接Json，用于直接在Tree GridData显示
	 * @param mainTask
	 * @param parentTask
	 * @return
	 * @throws Exception
	 */
	public StringBuffer AssemblyJson_task(SysTaskMain mainTask,
			SysTaskMain parentTask) throws Exception;

	public StringBuffer AssemblyJson_moreInfo(SysTaskMain mainTask,
			SysTaskMain parentTask) throws Exception;

	/**
	 * 获取主任务的第一层级所有任务
	 * 
	 * @param mainTask
	 * @return
	 * @throws Exception
	 */
	public List getFirstlevelChildTaskMain(SysTaskMain mainTask)
			throws Exception;

	/**
	 * 计算父任务权重范围
	 * @param taskId
	 * @return
	 * @throws Exception
	 */
	int calculateParentWeight(String taskId) throws Exception;

	/**
	 * 获取子任务的最大层级
	 * @param modelObj
	 * @return
	 * @throws Exception
	 */
	public String getLargestLevel(IBaseModel modelObj) throws Exception;

	/**
	 * Both formatePercent overloads take one reference argument, so a null literal is ambiguous
	 * and needs a cast to compile.
	 */
	public String formatePercent(String str) throws Exception;

	/**
	 * Interface methods are implicitly public, so this matches the overload above in visibility.
	 */
	String formatePercent(Double dou) throws Exception;

	/***
	 * 定时判断任务是否逾期
	 * 
	 * @param context
	 */
	void runCheckIsOverDue(SysQuartzJobContext context);

	/***
	 * 定时判断单个任务是否逾期
	 * 
	 * @param context
	 */
	public void runCheckIsOverDueSingle(SysQuartzJobContext context);

	/**
	 * This is an overload with an extra int; it is public like every interface method, despite no
	 * modifier.
	 */
	void update(IBaseModel modelObj, int number) throws Exception;

	public String getCurrentLevel(IBaseModel modelObj) throws Exception;

	/***
	 * 验证是否关注当前任务
	 * 
	 * @param info
	 * @return
	 * @throws Exception
	 */
	boolean checkIsAttention(SysTaskMainForm info) throws Exception;

	/**
	 * This takes the same task model as updateAttention.
	 */
	void updateDisAttention(SysTaskMain mainTask) throws Exception;

	/***
	 * 创建任务
	 * 
	 * @param form
	 * @param requestContext
	 * @throws Exception
	 */
	public void addTask(SysTaskMainForm form, RequestContext requestContext) throws Exception;

	/***
	 * 编辑任务
	 * 
	 * @param form
	 * @param requestContext
	 * @throws Exception
	 */
	public void updateTask(SysTaskMainForm form, RequestContext requestContext) throws Exception;

	/***
	 * 判断是否存在下级任务
	 * 
	 * @param mainModel
	 * @return
	 * @throws Exception
	 */
	public Boolean hasChildTask(SysTaskMain mainModel) throws Exception;

	/**
	 * This takes the same task/parent pair as AssemblyJson_task, plus the request context.
	 */
	public String loadTaskChartData(SysTaskMain mainTask, SysTaskMain parentTask, RequestContext requestContext)
			throws Exception;

	/***
	 * 首页面柱状图接口
	 * 
	 * @throws Exception
	 */
	public ChartResult statOverviewChart() throws Exception;

	public List<String> getModules() throws Exception;

	/**
	 * This declares no checked exceptions, unlike its neighbours, so implementations must handle
	 * them inside.
	 */
	public String cachePerform(RequestContext rtnVal);

	public List<String> getCachePerforms(RequestContext req) throws Exception;

	/***
	 * 数据接口
	 * 
	 * @param rtnVal
	 * @return
	 * @throws Exception
	 */
	public Map<String, ?> getDataList(RequestContext rtnVal) throws Exception;

	/***
	 * 获取KK配置
	 * 
	 * @return
	 * @throws Exception
	 */
	public JSONObject getKKConfig() throws Exception;

	public void updateRejectTask(SysTaskMain task, String fdRejectNotes) throws Exception;
}
