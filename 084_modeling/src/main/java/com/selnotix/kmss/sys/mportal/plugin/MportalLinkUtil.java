package com.selnotix.kmss.sys.mportal.plugin;

import com.selnotix.kmss.sys.mportal.xml.SysMportalMlink;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the mobile portal's module links, keyed by link id.
 */
public class MportalLinkUtil {

	private static final Map<String, SysMportalMlink> MLINKS = new ConcurrentHashMap<String, SysMportalMlink>();

	public static Map<String, SysMportalMlink> getMlinks() {
		return MLINKS;
	}

	/** adds the link, replacing one with the same id */
	public static void registerMLink(SysMportalMlink link) {
		MLINKS.put(link.getId(), link);
	}
}
