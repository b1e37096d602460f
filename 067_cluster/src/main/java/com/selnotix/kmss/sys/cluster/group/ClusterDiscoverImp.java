/*
 * Answers cluster subsystem lookups from one list of SysClusterGroup records, which is loaded from
 * sysClusterGroupService on first use and kept in a KmssCache under "GroupCache". Each lookup
 * method first checks the multi-system flag. When the flag is off, it returns an empty list or
 * null without touching the cache or the service; otherwise it calls getAllGroup and scans the
 * list.
 */
package com.selnotix.kmss.sys.cluster.group;

import com.selnotix.kmss.lic.SystemParameter;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.cluster.interfaces.ClusterDiscover;
import com.selnotix.kmss.sys.cluster.model.SysClusterGroup;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.service.ISysClusterGroupService;
import com.selnotix.kmss.sys.cluster.util.Logger;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * 功能：ClusterDiscover 实现类
 *******************************************************************************/
public class ClusterDiscoverImp extends ClusterDiscover {
	private ISysClusterGroupService sysClusterGroupService = (ISysClusterGroupService) SpringBeanUtil.getBean("sysClusterGroupService");
	
	/**
	 * 功能：获取缓存对象
	 */
	public static KmssCache getCache() {
		return new KmssCache(ClusterDiscover.class);
	}
	
	
	/**
	 * 功能：是否开启了多系统功能
	 */
	private boolean multiSystemEnabled = "true".equals(SystemParameter.get("license-cluster-multisystem")) && "true".equals(ResourceUtil.getKmssConfigString("kmss.cluster.multisystem"));
	@Override
	public boolean isMultiSystemEnabled() {
		return multiSystemEnabled;
	}
	
	
	/**
	 * 功能：返回所有的集群子系统信息
	 */
	@Override
	public List<SysClusterGroup> getAllGroup() {
		if ( !multiSystemEnabled ) return new ArrayList<SysClusterGroup>();
		
		KmssCache cache = ClusterDiscoverImp.getCache();
		@SuppressWarnings("unchecked")
		List<SysClusterGroup> groups = (List<SysClusterGroup>) cache.get("GroupCache");
		
		// On a cache miss the whole table is read from the service. A load failure is logged and
		// rethrown unchecked with nothing cached, so the next call tries the load again.
		if(groups == null) {
			try {
				groups = sysClusterGroupService.findAll();
			} catch(Exception e) {
				Logger.get().error("加载集群子系统信息错误", e);
				throw new RuntimeException(e);
			}
			cache.put("GroupCache", groups);
		}
		
		return groups;
	}
	
	@Override
	public List<SysClusterGroup> getGroupByFunc(String func) {
		List<SysClusterGroup> rtnList = new ArrayList<SysClusterGroup>();
		if ( !multiSystemEnabled ) return rtnList;
		
		List<SysClusterGroup> groups = getAllGroup();
		
		for(SysClusterGroup group : groups) {
			// A group matches when its function list contains func, so one function can yield
			// several groups, returned in the order of the cached list.
			if (group.getFuncList().contains(func)) {
				rtnList.add(group);
			}
		}
		
		return rtnList;
	}
	
	@Override
	public SysClusterGroup getGroup(String key) {
		if ( !multiSystemEnabled ) return null;
		
		List<SysClusterGroup> groups = getAllGroup();
		
		for(SysClusterGroup group : groups) {
			if (group.getFdKey().equals(key)) {
				return group;
			}
		}
		
		return null;
	}
	
	@Override
	public String getLocalGroupKey() {
		if ( !multiSystemEnabled ) return null;
		
		return SysClusterParameter.getInstance().getLocalGroup();
	}

	
	@Override
	public SysClusterGroup getLocalGroup() {
		if ( !multiSystemEnabled ) return null;
		
		List<SysClusterGroup> groups = getAllGroup();
		
		// Unlike getLocalGroupKey, which reads SysClusterParameter, this finds the local group
		// from each record's own flag; the first flagged group in the list wins.
		for(SysClusterGroup group : groups) {
			if (group.getFdLocal()) {
				return group;
			}
		}
		
		return null;
	}
	
	
	@Override
	public SysClusterGroup getMasterGroup() {
		if ( !multiSystemEnabled ) return null;
		
		List<SysClusterGroup> groups = getAllGroup();
		
		for(SysClusterGroup group : groups) {
			// Boolean.TRUE.equals treats a null master flag as false, so a group counts only when
			// the flag is set.
			if ( Boolean.TRUE.equals(group.getFdMaster()) ) {
				return group;
			}
		}
		
		return null;
	}
}
