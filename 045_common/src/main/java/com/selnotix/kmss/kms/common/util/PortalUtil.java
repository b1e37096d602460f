/*
 * Holds attribute key names for the current portal and theme. Caches the full-text search
 * configurations and the search model in static fields shared by all callers.
 */
package com.selnotix.kmss.kms.common.util;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.model.KmsFtsearchConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PortalUtil {

	public static String CURRENT_KMSPORTAL_ID = "CurrentKmsPortalId";
	
	public static String CURRENT_KMSPORTAL_THEME = "CurrentKmsTheme";
	

	private static String searchModel = null;

	private static List<KmsFtsearchConfig> searchs = null;

	public static void updateSearchList() {
		try {
			IBaseService kmsFtsearchConfigService = (IBaseService) SpringBeanUtil
					.getBean("kmsFtsearchConfigService");
			// Defaults sort first. If loading throws, the error is only printed and the previous
			// list, possibly still null, stays.
			searchs = kmsFtsearchConfigService.findList(null,
					"kmsFtsearchConfig.fdIsDefault desc");
			if (searchs == null) {
				searchs = new ArrayList<>();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String searchModel() {
		// Computed once: "elasticsearch" gives "third", any other engine type gives "default".
		if (StringUtil.isNull(searchModel)) {
			String engineType = ResourceUtil
					.getKmssConfigString("sys.ftsearch.config.engineType");
			if ("elasticsearch".equals(engineType)) {
				searchModel = "third";
			} else {
				searchModel = "default";
			}
		}
		return searchModel;
	}
}
