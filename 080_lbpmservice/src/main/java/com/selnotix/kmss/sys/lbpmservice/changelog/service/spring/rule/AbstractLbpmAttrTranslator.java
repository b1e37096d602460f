/*
 * Turns one recorded attribute change into a readable sentence built from resource strings. The
 * context overload unpacks the change entry and attribute configuration for the JSON overload,
 * which builds the sentence. Value texts come from a resource key made of the value key, a dot and
 * the raw value; for example, valKey x and value 1 give x.1.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class AbstractLbpmAttrTranslator implements IAttrTranslator , ILbpmTemplateChangeLogConstant{
	
	
	/**
	 * 获取修改属性的文本描述
	 * @param translateContext
	 * @return
	 */
	public String translate(LbpmChangeLogTranslateContext translateContext) {
		JSONObject changeLog = translateContext.getChangeLog();
		JSONObject attrConfig = translateContext.getAttrConfig();
		String translate = translate(changeLog,attrConfig);
		return translate;
		
	}
	
	@Override
	public String translate(JSONObject changeLog,JSONObject attrConfig) {
		StringBuffer buffer = new StringBuffer();
		String group = changeLog.getString(CONFIG_GROUP);
		String messageKey = attrConfig.getString(CONFIG_RES_KEY);
		String valMessageKey = "";
		// valKey is optional, while group and resKey are read without a presence check.
		if(attrConfig.containsKey(CONFIG_VAL_KEY)) {
			valMessageKey = attrConfig.getString(CONFIG_VAL_KEY);
		}
		String oldValue = changeLog.getString(OLD_VALUE);
		String newValue = changeLog.getString(NEW_VALUE);
		if(StringUtil.isNull(oldValue)) {
			oldValue = "";
		}
		if(oldValue.equals(newValue)) {
			return "";
		}
		boolean resKeyReplaceGroup = false;
		// Only the key's presence matters, not its value. When present, the attribute name takes
		// the bracketed group position and is not repeated after it.
		if(attrConfig.containsKey(CONFIG_KEY_REPLACE_GROUP)) {
			resKeyReplaceGroup = true;
		}
		String groupText = ResourceUtil.getString(group);
		String nameText = ResourceUtil.getString(messageKey);
		if(resKeyReplaceGroup) {
			groupText = nameText;
		}
		String oldValueText = translateValue(valMessageKey, oldValue, attrConfig);
		String newValueText = translateValue(valMessageKey, newValue, attrConfig);
		buffer.append("【");
		buffer.append(groupText);
		buffer.append("】 ");
		if(!resKeyReplaceGroup) {
			buffer.append(nameText);
		}
		buffer.append(" 由 ");
		buffer.append(oldValueText);
		buffer.append(" 变更为  ");
		buffer.append(newValueText);
		return buffer.toString();
	}

	@Override
	public String translateValue(String messageKey, String value, JSONObject config) {
		return translateValue(messageKey, value);
	}
	
	
	
	/**
	 * 获取枚举的值的文本描述
	 * @param messageKey
	 * @param val
	 * @return
	 */
	public String translateValue(String messageKey,String val) {
		return ResourceUtil.getString(messageKey + MESSAGE_KEY_DELEMITER + val);
	}

	/**
	 * 判断是否json
	 * @param val
	 * @return
	 */
	public boolean isJSONArray(String val) {
		// Null or empty input is false; any text that JSONArray.fromObject accepts without
		// throwing counts as true.
		if(StringUtil.isNull(val)) {
			return false;
		}
		boolean flag = true;
		try{
		   JSONArray.fromObject(val);
		   return flag;
		}
		catch(Exception e){
		   flag = false;
		   return flag;
		}
	}

}
