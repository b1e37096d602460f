/*
 * Loads the mobile process-category configuration from a JSON file under the web content path,
 * resolves each entry's message key to display text, and caches entries by model name in a shared
 * static map. Both methods synchronize on the class, so loading and reading never interleave.
 */
package com.selnotix.kmss.fssc.mobile.util;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;

public class FsscMobileParseUtil {

	/**
	 * Shared cache keyed by fdModelName; parseJsonFile adds to it without clearing it first.
	 */
	private static Map<String, Map<String, String>> cateMap = new HashMap<String, Map<String, String>>();

	/**
	 * 加载移动端流程类别表单模块配置Json
	 */
	public static synchronized Map<String, Map<String, String>> getMobileCategoryMap()
			throws Exception {
		// An empty map means not yet loaded; if the file yields no valid entries, every call reads
		// the file again.
		if (cateMap.isEmpty()) {
			cateMap = parseJsonFile();
		}
		return cateMap;
	}

	public static synchronized Map<String, Map<String, String>> parseJsonFile()
			throws Exception {
		String path = ConfigLocationsUtil.getWebContentPath();
		String dir = path
				+ "/fssc/mobile/resource/json/FsscMobileCategoryConfig.json";
		File filePath = new File(dir);
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		String input = FileUtils.readFileToString(filePath, "UTF-8");
		Map<String, Object> map = JSONObject.fromObject(input);
		if (map != null) {
			dataList = (List<Map<String, String>>) map.get("datas");
		}
		if (!ArrayUtil.isEmpty(dataList)) {
			int size = dataList.size();
			for (int i = 0; i < size; i++) {
				Map<String, String> dataMap = dataList.get(i);
				String fdModelName = dataMap.containsKey("fdModelName")
						? dataMap.get("fdModelName") : "";
				String messageKey = dataMap.containsKey("messageKey")
						? dataMap.get("messageKey") : "";
				if (StringUtil.isNotNull(messageKey)) {
					// messageKey 形如 "资源包:资源键" 时按指定资源包取文本
					if (messageKey.indexOf(":") > -1) {
						// For "bundle:key" this calls getString("key", "bundle"), overwriting
						// messageKey in the entry itself.
						dataMap.put("messageKey", ResourceUtil.getString(
								messageKey.split(":")[1], messageKey.split(":")[0]));
					} else {
						dataMap.put("messageKey",
								ResourceUtil.getString(messageKey));
					}
					if (StringUtil.isNotNull(fdModelName)
							&& dataMap.containsKey("messageKey")
							&& StringUtil.isNotNull(dataMap.get("messageKey"))) {
						// A later entry with the same fdModelName replaces an earlier one.
						cateMap.put(fdModelName, dataMap);
					}
				}
			}
		}
		return cateMap;
	}
}
