/*
 * Holds the state of one maintenance run: starting user, status code, start and end times, its
 * context, a result map and per-key counters. setStatus drives the status and stamps or resets the
 * times. The executing thread and the service it calls share one instance, writing results and
 * counts while checkStop lets an outside stop request end the work.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.runtime;

import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context.MaintenanceContext;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 执行流
 */
public class ProcessRuntime {

	// 人员信息
	private SysOrgPerson currentUser;
	// 状态(-3停止 -2 意外异常 -1结束成功 0初始化 1启动 2运行中 3外部申请停止)
	private int status = 0;

	// 开始时间
	private Date startTime;

	// 结束时间
	private Date endTime;

	// 上下文
	private MaintenanceContext context;

	// 结果集
	private Map resultMap;

	// 统计集
	private Map<String, Integer> countMap;

	public ProcessRuntime(MaintenanceContext context) {
		this.context = context;
		this.resultMap = new HashMap<String, Object>();
		this.countMap = new HashMap<String, Integer>();
		currentUser = UserUtil.getUser();
		startTime = new Date();
	}

	public SysOrgPerson getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(SysOrgPerson currentUser) {
		this.currentUser = currentUser;
	}

	public int getStatus() {
		return status;
	}

	public void start() {
		setStatus(1);
	}

	public void finish() {
		setStatus(-1);
	}

	/**
	 * Status 1 starts a fresh run, so counters are emptied and the start time renewed; any
	 * negative status stamps the end time.
	 */
	public void setStatus(int status) {
		this.status = status;
		if (status == 1) {
			countMap.clear();
			startTime = new Date();
			endTime = null;
		} else if (status == -2) {
			endTime = new Date();
		} else if (status < 0) {
			endTime = new Date();
		}
	}

	public void clear() {
		this.resultMap.clear();
		this.countMap.clear();

	}

	public Map getResultMap() {
		return this.resultMap;
	}

	public void putResult(String key, Object obj) {
		this.resultMap.put(key, obj);
	}

	/**
	 * An existing map under the key is updated in place, and an absent key gets a new map; e.g.
	 * ("a","x",1) then ("a","y",2) leaves "a" as {x=1, y=2}, while a non-map value under "a"
	 * throws.
	 */
	public ProcessRuntime putSubResult(String key, String subKey, Object obj)
			throws Exception {
		Map<String, Object> subMap = new HashMap<String, Object>();
		if (resultMap.containsKey(key)) {
			Object sub = resultMap.get(key);
			if (sub instanceof Map) {
				subMap = (Map<String, Object>) sub;
			} else {
				throw new Exception("参数转换异常");
			}
		}
		subMap.put(subKey, obj);
		resultMap.put(key, subMap);
		return this;
	}

	/**
	 * The first value is stored as is, the second turns it into a list [first, second], and later
	 * values are appended; a first value that is itself a Collection receives later values
	 * directly.
	 */
	public void accumulateResult(String key, Object obj) {
		if (!resultMap.containsKey(key)) {
			putResult(key, obj);
		} else {
			Collection collection;
			Object o = resultMap.get(key);
			if (o instanceof Collection) {
				collection = (Collection) o;
			} else {
				collection = new ArrayList();
				// 保留已存在的单个结果
				collection.add(o);
			}
			collection.add(obj);
			putResult(key, collection);
		}
	}

	public Map<String, Integer> getCountMap() {
		return countMap;
	}

	/**
	 * Status 3 (stop requested) still counts as running until checkStop turns it into -3.
	 */
	public boolean isRunning() {
		if (status > 0) {
			return true;
		} else {
			return false;
		}
	}

	public Date getStartTime() {
		if (this.startTime == null) {
			startTime = new Date();
		}
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getTaskId() {
		return context.getcId();
	}

	public String getTaskType() {
		return context.getContextType();
	}

	public MaintenanceContext getContext() {
		return context;
	}

	public void setContext(MaintenanceContext context) {
		this.context = context;
	}

	/**
	 * Turns a pending stop request (3) into stopped (-3), which also stamps the end time, and
	 * returns true in both cases so the caller can quit.
	 */
	public boolean checkStop() {
		if (this.getStatus() == -3) {
			return true;
		}
		if (this.getStatus() == 3) {
			this.setStatus(-3);
			return true;
		}
		return false;
	}
	
	public void putCount(String key) {
		putCount(key, 1);
	}
	
	/**
	 * Adds to the existing total, starting from 0; e.g. putCount("x") twice then putCount("x",3)
	 * leaves 5.
	 */
	public void putCount(String key, int count) {
		if (countMap==null) {
			countMap = new HashMap<String,Integer>();
		}
		int v = 0;
		if (countMap.containsKey(key)) {
			v = countMap.get(key);
		}
		v += count;
		countMap.put(key, v);
	}
}
