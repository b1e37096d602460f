/*
 * Holds operation-log state for the current thread: the log being built, its status, a multi-log
 * flag, the module shown in the table list, allowed modules and a list of import/export logs. Each
 * value lives in its own ThreadLocal, so values set on one thread are never seen by another. The
 * getters fill in defaults: the log's creator is set to the current user when read, the multi-log
 * flag reads as true when unset, and the import log list is created on demand. Code that runs on
 * pooled threads must call unset when finished, because otherwise the state carries over to the
 * next task.
 */
package com.selnotix.kmss.sys.modeling.base.thread;

import com.selnotix.kmss.sys.modeling.base.model.ModelingOperLog;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class ModelingOperLogThreadLocal {

	public enum LogStatus{
		init,saved
	}

	private static final ThreadLocal<ModelingOperLog> log = new ThreadLocal<ModelingOperLog>();

	private static final ThreadLocal<ModelingOperLogThreadLocal.LogStatus> logStatus = new ThreadLocal<ModelingOperLogThreadLocal.LogStatus>();

	private static final ThreadLocal<Boolean> isMultiLog = new ThreadLocal<Boolean>();

	//table列表展示模块
	private static final ThreadLocal<String> showModule = new ThreadLocal<String>();

	private static final ThreadLocal<List<String>> allowedModule = new ThreadLocal<List<String>>();

	/**导入导出的日志记录*/
	private static final ThreadLocal<List<ModelingOperLog>> importLogs = new ThreadLocal<List<ModelingOperLog>>();


	/**
	 * Fills in the creator only when a log exists and has none, so a creator set earlier is kept;
	 * returns null when no log was set on this thread.
	 */
	public static ModelingOperLog getLog() {
		ModelingOperLog operLog = log.get();
		//如果操作日志创建人为空，创建人设置为当前用户
		if (operLog != null && operLog.getFdCreator() == null) {
			operLog.setFdCreator(UserUtil.getUser());
		}
		return operLog;
	}

	public static void setLog(ModelingOperLog operLog) {
		log.set(operLog);
	}

	public static ModelingOperLogThreadLocal.LogStatus getLogStatus() {
		return logStatus.get();
	}

	public static void setLogStatus(ModelingOperLogThreadLocal.LogStatus status) {
		logStatus.set(status);
	}

	/**
	 * A flag that was never set, or was set to null, reads as true.
	 */
	public static Boolean getIsMultiLog() {
		Boolean bool = isMultiLog.get();
		return bool == null ? true : bool;
	}

	public static void setMultiLog(Boolean isMulti) {
		isMultiLog.set(isMulti);
	}

	public static String getShowModule(){
		return showModule.get();
	}

	public static void setShowModule(String module){
		showModule.set(module);
	}

	public static List<String> getAllowedModule(){
		return allowedModule.get();
	}

	public static void setAllowedModule(List<String> modules){
		allowedModule.set(modules);
	}

	/**
	 * Creates the thread's list on the first add, so callers never need to initialize it.
	 */
	public static void addImportLogs(ModelingOperLog operLog) {
		if(ModelingOperLogThreadLocal.importLogs.get()==null){
			ModelingOperLogThreadLocal.importLogs.set(new ArrayList<>());
		}
		ModelingOperLogThreadLocal.importLogs.get().add(operLog);
	}

	/**
	 * Never returns null: even a plain read stores an empty list for this thread, and callers get
	 * the live list, so their changes stay on the thread.
	 */
	public static List<ModelingOperLog> getImportLogs() {
		if(ModelingOperLogThreadLocal.importLogs.get()==null){
			ModelingOperLogThreadLocal.importLogs.set(new ArrayList<>());
		}
		return ModelingOperLogThreadLocal.importLogs.get();
	}

	/**
	 * Clears all six values, after which getLog returns null, getIsMultiLog returns true and
	 * getImportLogs yields a fresh empty list.
	 */
	public static void unset() {
		log.remove();
		logStatus.remove();
		isMultiLog.remove();
		showModule.remove();
		allowedModule.remove();
		importLogs.remove();
	}
}
