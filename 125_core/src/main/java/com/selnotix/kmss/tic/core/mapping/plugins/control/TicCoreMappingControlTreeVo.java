package com.selnotix.kmss.tic.core.mapping.plugins.control;

/**
 * One node of the mapping control tree: a category or a function, with the plugin it belongs to.
 */
public class TicCoreMappingControlTreeVo {

	private String selectId;

	private String displayName;

	private String pluginKey;

	public TicCoreMappingControlTreeVo(String selectId, String displayName, String pluginKey) {
		this.selectId = selectId;
		this.displayName = displayName;
		this.pluginKey = pluginKey;
	}

	public String getSelectId() {
		return selectId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPluginKey() {
		return pluginKey;
	}
}
