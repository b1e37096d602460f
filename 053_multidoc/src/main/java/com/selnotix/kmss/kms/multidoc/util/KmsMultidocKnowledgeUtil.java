/*
 * Reads the subside settings: the template text is parsed as a JSON array, and the first entry
 * whose fdField equals key gives its value.
 */
package com.selnotix.kmss.kms.multidoc.util;

import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 文档知识工具类
 */
public class KmsMultidocKnowledgeUtil {

	/**
	 * 沉淀配置中，知识属性 key 对应的来源文档字段名；配置中没有该属性时返回 null。
	 * 配置为 JSON 数组，每项的 fdField 是属性，value 是来源字段。
	 */
	public static String getFieldName(KmsMultidocSubside kmsMultidocSubside,
			String key) {
		String tmpXml = kmsMultidocSubside.getFdTmpXml();
		if (StringUtil.isNull(tmpXml)) {
			return null;
		}
		JSONArray array = JSONArray.fromObject(tmpXml);
		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = array.getJSONObject(i);
			// key must not be null. When several entries name the same field, the first one wins.
			if (key.equals(obj.getString("fdField"))) {
				return obj.getString("value");
			}
		}
		return null;
	}
}
