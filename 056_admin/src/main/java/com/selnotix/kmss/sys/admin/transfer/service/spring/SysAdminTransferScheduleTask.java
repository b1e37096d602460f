/*
 * Reconciles the stored transfer modules and transfer tasks with the modules in the system
 * configuration and with the transfer extension configs returned by PluginUtil. scheduleTask first
 * removes duplicate tasks by uuid. It then sorts module paths into update, add and delete sets,
 * and marks not-run tasks whose uuid no longer appears in any config as deleted. Next it creates
 * or updates one task per config, optionally asking a checker class for the status. Last, it
 * rewrites the module table. The progress fields totalCount, current and msg are instance state
 * changed during the run, and getDataList returns a snapshot of them for polling.
 */
package com.selnotix.kmss.sys.admin.transfer.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferModule;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferModuleService;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferScheduleTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.util.PluginUtil;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysCfgModuleInfo;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.type.StandardBasicTypes;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 初始化/检测后台管理数据迁移任务实现类
 */
public class SysAdminTransferScheduleTask implements ISysAdminTransferScheduleTask,IXMLDataBean{

	private static final Log logger = LogFactory.getLog(SysAdminTransferScheduleTask.class);
	
	/**
	 * Injected through the setter below, and must be set before scheduleTask runs, since module
	 * lookups and updates all go through it.
	 */
	protected ISysAdminTransferModuleService sysAdminTransferModuleService;
	
	protected ISysAdminTransferTaskService  sysAdminTransferTaskService;
	
	public void setSysAdminTransferModuleService(ISysAdminTransferModuleService sysAdminTransferModuleService) {
		this.sysAdminTransferModuleService = sysAdminTransferModuleService;
	}

	public void setSysAdminTransferTaskService(ISysAdminTransferTaskService sysAdminTransferTaskService) {
		this.sysAdminTransferTaskService = sysAdminTransferTaskService;
	}

	/**
	 * 用来标识运行任务的总数
	 */
	private int totalCount;
	/**
	 * 用来标识当前运行第几个任务
	 */
	private int  current;
	/**
	 * 用来提示当前扫描的状态：数据模块、数据迁移等
	 */
	private String msg;
	
	/**
	 * 描述：删除重复数据
	 *  
	 * @throws Exception 
	 */
	private void deleteDuplicateData() throws Exception{
		// Holds the uuids seen so far. The first task returned for a uuid is kept and each later
		// one is deleted, so tasks returned as A, B, A leave the second A deleted.
		List<String> taskNames = new ArrayList<String>(); 
		List<SysAdminTransferTask> list = sysAdminTransferTaskService.findList(new HQLInfo());		
		for(SysAdminTransferTask task:list){
			String uuid = task.getFdUuid();
			if(taskNames.contains(uuid)){
				sysAdminTransferTaskService.delete(task);
			}else{
				taskNames.add(uuid);
			}
		}
	}
	
	/**
	 * @see com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferScheduleTask#scheduleTask()
	 */
	@Override
	public void scheduleTask() throws Exception {
		
		// During the module phase the progress reads 1 of 2. In the extension phase current is not
		// reset and keeps counting up from this value.
		totalCount = 2;
		current = 1;
		msg = ResourceUtil.getString("sys-admin-transfer:initModule");
		// 获取模块
		SysConfigs sysConfigs = SysConfigs.getInstance();
		// These three sets are filled by initModule from the module table as it was before this
		// run. They are then shared by every scheduleSingleTask call, both for choosing a status
		// and inside each checker context.
		Set<String> updateModule = new HashSet<String>();
		Set<String> addModule = new HashSet<String>();
		Set<String> deleteModule = new HashSet<String>();
		// 删除重复数据
		deleteDuplicateData();
		// This list is read once and reused by updateModule at the end, so rows added there are
		// not in it.
		List<?> moduleList = sysAdminTransferModuleService
				.findList(new HQLInfo());
		// 初始化模块，比较模块的异同
		initModule(sysConfigs, moduleList, updateModule, addModule,
				deleteModule);
		// 获取数据迁移配置
		List<Map<String, String>> configMaps = PluginUtil.getConfigs();
		/** 对已存在的任务，检查更新是否废弃 */
		deleteAbandonedTask(configMaps);

		// 执行数据迁移扩展
		msg = ResourceUtil.getString("sys-admin-transfer:scheduleSingleTask");
        /** 设置totalCount 为configMaps的size 配置单个任务的运行情况*/
		totalCount = configMaps.size();
		// Each config runs in its own try block, so a bad extension is logged and the loop moves
		// on. An exception thrown before this loop ends the whole run and leaves the progress
		// fields at their current values.
		for (Map<String, String> configMap : configMaps) {
            current++;
            try {
                scheduleSingleTask(configMap, sysConfigs, updateModule ,addModule, deleteModule);
             }catch(Exception e){
				// Logs with the config's unid so the failing extension can be identified.
				logger.error("扩展 ["+ configMap.get("unid") + "] 执行安排数据迁移任务失败",e);
			}
		}
		
		/** 任务执行结束，进度置为-1 */
		totalCount = -1;
		// The value -1 in both fields marks the extension phase as finished while the module table
		// is being written.
		current = -1;
		// 更新模块
		msg = ResourceUtil.getString("sys-admin-transfer:updateModule");
		// Runs after all tasks are scheduled, so the add, update and delete sets used by the
		// checkers describe the table before this run.
		updateModule(sysConfigs, moduleList);
		/* 初始化进度条 */
		totalCount = 0;
		// Zero counts and an empty message are the idle state that getDataList reports between
		// runs.
		current = 0;
		msg = "";
	}

	/**
	 * 模块管理和数据库比较初始化
	 * 
	 * @param sysConfigs
	 * @param moduleList
	 * @param updateModule
	 * @param addModule
	 * @param deleteModule
	 */
	private void initModule(SysConfigs sysConfigs,List<?> moduleList,Set<String> updateModule,Set<String> addModule,Set<String> deleteModule) {
	
		// 遍历数据库已有的模块配置
		if (moduleList != null) {
			// A stored module whose path still resolves in the configuration goes into
			// updateModule; otherwise it goes into deleteModule.
			for (int i = 0; i < moduleList.size(); i++) {
				SysAdminTransferModule sysAdminTransferModule = (SysAdminTransferModule) moduleList
						.get(i);
				SysCfgModule sysCfgModule = sysConfigs
						.getModule(sysAdminTransferModule.getFdPath());
				if (sysCfgModule != null) { // 在数据库和配置文件中都存在的模块，更新
					updateModule.add(sysAdminTransferModule.getFdPath());
				} else { // 只在数据库中存在的模块，为已删除，更新
					deleteModule.add(sysAdminTransferModule.getFdPath());
					logger.debug("删除模块 [" + sysAdminTransferModule.getFdPath() + "]");
				}
			}
		}
		// 遍历所有的配置，模块有哪些是新增的；
		List<?> moduleInfos = sysConfigs.getModuleInfoList();
		// Only configured modules with a non-empty URL prefix are considered. Example: stored /a
		// and /b with configured /a and /c gives update {/a}, add {/c}, and delete {/b} when /b no
		// longer resolves.
		for (int i = 0; i < moduleInfos.size(); i++) {
			SysCfgModuleInfo sysCfgModuleInfo = (SysCfgModuleInfo) moduleInfos
					.get(i);
			if (!StringUtil.isNull(sysCfgModuleInfo.getUrlPrefix())) {
				// 在数据库已存在的模块
				SysAdminTransferModule sysAdminTransferModule = getModule(
						sysCfgModuleInfo.getUrlPrefix(), moduleList);
				if (sysAdminTransferModule != null) {
					updateModule.add(sysCfgModuleInfo.getUrlPrefix());
				} else { // 在数据库中不存在的模块，为新增，更新
					addModule.add(sysCfgModuleInfo.getUrlPrefix());			
					logger.debug("新增模块 [" + sysCfgModuleInfo.getUrlPrefix()
							+ "]");
				}
			}
		}
	}
	
	/**
	 * 对已存在的任务，检查更新是否废弃
	 * 
	 * @param configMaps
	 * @throws Exception 
	 */
	private void deleteAbandonedTask(List<Map<String, String>> configMaps) throws Exception{
		// Collects the unid of every config; a config without one adds null.
		List<String> uuids = new ArrayList<String>();
		for (Map<String, String> configMap : configMaps) {
			String uuid = configMap.get("unid");
			uuids.add(uuid);
		}
		HQLInfo hqlInfo = new HQLInfo();
		// Only tasks still in the not-run state are checked. Tasks that were run, read or not yet
		// read are left alone even if their extension is gone.
		hqlInfo.setWhereBlock("sysAdminTransferTask.fdStatus = :fdStatus");
		hqlInfo.setParameter("fdStatus", ISysAdminTransferConstant.TASK_STATUS_NOT_RUNED, StandardBasicTypes.SHORT);
		List<?> taskList = sysAdminTransferTaskService.findList(hqlInfo);
		for (int i = 0; i < taskList.size(); i++) {
			SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask) taskList.get(i);
			if(!uuids.contains(sysAdminTransferTask.getFdUuid())){
				sysAdminTransferTask.setFdStatus(ISysAdminTransferConstant.TASK_STATUS_DELETED);
				sysAdminTransferTaskService.update(sysAdminTransferTask);
				logger.debug("任务 [" + sysAdminTransferTask.getFdUuid() + "] 状态被置为删除");
			}
		}
	}
	
	/**
	 * 安排单个任务
	 * 
	 * @param configMap
	 * @param sysConfigs
	 * @param updateModule
	 * @param addModule
	 * @param deleteModule
	 * @throws Exception
	 */
	private void scheduleSingleTask(Map<String, String> configMap, SysConfigs sysConfigs, Set<String> updateModule,
			Set<String> addModule, Set<String> deleteModule) throws Exception {
		// 获取每个扩展的参数
		String uuid = configMap.get("unid");
		String path = configMap.get("path");
		String type = configMap.get("type");
		String upgrade = configMap.get("upgrade");
		//对每个扩展的path、type、check进行判断处理
		if (StringUtil.isNull(path)) {
			// The exception is caught and logged by the loop in scheduleTask.
			throw new RuntimeException("扩展 [" + uuid + "] 参数'path'不能为空，" + " 不执行该数据迁移");
		}
		// type is dereferenced directly, so every config must supply it. A transfer-type config
		// also needs upgrade.
		if (type.equals("transfer") && StringUtil.isNull(upgrade)) {
			throw new RuntimeException("扩展 [" + uuid + "] 任务类型为：" + "transfer" + "，"
					+ "参数'upgrade'不能为空，" + " 不执行该数据迁移");
		}
		SysCfgModule sysCfgModule = sysConfigs.getModule(path);
		// The task is looked up by uuid; null means this extension has never been recorded.
		SysAdminTransferTask sysAdminTransferTask = getSysAdminTransferTask(uuid);

		// When the path does not resolve to a module, nothing is created. An existing task moves
		// to deleted only if it has not been run.
		if (sysCfgModule == null) {
			logger.error("扩展 [" + uuid + "] 参数'path'没有找到对应模块，" + " 不执行该数据迁移");
			if (sysAdminTransferTask != null) {
				// 不执行的状态变为已删除
				if (ISysAdminTransferConstant.TASK_STATUS_NOT_RUNED.equals(sysAdminTransferTask.getFdStatus())) {
					sysAdminTransferTask.setFdStatus(ISysAdminTransferConstant.TASK_STATUS_DELETED);
					sysAdminTransferTaskService.update(sysAdminTransferTask);
					logger.debug("任务[" + uuid + "] 状态被置为已删除");
				}
			}
			return; // 不执行直接跳过
		}
		/** 已执行/已查阅的任务跳过 */
		if (sysAdminTransferTask != null
				&& (ISysAdminTransferConstant.TASK_STATUS_RUNED.equals(sysAdminTransferTask
						.getFdStatus())
				|| ISysAdminTransferConstant.TASK_STATUS_READ.equals(sysAdminTransferTask
						.getFdStatus()))) {
			// Tasks that were run or read are final, so the checker is not called again for them.
			logger.debug("扩展 [" + uuid + "] 已执行/已查阅，不再执行检测");
			return;
		}
		String check = configMap.get("check");
		SysAdminTransferCheckResult sysAdminTransferCheckResult = null;
		// 参数列表
		Map<String, String> parameterMap = new HashMap<String, String>();
		// Without a check class the result is treated as automatic.
		if (StringUtil.isNull(check)) {
			// 没有检测类
			sysAdminTransferCheckResult = SysAdminTransferCheckResult.TASK_AUTO;
		} else {
			// The checker is built by reflection through its no-argument constructor, with a new
			// instance on each call.
			ISysAdminTransferChecker checker = (ISysAdminTransferChecker) ClassUtils
					.forName(check).newInstance();
			// 获取已有的参数
			if (sysAdminTransferTask != null) {
				// The stored parameters are passed to the checker, and the same map is written
				// back to the task afterwards.
				parameterMap = sysAdminTransferTask.getParams();
			}
			SysAdminTransferCheckContext sysAdminTransferCheckContext = new SysAdminTransferCheckContext(
					configMap, parameterMap, updateModule, addModule,
					deleteModule);
			sysAdminTransferCheckResult = checker
					.check(sysAdminTransferCheckContext);
			if (sysAdminTransferCheckResult == null) {
				throw new RuntimeException("扩展 [" + uuid + "] check返回结果不能为null");
			}
		}
		// For an automatic result on a new task, the status depends on the module sets. For a
		// transfer type, a newly added path gives RUNED and an existing path gives NOT_RUNED. For
		// a notify type, these give READ and NOT_READ. Any other path gives DELETED. An existing
		// task keeps its status and only its params are refreshed.
		if (ISysAdminTransferConstant.TASK_AUTO.equals(sysAdminTransferCheckResult.getResult())) {
			// 检测后直接执行/已读
			if (sysAdminTransferTask == null) {// 不存在
				if (addModule.contains(path)) {
					if (type.equals("transfer")) {
						// 新增，并且path已经存在，直接执行
						sysAdminTransferTask = newSysAdminTransferTask(configMap, ISysAdminTransferConstant.TASK_STATUS_RUNED);
					} else if (type.equals("notify")) {
						// 新增，并且path已经存在，直接已读
						sysAdminTransferTask = newSysAdminTransferTask(configMap, ISysAdminTransferConstant.TASK_STATUS_READ);
					}

				} else if (updateModule.contains(path)) {
					if (type.equals("transfer")) {
						// 修改，并且path已经存在，但是没执行，待执行
						sysAdminTransferTask = newSysAdminTransferTask(configMap, ISysAdminTransferConstant.TASK_STATUS_NOT_RUNED);
					} else if (type.equals("notify")) {
						// 修改，并且path已经存在，但是没执行，待查阅
						sysAdminTransferTask = newSysAdminTransferTask(configMap, ISysAdminTransferConstant.TASK_STATUS_NOT_READ);
					}
				} else {
					// 模块已经不存在，删除状态
					sysAdminTransferTask = newSysAdminTransferTask(configMap,
							ISysAdminTransferConstant.TASK_STATUS_DELETED);
				}
				sysAdminTransferTask.setParams(parameterMap);
				// 新增
				sysAdminTransferTaskService.add(sysAdminTransferTask);
			} else {
				sysAdminTransferTask.setParams(parameterMap);
				// 更新
				sysAdminTransferTaskService.update(sysAdminTransferTask);
			}
		} else if (deleteModule.contains(path)) {
			// For a result that is not automatic and a module path that was removed, an existing
			// task becomes deleted. No task is created if none exists.
			if (sysAdminTransferTask != null) {
				// 模块已经不存在，删除状态
				sysAdminTransferTask.setFdStatus(ISysAdminTransferConstant.TASK_STATUS_DELETED);
				sysAdminTransferTask.setParams(parameterMap);
				sysAdminTransferTaskService.update(sysAdminTransferTask);
				logger.debug("任务[" + uuid + "] 状态被置为已删除");
			}
		} else { // 检测后依然 未执行/待查阅
			// Otherwise the checker's result value is stored as the task status, for both new and
			// existing tasks.
			if (sysAdminTransferTask == null) { // 不存在
				sysAdminTransferTask = newSysAdminTransferTask(configMap,
						sysAdminTransferCheckResult.getResult());
				sysAdminTransferTask.setParams(parameterMap);
				sysAdminTransferTaskService.add(sysAdminTransferTask);
			} else {
				sysAdminTransferTask.setFdStatus(sysAdminTransferCheckResult
						.getResult());
				sysAdminTransferTask.setParams(parameterMap);
				// 更新
				sysAdminTransferTaskService.update(sysAdminTransferTask);
			}
		}
		// 每次修改刷新session
		sysAdminTransferTaskService.getBaseDao().getHibernateSession().flush();
		// The flush writes this task's changes before evict detaches it, because evicting first
		// would drop unflushed changes. Evicting keeps the session from holding every task touched
		// in the loop.
		sysAdminTransferTaskService.getBaseDao().getHibernateSession()
				.evict(sysAdminTransferTask);
	}
	/**
	 * 获取任务
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	private SysAdminTransferTask getSysAdminTransferTask(String key) throws Exception {		
			// Returns the first task with a matching uuid, or null when there is none.
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("sysAdminTransferTask.fdUuid = :uuid");
			hqlInfo.setParameter("uuid", key);
			List<?> results = sysAdminTransferTaskService.findList(hqlInfo);
			if (!results.isEmpty()) {
				return (SysAdminTransferTask) results.get(0);
			}			
			return null;
	}
	
	/**
	 * 生成任务
	 *
	 * @param configMap
	 * @param fdStatus
	 * @return
	 */
	private SysAdminTransferTask newSysAdminTransferTask(Map<String, String> configMap,Short fdStatus) {
		// The task is only built here. Callers set its params and persist it with add.
		SysAdminTransferTask sysAdminTransferTask = new SysAdminTransferTask();
		sysAdminTransferTask
				.setFdUuid(configMap.get("unid"));
		sysAdminTransferTask.setFdName(configMap
				.get("name"));
		sysAdminTransferTask.setFdDescription(configMap
				.get("description"));
		sysAdminTransferTask.setFdDetails(null);
		sysAdminTransferTask.setDocCreateTime(new Date());
		sysAdminTransferTask.setFdStatus(fdStatus);
		return sysAdminTransferTask;
	}	

	/**
	 * 从数据库已有的模块里，根据path获取模块
	 * 
	 * @param path
	 * @param list
	 * @return
	 */
	private SysAdminTransferModule getModule(String path, List<?> list) {
		// Linear search by exact path match; a null list or no match gives null.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				SysAdminTransferModule sysAdminTransferModule = (SysAdminTransferModule) list
						.get(i);
				if (path.equals(sysAdminTransferModule.getFdPath())) {
					return sysAdminTransferModule;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * 更新模块
	 * 
	 * @param sysConfigs
	 * @param moduleList
	 * @throws Exception
	 */
	private void updateModule(SysConfigs sysConfigs, List<?> moduleList)
			throws Exception {
		// 遍历所有的配置，更新模块表
		List<?> moduleInfos = sysConfigs.getModuleInfoList();
		// First pass: each configured module with a URL prefix is added or refreshed and marked as
		// existing.
		for (int i = 0; i < moduleInfos.size(); i++) {
			SysCfgModuleInfo sysCfgModuleInfo = (SysCfgModuleInfo) moduleInfos
					.get(i);
			if (!StringUtil.isNull(sysCfgModuleInfo.getUrlPrefix())) {
				// 在数据库已存在
				SysAdminTransferModule sysAdminTransferModule = getModule(
						sysCfgModuleInfo.getUrlPrefix(), moduleList);
				// The display name comes from the module's message key and stays null when there
				// is no key.
				String name = null;
				if (StringUtil.isNotNull(sysCfgModuleInfo.getMessageKey())) {
					name = ResourceUtil
							.getString(sysCfgModuleInfo.getMessageKey());
				}
				if (sysAdminTransferModule == null) {
					// 新增
					sysAdminTransferModule = new SysAdminTransferModule();
					sysAdminTransferModule.setFdName(name);
					sysAdminTransferModule.setFdPath(sysCfgModuleInfo
							.getUrlPrefix());
					sysAdminTransferModule
							.setFdStatus(ISysAdminTransferConstant.MODULE_STATUS_EXIST);
					sysAdminTransferModule
							.setDocCreateTime(new Date());					
					sysAdminTransferModuleService.add(sysAdminTransferModule);
					logger.debug("增加模块 [" + sysCfgModuleInfo.getUrlPrefix()
							+ "]");
				} else {
					// 更新
					sysAdminTransferModule.setFdName(name);
					sysAdminTransferModule
							.setFdStatus(ISysAdminTransferConstant.MODULE_STATUS_EXIST);
					sysAdminTransferModuleService.update(sysAdminTransferModule);
					logger.debug("更新模块 [" + sysCfgModuleInfo.getUrlPrefix()
							+ "]");
				}
			}
		}

		// 遍历所有已有的模块，更新"模块不存在"
		for (int i = 0; i < moduleList.size(); i++) {
			// Second pass: stored modules whose path no longer resolves are marked as not
			// existing. Rows added in the first pass are not in moduleList, so they are not
			// revisited.
			SysAdminTransferModule sysAdminTransferModule = (SysAdminTransferModule) moduleList
					.get(i);
			SysCfgModule sysCfgModule = sysConfigs.getModule(sysAdminTransferModule
					.getFdPath());
			if (sysCfgModule == null) {
				sysAdminTransferModule.setFdStatus(ISysAdminTransferConstant.MODULE_STATUS_NOT_EXIST);
				sysAdminTransferModuleService.update(sysAdminTransferModule);
				logger.debug("删除模块 ["
						+ sysAdminTransferModule.getFdPath() + "]");
			}
		}
	}

	/**
	 * Returns a one-element list holding a single map of the progress fields. Here -1 means the
	 * extension phase has finished, and 0 with an empty message means idle.
	 */
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String,Object>> rtnList = new ArrayList<Map<String, Object>>(); 
		Map<String,Object> data = new HashMap<String, Object>();
		data.put("totalCount", totalCount);
		data.put("current", current);
		data.put("msg", msg);
		rtnList.add(data);
		return rtnList;
	}
}
