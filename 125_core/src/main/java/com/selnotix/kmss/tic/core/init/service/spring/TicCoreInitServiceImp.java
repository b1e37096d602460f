/*
 * Looks up a module's settings through TicCoreInitPlugin using the given module type as the key,
 * and returns its jspPath wrapped in a list.
 */
package com.selnotix.kmss.tic.core.init.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.core.init.plugins.TicCoreInitPlugin;
import com.selnotix.kmss.tic.core.init.service.ITicCoreInitService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TicCoreInitServiceImp extends BaseServiceImp
		implements ITicCoreInitService {

	@Override
	public List<String> getJspPathList(String moduleType) throws Exception {
		Map<String, String> moduleInfo = TicCoreInitPlugin
				.getConfigByKey(moduleType);
		List<String> jspList = new ArrayList<>();
		// An unknown module key gives an empty list rather than null.
		if ((moduleInfo == null) || moduleInfo.isEmpty()) {
			return jspList;
		}
		String jspPath = moduleInfo.get("jspPath");
		// At most one path is returned, and only when StringUtil.isNotNull accepts the configured
		// value.
		if (StringUtil.isNotNull(jspPath)) {
			jspList.add(jspPath);
		}
		return jspList;
	}
}
