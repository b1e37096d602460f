package com.selnotix.kmss.sys.ui.util;

import com.selnotix.kmss.web.filter.ResourceCacheFilter;

/**
 * Moves the mobile resource URL version on, so clients load freshly compressed scripts instead of
 * their cached copies.
 */
public class ResourceCacheListener {

	public static void updateResourceCache() {
		ResourceCacheFilter.mobileCache = String.valueOf(System.currentTimeMillis());
	}
}
