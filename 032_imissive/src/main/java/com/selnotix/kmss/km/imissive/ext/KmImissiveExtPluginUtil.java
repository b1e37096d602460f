/*
 * Reads the plugins registered under one extension point for two kinds of item, supervise and
 * meeting topic. It exposes them in two ways. The list getters wrap each extension's key, name,
 * provider and optional order into a plugin object and cache the result in a static field on first
 * call. Later registry changes are therefore not seen by these getters. The by-key lookups skip
 * the cache, query the registry on every call and return only the provider.
 */
package com.selnotix.kmss.km.imissive.ext;

import com.selnotix.kmss.common.interfaces.IMeetingTopicProvider;
import com.selnotix.kmss.common.interfaces.ISuperviseProvider;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class KmImissiveExtPluginUtil {
	/**
	 * A single extension point serves both item kinds; the item name ("extendSupervise" or
	 * "extendMeetingTopic") tells them apart.
	 */
	private static final String POINT_ID = "com.selnotix.kmss.km.imissive.business";

	/**
	 * Null means not loaded yet. Once built, the list is never reset, and every caller gets the
	 * same instance, so a change made by one caller is seen by all later callers.
	 */
	private static List<ISupervisePlugin> superviseExtensionList = null;

	private static List<IMeetingTopicPlugin> topicExtensionList = null;

	/**
	 * Static synchronized, so the null check and the fill run under the class lock and two first
	 * callers cannot both build the list.
	 */
	public static synchronized List<ISupervisePlugin> getSuperviseExtensionList() {

		if (superviseExtensionList == null) {
			IExtension[] extensions = Plugin.getExtensions(POINT_ID, "*",
					"extendSupervise");
			superviseExtensionList = new ArrayList<ISupervisePlugin>();
			for (IExtension e : extensions) {
				ISupervisePlugin p = new ISupervisePlugin();
				p.setKey(Plugin.getParamValueString(e, "key"));
				p.setName(Plugin.getParamValueString(e, "name"));
				p.setProvider((ISuperviseProvider)Plugin.getParamValue(e, "provider"));
				String order = Plugin.getParamValueString(e, "order");
				if (StringUtil.isNotNull(order)) {
					// When the order parameter is absent the plugin keeps its default order. A
					// non-numeric value makes Integer.parseInt throw NumberFormatException out of
					// this method.
					p.setOrder(Integer.parseInt(order));
				}
				superviseExtensionList.add(p);
			}
		}
		return superviseExtensionList;

	}

	/**
	 * Same pattern as the supervise list but with its own cache field, so each list loads on its
	 * own first call.
	 */
	public static synchronized List<IMeetingTopicPlugin> getTopicExtensionList() {
		if (topicExtensionList == null) {
			IExtension[] extensions = Plugin.getExtensions(POINT_ID, "*",
					"extendMeetingTopic");
			topicExtensionList = new ArrayList<IMeetingTopicPlugin>();
			for (IExtension e : extensions) {
				IMeetingTopicPlugin p = new IMeetingTopicPlugin();
				p.setKey(Plugin.getParamValueString(e, "key"));
				p.setName(Plugin.getParamValueString(e, "name"));
				p.setProvider((IMeetingTopicProvider)Plugin.getParamValue(e, "provider"));
				String order = Plugin.getParamValueString(e, "order");
				if (StringUtil.isNotNull(order)) {
					p.setOrder(Integer.parseInt(order));
				}
				topicExtensionList.add(p);
			}
		}
		return topicExtensionList;
	}

	/**
	 * Returns null when no "extendSupervise" extension has the given key; no cached list is
	 * consulted or filled.
	 */
	public static ISuperviseProvider getSuperviseProviderByKey(String fdKey) {
		ISuperviseProvider superviseProvider = null;
		IExtension[] extensions = Plugin.getExtensions(POINT_ID, "*",
				"extendSupervise");
		IExtension e = Plugin.getExtension(extensions, "key", fdKey);
		if (e != null) {
			superviseProvider = (ISuperviseProvider)Plugin.getParamValue(e, "provider");
		}
		return superviseProvider;
	}

	/**
	 * Meeting-topic counterpart of getSuperviseProviderByKey; returns null when the key is not
	 * registered.
	 */
	public static IMeetingTopicProvider getTopicProviderByKey(String fdKey) {
		IMeetingTopicProvider meetingTopicProvider = null;
		IExtension[] extensions = Plugin.getExtensions(POINT_ID, "*",
				"extendMeetingTopic");
		IExtension e = Plugin.getExtension(extensions, "key", fdKey);
		if (e != null) {
			meetingTopicProvider = (IMeetingTopicProvider)Plugin.getParamValue(e, "provider");
		}
		return meetingTopicProvider;
	}
}
