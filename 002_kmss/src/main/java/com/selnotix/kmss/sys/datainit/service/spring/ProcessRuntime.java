/*
 * Holds the shared state of one data-import run: the options set before it starts, the queue of
 * files to import, and the counters and file lists filled while it runs. setStatus(1) is the start
 * point: it zeroes every counter and clears the ignored and failed file lists, so a new run never
 * carries over the last run's totals. Counters are raised through synchronized add methods, so
 * several threads can count into one instance, while the getters read them without the lock. The
 * two file lists are copied on read under that same lock.
 */
package com.selnotix.kmss.sys.datainit.service.spring;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 初始化数据导入的运行状态：导入参数、待导入文件、导入进度和结果统计。
 * 状态：0未开始，1已启动，2导入中，3正在停止；-1完成，-2出错，-3已停止
 */
public class ProcessRuntime {

	/**
	 * Volatile so that a change made by one thread is seen at once by other threads that poll
	 * isRunning or getStatus.
	 */
	private volatile int status = 0;

	private boolean importRequired;

	private boolean update;

	/**
	 * The getter hands out this very instance, not a copy, and setFilePathList replaces it
	 * outright, so every caller shares whichever list was set last.
	 */
	private LinkedList<String> filePathList = new LinkedList<String>();

	/**
	 * 类名#ID 到文件路径的对应
	 */
	private Map<String, String> filePathMap = new HashMap<String, String>();

	/**
	 * 导入时需要替换的内容
	 */
	private Map<String, String> replace;

	/**
	 * 导入时替换找不到的人员
	 */
	private SysOrgPerson replacePerson;

	/**
	 * 不再保存子表的模型类名
	 */
	private final Map<String, Object> ignoreChildMap = new ConcurrentHashMap<String, Object>();

	private int processCount;

	private int successCount;

	private int addCount;

	private int updateCount;

	private int deleteCount;

	private final List<String> ignoreFile = new ArrayList<String>();

	private final List<String> failureFileInfo = new ArrayList<String>();

	/**
	 * 已启动、导入中或正在停止
	 */
	public boolean isRunning() {
		return status > 0;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The new status is written before any reset. Any status other than 1 leaves counters and
	 * lists as they are, so the totals of a finished, failed or stopped run stay readable.
	 */
	public void setStatus(int status) {
		this.status = status;
		if (status == 1) {
			// processCount is zeroed here too, although it has no add method and changes only
			// through setProcessCount.
			processCount = successCount = addCount = updateCount = deleteCount = 0;
			// The lists are cleared under the instance lock, the same lock their add and get
			// methods take.
			synchronized (this) {
				ignoreFile.clear();
				failureFileInfo.clear();
			}
		}
	}

	public boolean isImportRequired() {
		return importRequired;
	}

	public void setImportRequired(boolean importRequired) {
		this.importRequired = importRequired;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public LinkedList<String> getFilePathList() {
		return filePathList;
	}

	public void setFilePathList(LinkedList<String> filePathList) {
		this.filePathList = filePathList;
	}

	public Map<String, String> getFilePathMap() {
		return filePathMap;
	}

	public void setFilePathMap(Map<String, String> filePathMap) {
		this.filePathMap = filePathMap;
	}

	public Map<String, String> getReplace() {
		return replace;
	}

	public void setReplace(Map<String, String> replace) {
		this.replace = replace;
	}

	public SysOrgPerson getReplacePerson() {
		return replacePerson;
	}

	public void setReplacePerson(SysOrgPerson replacePerson) {
		this.replacePerson = replacePerson;
	}

	public Map<String, Object> getIgnoreChildMap() {
		return ignoreChildMap;
	}

	public int getProcessCount() {
		return processCount;
	}

	public void setProcessCount(int processCount) {
		this.processCount = processCount;
	}

	/**
	 * Synchronized because ++ is a read-modify-write that could lose counts when threads add at
	 * the same moment; the same reason holds for the other add methods.
	 */
	public synchronized void addSuccessCount() {
		successCount++;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public synchronized void addAddCount() {
		addCount++;
	}

	public int getAddCount() {
		return addCount;
	}

	public synchronized void addUpdateCount() {
		updateCount++;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public synchronized void addDeleteCount() {
		deleteCount++;
	}

	public int getDeleteCount() {
		return deleteCount;
	}

	/**
	 * 记录因数据已存在而忽略的文件
	 */
	public synchronized void addIgnoreCount(File file) {
		ignoreFile.add(file.getAbsolutePath());
	}

	/**
	 * @return 被忽略的文件
	 */
	public synchronized List<String> getIgnoreFile() {
		// Returns a copy, so the caller can iterate over it while import threads keep adding.
		return new ArrayList<String>(ignoreFile);
	}

	/**
	 * 记录导入失败的文件
	 */
	public synchronized void addFialureFileInfo(File file) {
		// A null file is recorded as a null entry instead of throwing, so it still counts toward
		// the failures.
		failureFileInfo.add(file == null ? null : file.getAbsolutePath());
	}

	public synchronized List<String> getFailureFileInfo() {
		return new ArrayList<String>(failureFileInfo);
	}

}
