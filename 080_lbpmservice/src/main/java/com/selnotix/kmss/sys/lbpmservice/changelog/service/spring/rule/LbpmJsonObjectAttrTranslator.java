/*
 * Handles attributes whose old and new values are JSON objects. translate splits the change into
 * one sub-change per displayProperty entry, each carrying the group and that property's old and
 * new values. Each sub-change goes to the property's translator bean, and non-blank descriptions
 * are joined with "<br/>". translateValue turns a single object value into text through the
 * translator of one property.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * json对象转译器，用以对象属性字段转译
 *
 */
public class LbpmJsonObjectAttrTranslator extends AbstractLbpmAttrTranslator {

	@SuppressWarnings("unchecked")
	@Override
	public String translate(JSONObject changeLog,
			JSONObject attrConfig) {
		List<String> changes = new ArrayList<>();
		if(attrConfig.containsKey("displayProperty")) {
			JSONObject displayProperty = attrConfig.getJSONObject("displayProperty");
			String group = attrConfig.getString("group");
			for(Iterator<Map.Entry<String, JSONObject>> iterator = displayProperty.entrySet().iterator();iterator.hasNext();) {
				Map.Entry<String, JSONObject> propertyEntry = iterator.next();
				String name = propertyEntry.getKey();
				JSONObject propertyConfig = propertyEntry.getValue();
				String translatorName = propertyConfig.getString("translator");
				IAttrTranslator translator = (IAttrTranslator) SpringBeanUtil.getBean(translatorName);
				// The old and new values are re-read and re-parsed once for each property.
				String oldVal = changeLog.getString("oldValue");
				String newVal = changeLog.getString("newValue");
				JSONObject attrChangeObj = new JSONObject();
				attrChangeObj.put("group", group);
				String oldValStr = "";
				String newValStr = "";
				// A missing or empty side stays "", so an object that was added or removed still
				// compares against empty text.
				if(StringUtil.isNotNull(oldVal)) {
					JSONObject oldValObj = JSONObject.fromObject(oldVal);
					if(oldValObj.containsKey(name)) {
						oldValStr = oldValObj.getString(name);
					}
				}
				attrChangeObj.put("oldValue", oldValStr);
				if(StringUtil.isNotNull(newVal)) {
					JSONObject newValObj = JSONObject.fromObject(newVal);
					if(newValObj.containsKey(name)) {
						newValStr = newValObj.getString(name);
					}
				}
				attrChangeObj.put("newValue", newValStr);
				// The sub-change holds only the group, oldValue and newValue, so the delegate sees
				// no other change log fields.
				String changeDesc = translator.translate(attrChangeObj,propertyConfig);
				// Blank descriptions are skipped so that no empty row is joined in.
				if(StringUtils.isNotBlank(changeDesc)) {
					changes.add(changeDesc);	
				}
			}
		}
		return StringUtil.join(changes,"<br/>");
	}

	@SuppressWarnings("unchecked")
	@Override
	public String translateValue(String messageKey, String value,
			JSONObject config) {
		// A null or empty value yields "".
		if(StringUtil.isNotNull(value)) {
			JSONObject valObj = JSONObject.fromObject(value);
			if(config.containsKey("displayProperty")) {
				JSONObject displayProperty = config.getJSONObject("displayProperty");
				for(Iterator<Map.Entry<String, JSONObject>> iterator = displayProperty.entrySet().iterator();iterator.hasNext();) {
					Map.Entry<String, JSONObject> propertyEntry = iterator.next();
					String name = propertyEntry.getKey();
					String propertyVal = valObj.containsKey(name) ? valObj.getString(name) : "";
					JSONObject propertyConfig = propertyEntry.getValue();
					String translatorName = propertyConfig.getString("translator");
					IAttrTranslator translator = (IAttrTranslator) SpringBeanUtil.getBean(translatorName);
					// Returns inside the loop, so only the first displayProperty entry in the
					// JSONObject's iteration order is translated. A missing property is passed on
					// as "".
					return translator.translateValue(null,propertyVal,propertyConfig);
				}
			}
		}
		return "";
	}

}
