/*
 * Supplies form options that map each cluster group's key to its name, with no default. When
 * multi-system is off, getAllGroup returns an empty list, so the options are empty.
 */
package com.selnotix.kmss.sys.cluster.interfaces;

import com.selnotix.kmss.sys.cluster.model.SysClusterGroup;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDataSource implements ICustomizeDataSource {
	
	@Override
	public String getDefaultValue() {
		return null;
	}

	@Override
	public Map<String, String> getOptions() {
		List<SysClusterGroup> groups = ClusterDiscover.getInstance()
				.getAllGroup();

		Map<String, String> map = new HashMap<String, String>();
		for (SysClusterGroup group : groups) {
			// A HashMap keeps no order, and a repeated key keeps the name of the last group that
			// has it.
			map.put(group.getFdKey(), group.getFdName());
		}
		return map;
	}

}
