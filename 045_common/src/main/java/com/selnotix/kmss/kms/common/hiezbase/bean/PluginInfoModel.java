/*
 * Describes one plugin extension point: its id, its configuration key and its parser service, plus
 * flags for parsing at once, parsing only once and whether loading has happened. The constructors
 * differ only in their defaults, and the two shorter ones always set straightwayParse to false.
 */
package com.selnotix.kmss.kms.common.hiezbase.bean;

import com.selnotix.kmss.kms.common.hiezbase.service.IPluginParseService;

/**
 * 插件信息
 */
public class PluginInfoModel {
	/**
	 * 扩展点的唯一值
	 */
	private String pointId;
	/**
	 * ctx-xml 配置key
	 */
	private String item;
	/**
	 * 自定类，解析器
	 */
	private IPluginParseService pluginParseService;
	/**
	 * 是否加载，true已加载，false:未加载
	 */
	private volatile boolean isload;
	/** 是否立即执行 */
	private boolean straightwayParse;
	/** 是否只执行一次 */
	private boolean isFromOnce;

	/**
	 * Sets straightwayParse to false and keeps the caller's once flag.
	 */
	public PluginInfoModel(String pointId, String item, IPluginParseService pluginParseService, boolean isFromOnce) {
		this(pointId, item, pluginParseService, Boolean.FALSE, isFromOnce);
	}

	/**
	 * Sets straightwayParse to false and isFromOnce to true.
	 */
	public PluginInfoModel(String pointId, String item, IPluginParseService pluginParseService) {
		this(pointId, item, pluginParseService, Boolean.FALSE, Boolean.TRUE);
	}

	/**
	 *
	 * @param pointId
	 * @param item
	 * @param pluginParseService
	 * @param straightwayParse true：扫描到插件，立即解析
	 *                         false: 不立即解析
	 */
	public PluginInfoModel(String pointId, String item, IPluginParseService pluginParseService, boolean straightwayParse, boolean isFromOnce) {
		this.pointId = pointId;
		this.item = item;
		this.pluginParseService = pluginParseService;
		this.straightwayParse = straightwayParse;
		this.isFromOnce = isFromOnce;
	}

	/**
	 * straightwayParse can still be changed after construction, so readers should consult it at
	 * the point of use.
	 */
	public void setStraightwayParse(boolean straightwayParse) {
		this.straightwayParse = straightwayParse;
	}

	public String getPointId() {
		return pointId;
	}

	public String getItem() {
		return item;
	}

	public IPluginParseService getPluginParseService() {
		return pluginParseService;
	}

	public boolean isStraightwayParse() {
		return straightwayParse;
	}

	public boolean isFromOnce() {
		return isFromOnce;
	}

	public void setFromOnce(boolean fromOnce) {
		isFromOnce = fromOnce;
	}

	public boolean isIsload() {
		return isload;
	}

	/**
	 * isload is volatile, so a value written here by one thread is seen by later reads on other
	 * threads; the other flags have no such guarantee.
	 */
	public void setIsload(boolean isload) {
		this.isload = isload;
	}
}
