/*
 * Immutable data-selection tree node: the constructor sets the id, display name and plugin key
 * once, and only getters exist.
 */
package com.selnotix.kmss.sys.xform.maindata.model;

/**
 * 数据选择树的节点: 分类或数据项的ID与显示名称
 */
public class SysFormJdbcControlTreeVo {

	private String selectId;

	private String displayName;

	private String pluginKey;

	public SysFormJdbcControlTreeVo(String selectId, String displayName,
			String pluginKey) {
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
