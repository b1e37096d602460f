/*
 * Holds two static, thread-safe maps and hands them out as they are. Callers read and write them
 * directly through the getters. These maps are separate from the ones in SysUiPluginUtil, even
 * though they hold the same types.
 */
package com.selnotix.kmss.sys.portal.cloud;

import com.selnotix.kmss.sys.ui.xml.model.SysUiPortlet;
import com.selnotix.kmss.sys.ui.xml.model.SysUiSource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Portlets and data sources offered to the cloud portal, by key.
 */
public class CloudPortalCache {

	private static final Map<String, SysUiPortlet> PORTLETS = new ConcurrentHashMap<String, SysUiPortlet>();

	private static final Map<String, SysUiSource> SOURCES = new ConcurrentHashMap<String, SysUiSource>();

	/**
	 * Returns the live map itself, not a copy: a put through it changes what every caller sees.
	 */
	public static Map<String, SysUiPortlet> getPortlets() {
		return PORTLETS;
	}

	public static Map<String, SysUiSource> getSources() {
		return SOURCES;
	}
}
