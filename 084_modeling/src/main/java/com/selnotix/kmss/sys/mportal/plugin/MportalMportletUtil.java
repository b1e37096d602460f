package com.selnotix.kmss.sys.mportal.plugin;

import com.selnotix.kmss.sys.mportal.xml.SysMportalMportlet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the mobile portal's portlets, keyed by portlet id.
 */
public class MportalMportletUtil {

	private static final Map<String, SysMportalMportlet> MPORTLETS = new ConcurrentHashMap<String, SysMportalMportlet>();

	public static Map<String, SysMportalMportlet> getMportals() {
		return MPORTLETS;
	}
}
