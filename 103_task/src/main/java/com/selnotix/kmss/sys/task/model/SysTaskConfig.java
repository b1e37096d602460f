/*
 * Task-module settings stored as string key/value pairs through BaseAppConfig. The constructor
 * writes defaults for the three cache keys, and typed getters parse them back using the same
 * fallbacks. The to-do finish, assignor and reject getters return a default without storing it.
 * save persists the values and then sends the in-memory element count and cache type to the portal
 * cache for SysTaskMainPortletService.
 */
package com.selnotix.kmss.sys.task.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.portal.cache.CacheConfigMessage;
import com.selnotix.kmss.sys.portal.cache.SysPortalCacheUtil;
import com.selnotix.kmss.sys.task.service.spring.SysTaskMainPortletService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * 任务配置信息
 */
public class SysTaskConfig extends BaseAppConfig {
	/**
	 * Each cache key is read, replaced by its default when null or empty, and written back. A
	 * later save therefore stores the defaults explicitly.
	 */
	public SysTaskConfig()  throws Exception {
		String str = "";
		str = super.getValue("maxElementsInMemory");
		if (StringUtil.isNull(str)) {
			str = "10";
		}
		super.setValue("maxElementsInMemory", str);
		
		str = super.getValue("cacheSearchCount");
		if (StringUtil.isNull(str)) {
			str = "200";
		}
		super.setValue("cacheSearchCount", str);
		
		str = super.getValue("cacheType");
		if (StringUtil.isNull(str)) {
			str = "2";
		}
		super.setValue("cacheType", str);
	}
	
	public String getJSPUrl() {
		return "/sys/task/sys_task_config/sysTaskConfig_edit.jsp";
	}
	
	/**
	 * 获取待办完成配置
	 */
	public String getTodoTaskFinishConfig(){
		// The default "2" is only returned to the caller, never stored, so the underlying key
		// stays empty until it is set.
		String todoTaskFinishConfig = getValue("todoTaskFinishConfig");
		if(StringUtil.isNull(todoTaskFinishConfig)){
			todoTaskFinishConfig = "2";//默认填写汇报后关闭
		}
		return todoTaskFinishConfig;
	}
	/**
	 * 获取是否开启任务指派状态设置
	 */
	public String getTaskAssignorConfig(){
		String fdTaskAssignor = getValue("fdTaskAssignor");
		if(StringUtil.isNull(fdTaskAssignor)){
			fdTaskAssignor = "true";//默认开启
		}
		return fdTaskAssignor;
	}
	/**
	 * 设置待办完成配置
	 */
	public void setTodoTaskFinishConfig(String todoTaskFinishConfig){
		setValue("todoTaskFinishConfig",todoTaskFinishConfig);
	}
	/**
	 * 获取是否允许任务驳回
	 */
	public String getFdIsAllowReject(){
		String fdIsAllowReject = getValue("fdIsAllowReject");
		if(StringUtil.isNull(fdIsAllowReject)){
			fdIsAllowReject = "false";	//默认不开启
		}
		return fdIsAllowReject;
	}
	/**
	 * 设置是否允许任务驳回
	 */
	public void setFdIsAllowReject(String fdIsAllowReject){
		setValue("fdIsAllowReject",fdIsAllowReject);
	}
	
	public String getModelDesc() {
		return ResourceUtil.getString("sys-task:tree.task.config");
	}
	
	public int getMaxElementsInMemory() {
		String maxElementsInMemory = this.getDataMap().get("maxElementsInMemory");
		// The fallback of 10 matches the constructor default. The key is read straight from the
		// data map, not through getValue.
		return StringUtil.getIntFromString(maxElementsInMemory, 10);
	}
	
	public int getCacheSearchCount() {
		String cacheSearchCount = this.getDataMap().get("cacheSearchCount");
		return StringUtil.getIntFromString(cacheSearchCount, 200);
	}
	
	public int getCacheType() {
		String cacheType = this.getDataMap().get("cacheType");
		return StringUtil.getIntFromString(cacheType, 2);
	}
	
	@Override
	public void save() throws Exception {
		// Values are persisted before the cache message is sent. If super.save throws, the portal
		// cache is not updated.
		super.save();
		// Only the portlet service class name is targeted. The message carries the element count
		// and cache type, but not cacheSearchCount.
		CacheConfigMessage configMessage = new CacheConfigMessage(new String[]{SysTaskMainPortletService.class.getName()});
		configMessage.setMaxElementsInMemory(this.getMaxElementsInMemory());
		configMessage.setCacheType(this.getCacheType());
		SysPortalCacheUtil.updateCacheConfig(configMessage);
	}
}
