/*
 * Exposes the onesearch configuration map through ILoadOnesearchConfigService by handing each call
 * straight to OnesearchConfigUtil.loadOnesearchConfig.
 */
package com.selnotix.kmss.third.ftsearch.indexer.impl;

import com.selnotix.kmss.sys.ftsearch.interfaces.ILoadOnesearchConfigService;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;

import java.util.Map;

public class LoadOnesearchConfigImpl implements ILoadOnesearchConfigService {

	@Override
	public Map<String, String> loadOnesearchConfig() throws Exception {
		return OnesearchConfigUtil.loadOnesearchConfig();
	}

}
