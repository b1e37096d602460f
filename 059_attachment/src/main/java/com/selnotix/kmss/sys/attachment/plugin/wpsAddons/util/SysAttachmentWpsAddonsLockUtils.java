package com.selnotix.kmss.sys.attachment.plugin.wpsAddons.util;

import com.selnotix.kmss.sys.cache.KmssCache;

/**
 * Edit locks that the WPS add-in takes on attachments, kept in the KmssCache region of this
 * class (attachment id to the locking user).
 */
public class SysAttachmentWpsAddonsLockUtils {

	private static KmssCache getCache() {
		return new KmssCache(SysAttachmentWpsAddonsLockUtils.class);
	}

	/** Releases every edit lock, e.g. those left behind by editors that were closed abruptly. */
	public static void forceUnlock() {
		KmssCache cache = getCache();
		cache.remove(cache.getCacheKeys());
	}
}
