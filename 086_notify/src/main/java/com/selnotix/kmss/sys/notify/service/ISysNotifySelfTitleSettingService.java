/*
 * Declares custom title settings: reading a language map for a bundle, method and class loader
 * name, saving one language's title from a key, value and JSON object, and checking whether a
 * bundle is unique.
 */
package com.selnotix.kmss.sys.notify.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.Map;

import net.sf.json.JSONObject;

public interface ISysNotifySelfTitleSettingService extends IBaseService {

	public Map getBundleLang(String fdBundle, String fdMethod,
							 String contextClassLoader) throws Exception;

	public void saveLangTitle(String key, String value, JSONObject jsonObject,
			String lang) throws Exception;

	public Boolean checkBundleUnique(String fdBundle) throws Exception;

}
