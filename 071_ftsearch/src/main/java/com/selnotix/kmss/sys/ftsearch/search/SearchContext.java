package com.selnotix.kmss.sys.ftsearch.search;

import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.sys.ftsearch.config.LksConfigBuilder;

/**
 * What a search runs with: the full-text configuration, read from the configured file.
 */
public class SearchContext {

	private LksConfig lc;

	public SearchContext() {
		lc = LksConfigBuilder.getSingletonInstance().getLksConfig(
				LksConfigBuilder.getLksConfigPath());
	}

	public LksConfig getLc() {
		return lc;
	}

	public void setLc(LksConfig lc) {
		this.lc = lc;
	}
}
