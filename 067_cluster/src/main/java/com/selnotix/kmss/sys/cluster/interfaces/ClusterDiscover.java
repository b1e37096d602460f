/*
 * Abstract entry point for looking up cluster subsystems. getInstance always returns the single
 * ClusterDiscoverImp created when this class is initialized, and the config storer and form data
 * sources reach the group list through it.
 */
package com.selnotix.kmss.sys.cluster.interfaces;

import com.selnotix.kmss.sys.cluster.group.ClusterDiscoverImp;
import com.selnotix.kmss.sys.cluster.model.SysClusterGroup;

import java.util.List;

/**
 * 
 * ********************************************************************************
 * 功能：集群子系统访问
 *******************************************************************************/
public abstract class ClusterDiscover {
	/**
	 * Building this instance runs ClusterDiscoverImp's field initializers, so its Spring bean
	 * lookup and its license and config reads happen when this class is first used.
	 */
	private final static ClusterDiscover instance = new ClusterDiscoverImp();
	
	public static ClusterDiscover getInstance() {
		return instance;
	}
	
	
	/**
	 * 功能：是否开启了多系统功能
	 */
	public abstract boolean isMultiSystemEnabled();
	
	
	/**
	 * 功能：返回所有的集群子系统信息
	 */
	public abstract List<SysClusterGroup> getAllGroup();
	
	
	/**
	 * 功能：根据功能名称返回QMCluster子系统信息
	 * @param func 功能列表的功能之一
	 * @return
	 */
	public abstract List<SysClusterGroup> getGroupByFunc(String func);
	
	
	/**
	 * 功能：根据子系统关键字key返回QMCluster子系统信息
	 * @param key
	 * @return 
	 */
	public abstract SysClusterGroup getGroup(String key);

	
	/**
	 * 功能：返回主QMCluster子系统信息
	 */
	public abstract SysClusterGroup getMasterGroup();

	
	/**
	 * 功能：返回本地QMCluster子系统信息
	 */
	public abstract SysClusterGroup getLocalGroup();

	
	/**
	 * 功能：返回本地QMCluster子系统key
	 * @return
	 */
	public abstract String getLocalGroupKey();
}
