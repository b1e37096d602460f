/*
 * Translates basic values into resource text. A value given as a JSON array or a ";" list is split
 * into items, "true" and "false" are mapped to "1" and "0", and each item is looked up under
 * messageKey plus "." plus the item. The resulting texts are joined with ";".
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

/**
 * 普通属性转译器，用以基础类型的属性转译
 * </br>
 * 转译值 不是字符串值，而是 取值的key，最终key拼接后message获取
 *
 */
public class LbpmSimpleAttrTranslator extends AbstractLbpmAttrTranslator {

	@Override
	public String translateValue(String messageKey, String value) {
		return getTextByValue(messageKey,value);
	}

	/**
	 * Maps booleans onto numeric codes so that flags share message keys with code values. Example:
	 * messageKey "k" with value "true;2" looks up "k.1" and "k.2".
	 */
	public String getValue(String value) {
		if("true".equals(value)) {
			return "1";
		}
		if("false".equals(value)) {
			return "0";
		}
		return value;
	}
	
	public String getTextByValue(String messageKey,String value) {
		List<String> texts = new ArrayList<String>();
		if(StringUtil.isNotNull(value)) {
			// A JSON array is first flattened into ";"-joined text so it splits the same way as a
			// plain list.
			boolean jsonArray = isJSONArray(value);
			if(jsonArray) {
				JSONArray valArr = JSONArray.fromObject(value);
				value = StringUtil.join(valArr,";");
			}
			String[] vals = value.split(";");
			for (int i = 0; i < vals.length; i++) {
				String canApplyValue = getValue(vals[i]);
				String valueMessageKey = getValueMessageKey(messageKey,canApplyValue);
				String text = ResourceUtil.getString(valueMessageKey);
				texts.add(text);
			}
			return StringUtil.join(texts,";");
		}
		// An empty value retries with "default", which reads the key messageKey plus ".default".
		return getTextByValue(messageKey,"default");
	}

	public String getValueMessageKey(String messageKey,String value) {
		return messageKey + "." + value;
	}
}
