/*
 * Replaces the whole function-to-group mapping table with the given map, one row per function and
 * group-key pair, and then removes the "GroupCache" entry from ClusterDiscoverImp's cache so that
 * group data is read again from the new rows.
 */
package com.selnotix.kmss.sys.cluster.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.cluster.group.ClusterDiscoverImp;
import com.selnotix.kmss.sys.cluster.model.SysClusterGroupFunc;
import com.selnotix.kmss.sys.cluster.service.ISysClusterGroupFuncService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 分组功能服务类
 * 
 *
 */
public class SysClusterGroupFuncServiceImp extends BaseServiceImp implements
		ISysClusterGroupFuncService {

	@Override
	public void saveGroupFunc(Map<String, List<String>> map) throws Exception {
		StringBuffer sb = new StringBuffer();
		// Every existing row is deleted first, so functions missing from the map end up with no
		// rows.
		sb.append("delete ")
		  .append(SysClusterGroupFunc.class.getName())
		  .append(" where fdId is not null");
		getBaseDao().getHibernateSession().createQuery(sb.toString())
				.executeUpdate();
		for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			String funcKey = entry.getKey();
			for (String groupKey : entry.getValue()) {
				// Null or empty group keys are skipped; a function whose keys are all blank is
				// left with no rows at all.
				if (StringUtil.isNotNull(groupKey)) {
					SysClusterGroupFunc model = new SysClusterGroupFunc();
					model.setFdFunc(funcKey);
					model.setFdGroupKey(groupKey);
					add(model);
				}
			}
		}
		// 清除分组缓存
		ClusterDiscoverImp.getCache().remove("GroupCache");
	}
}
