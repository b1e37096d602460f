/*
 * Keeps one dispatcher's plugin settings, its local started flag and two server lists: the servers
 * registered for it and the servers chosen to run it. DispatcherCenterImp sets the registered list
 * and then calls refreshRunServers, whose run list decides where the dispatcher starts and where
 * its messages are sent.
 */
package com.selnotix.kmss.sys.cluster.dispatcher;

import com.selnotix.kmss.sys.cluster.interfaces.dispatcher.IDispatcher;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.sys.cluster.util.SysClusterConstants;

import java.util.ArrayList;
import java.util.List;

public class DispatcherInfo implements SysClusterConstants {

	public DispatcherInfo(String key, boolean multi, IDispatcher service) {
		this.key = key;
		this.multi = multi;
		this.service = service;
	}

	/** 调度器KEY */
	private String key;

	public String getKey() {
		return this.key;
	}

	/** 是否允许多服务器 */
	private boolean multi;

	public boolean isMulti() {
		return multi;
	}

	/** 服务 */
	private IDispatcher service;

	public IDispatcher getService() {
		return service;
	}

	public String getName() {
		return this.service.getName();
	}

	/** 是否已启动 */
	private boolean start;

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	/** 注册服务器 */
	private List<String> regServers;

	public List<String> getRegServers() {
		return regServers;
	}

	public void setRegServers(List<String> regServers) {
		this.regServers = regServers;
	}

	/** 运行服务器 */
	private List<String> runServers;

	public List<String> getRunServers() {
		return runServers;
	}

	/**
	 * 刷新运行服务器
	 * 
	 * @param allServers
	 */
	public void refreshRunServers(List<SysClusterServer> allServers) {
		List<String> result;
		// Throws if the cluster list is empty.
		SysClusterServer firstServer = allServers.get(0);
		// 第一个服务器的调度类型为2时，运行于第一个服务器上
		if (firstServer.getFdDispatcherType().intValue() == 2) {
			if (multi) {
				result = new ArrayList<String>(regServers);
				if (!regServers.contains(firstServer.getFdKey())) {
					result.add(firstServer.getFdKey());
				}
			} else {
				result = new ArrayList<String>();
				result.add(firstServer.getFdKey());
			}
		} else if (!multi && regServers.size() > 1) { // 单实例
			result = new ArrayList<String>();
			// Takes the first registered server in cluster order: cluster [A, B, C] with
			// registered servers [C, B] gives [B].
			for (SysClusterServer server : allServers) {
				if (regServers.contains(server.getFdKey())) {
					result.add(server.getFdKey());
					break;
				}
			}
			// 注册服务器未在集群中定义
			// 以第一个注册服务器作为运行服务器
			if (result.isEmpty()) {
				result.add(regServers.get(0));
			}
		} else {
			// For multi, or for single with at most one registered server, the registered list is
			// used as is, so an empty list means the dispatcher runs nowhere.
			result = new ArrayList<String>(regServers);
		}
		this.runServers = result;
	}

}
