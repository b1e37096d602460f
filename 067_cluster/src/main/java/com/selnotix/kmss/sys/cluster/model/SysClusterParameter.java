/*
 * Process-wide holder, reached through getInstance, for the local server, its group key and the
 * list of all cluster servers. Other cluster classes read the local server from here, for example
 * to record ports or to compare keys. The server list is sorted when it is set, and lookups by key
 * return servers in that sorted order.
 */
package com.selnotix.kmss.sys.cluster.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 群集取值参数。<br>
 * 使用单个对象，带来的一个缺陷是：多个群集组无法同时管理。
 */
public class SysClusterParameter {

	/**
	 * 单一实例。
	 */
	private static SysClusterParameter instance;

	/**
	 * 默认构造方法。
	 */
	private SysClusterParameter() {
	}

	/**
	 * 获取单一实例。
	 * @return 群集配置实例
	 */
	public static SysClusterParameter getInstance() {
		// Creates the instance on first call. The constructor is private, so this is the only way
		// to obtain it.
		if (instance == null) {
			instance = new SysClusterParameter();
		}
		return instance;
	}

	/**
	 * 当前服务器。
	 */
	private SysClusterServer localServer;

	/**
	 * 获取当前服务器。
	 * @return 当前服务器
	 */
	public SysClusterServer getLocalServer() {
		return localServer;
	}

	/**
	 * 设置当前服务器。
	 * @param localServer 当前服务器
	 */
	public void setLocalServer(SysClusterServer localServer) {
		this.localServer = localServer;
	}

	/**
	 * 全部服务器。
	 */
	private List<SysClusterServer> allServers;

	/**
	 * 获取全部服务器。
	 * @return 服务器（全部）
	 */
	public List<SysClusterServer> getAllServers() {
		return allServers;
	}

	/**
	 * 查找指定的服务器。
	 * @param keys 服务器KEY的列表
	 * @return 服务器列表
	 */
	public List<SysClusterServer> getServerByKey(List<String> keys) {
		// The result follows the sorted allServers order, not the order of keys. A key repeated in
		// keys does not repeat a server, and an unset list gives an empty result.
		List<SysClusterServer> rtnVal = new ArrayList<SysClusterServer>();
		if (allServers == null) {
			return rtnVal;
		} else {
			for (SysClusterServer server : allServers) {
				if (keys.contains(server.getFdKey())) {
					rtnVal.add(server);
				}
			}
			return rtnVal;
		}
	}

	/**
	 * 配置全部服务器。<br>
	 * allServers会按分发器类型（降序）、启动时间、ID 的顺序排序。
	 * @param allServers 服务器（全部）
	 */
	public void setAllServers(List<SysClusterServer> allServers) {
		// The given list is sorted in place and then kept by reference, so the caller's list also
		// ends up sorted. Null is stored as is.
		if (allServers != null) {
			sortServerList(allServers);
		}
		this.allServers = allServers;
	}

	/**
	 * 当前服务器所在分组。
	 */
	private String localGroup;

	/**
	 * 获取当前分组。
	 * @return 当前分组
	 */
	public String getLocalGroup() {
		return localGroup;
	}

	/**
	 * 设置当前分组。
	 * @param localGroup 当前分组标识
	 */
	public void setLocalGroup(String localGroup) {
		this.localGroup = localGroup;
	}

	/**
	 * 排序服务器列表。
	 * @param serverList 服务器列表
	 */
	private void sortServerList(List<SysClusterServer> serverList) {
		Collections.sort(serverList, new Comparator<SysClusterServer>() {

			@Override
			public int compare(SysClusterServer o1, SysClusterServer o2) {
				// Sorts by dispatcher type descending, then start time ascending, then id
				// ascending. For example, types 2 and 1 put the type-2 server first, and equal
				// types fall back to the earlier start time. All three fields must be non-null.
				int value = -o1.getFdDispatcherType().compareTo(o2.getFdDispatcherType());
				if (value == 0) {
					value = o1.getFdStartTime().compareTo(o2.getFdStartTime());
				}
				if (value == 0) {
					return o1.getFdId().compareTo(o2.getFdId());
				} else {
					return value;
				}
			}
		});
	}
}
