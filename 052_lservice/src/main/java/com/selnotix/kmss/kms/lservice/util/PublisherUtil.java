/*
 * Collects the service objects of extensions named publisher into a cached list of IPublisher. The
 * list is loaded once with double-checked locking on the class and published through a volatile
 * field.
 */
package com.selnotix.kmss.kms.lservice.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.kms.lservice.events.IPublisher;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布者插件扩展点工具类
 * 
 */
public class PublisherUtil {
	
	// 扩展点名称
	private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.kms.lservice";
	// 扩展点参数
	private static final String PUBLISH_ITEM = "publisher";
	private static final String PARAM_SERVICE = "service";

	// 存储发布者对象
	private static volatile List<IPublisher> publishers = new ArrayList<IPublisher>();

	/**
	 * 获取全部扩展点为publisher的扩展点，并将扩展点的service服务以List方式返回
	 * 
	 * @return List<IPublisher>
	 */
	public static List<IPublisher> getPublishers() {
		// This unlocked check relies on publishers only ever being replaced whole; if no publisher
		// extension exists the list stays empty and the scan runs on each call.
		if (!publishers.isEmpty()) {
			return publishers;
		}
		synchronized (PublisherUtil.class) {
			if (!publishers.isEmpty()) {
				return publishers;
			}
			List<IPublisher> list = new ArrayList<IPublisher>();
			IExtensionPoint exsionPoint = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
			for (IExtension e : exsionPoint.getExtensions()) {
				if (PUBLISH_ITEM.equals(e.getAttribute("name"))) {
					// The service parameter value is cast to IPublisher, so an extension whose
					// service has another type throws ClassCastException here.
					list.add((IPublisher) Plugin.getParamValue(e,
							PARAM_SERVICE));
				}
			}
			publishers = list;
		}
		return publishers;
	}
}
