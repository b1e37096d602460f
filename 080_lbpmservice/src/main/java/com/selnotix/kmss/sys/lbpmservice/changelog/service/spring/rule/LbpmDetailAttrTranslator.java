/*
 * Formats changes to attributes whose values are JSON arrays of objects. translate writes a group
 * and name header followed by the old and new text, but only when the config has a
 * displayProperty. translateValue walks each array element and each configured property, and
 * fetches the property's translator bean by name. Nested detail translators recurse into their own
 * displayProperty, while other translators get the optional valKey as the message key. Property
 * texts within one element are joined with "-", and elements are joined with "##".
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 字段转译器，用以转译对象类型字段的值（包含字段以及字段配置）
 *
 */
public class LbpmDetailAttrTranslator extends AbstractLbpmAttrTranslator {

	@Override
	public String translate(
			JSONObject changeLog, JSONObject attrConfig) {
		String oldVal = changeLog.getString("oldValue");
		String newVal = changeLog.getString("newValue");
		StringBuffer sb = new StringBuffer();
		
		// Without a displayProperty there is nothing to show, so the result is an empty string.
		if(attrConfig.containsKey("displayProperty")) {
			JSONObject displayProperty = attrConfig.getJSONObject("displayProperty");
			sb.append(getDesc(attrConfig));
			sb.append(" 旧值： ");
			sb.append(translateValue(oldVal, displayProperty));
			sb.append(" 新值： ");
			sb.append(translateValue(newVal, displayProperty));
		}
		return sb.toString();
	}

	/**
	 * Builds text such as "【Group】 Name " from resource lookups, and skips either part when its
	 * key is absent.
	 */
	private String getDesc(JSONObject attrConfig) {
		StringBuffer sb = new StringBuffer();
		if(attrConfig.containsKey("group")) {
			String groupText = ResourceUtil.getString(attrConfig.getString("group"));
			sb.append("【");
			sb.append(groupText);
			sb.append("】");
		}
		if(attrConfig.containsKey("resKey")) {
			String nameText = ResourceUtil.getString(attrConfig.getString("resKey"));
			sb.append(" ");
			sb.append(nameText);
			sb.append(" ");
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	public String translateValue(
			String value, JSONObject displayProperty) {
		// A null or empty value gives empty text, so the value is never parsed.
		if(StringUtil.isNull(value)) {
			return "";
		}
		List<String> translateTexts = new ArrayList<>();
		// itemText is reused across elements and is cleared only after an element that produced
		// text. An element that produced none leaves it empty anyway.
		List<String> itemText = new ArrayList<>();
		JSONArray valArr = JSONArray.fromObject(value);
		for(int i = 0; i < valArr.size(); i++) {
			Object obj = valArr.get(i);
			// Array entries that are not JSON objects contribute nothing.
			if(obj instanceof JSONObject) {
				JSONObject item = (JSONObject) obj;
				for(Iterator<Map.Entry<String, JSONObject>> iterator = displayProperty.entrySet().iterator();iterator.hasNext();) {
					Map.Entry<String, JSONObject> propertyEntry = iterator.next();
					String name = propertyEntry.getKey();
					JSONObject propertyConfig = propertyEntry.getValue();
					String translatorName = propertyConfig.getString("translator");
					// The translator bean is looked up by its configured name for every property
					// of every element.
					IAttrTranslator translator = (IAttrTranslator) SpringBeanUtil.getBean(translatorName);
					String translateValue = "";
					if(item.containsKey(name)) {
						String propertyVal = item.getString(name);
						// A nested list recurses with the property's own displayProperty, so
						// arrays inside elements are flattened into this element's text.
						if(translator instanceof LbpmDetailAttrTranslator) {
							LbpmDetailAttrTranslator detailAttrTranslator = (LbpmDetailAttrTranslator) translator;
							translateValue = detailAttrTranslator.translateValue(propertyVal,propertyConfig.getJSONObject("displayProperty"));
							if(StringUtil.isNotNull(translateValue)) {
								translateValue = StringUtil.linkString("-", "-", translateValue);
							}
						}else {
							String resKey = null;
							if(propertyConfig.containsKey("valKey")) {
								resKey = propertyConfig.getString("valKey");
							}
							// resKey stays null unless the property config supplies a valKey.
							translateValue = translator.translateValue(resKey,propertyVal,propertyConfig);
						}
					}
					// Properties that are missing from the element, or that translate to empty
					// text, are dropped, so they add no stray separators.
					if(StringUtil.isNotNull(translateValue)) {
						itemText.add(translateValue);
					}
				}
				if(!ArrayUtil.isEmpty(itemText)) {
					translateTexts.add(StringUtil.join(itemText, "-"));
					itemText.clear();
				}
			}
		}
		// Example: two elements that each yield "A" and "B" give "A-B##A-B".
		return StringUtil.join(translateTexts,"##");
	}

	
}
