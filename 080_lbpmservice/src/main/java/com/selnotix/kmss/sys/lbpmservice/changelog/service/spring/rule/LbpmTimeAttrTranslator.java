/*
 * Turns a change-log entry for a day;hour;minute setting into readable text. translate reads the
 * group and the old and new values from the change-log JSON, and the resource keys from the
 * attribute config. It skips unchanged values and writes text of the form 【group】 name 由 old 变更为
 * new. translateValue fills the {day}, {hour} and {min} placeholders of a resource template from
 * one semicolon-separated value.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

/**
 * 时间处理器
 */
public class LbpmTimeAttrTranslator extends AbstractLbpmAttrTranslator {

	/**
	 * Needs at least three parts: "1;2;30" fills {day}=1, {hour}=2 and {min}=30. A value such as
	 * "1;2" yields an empty string, and so does ";;", because split drops trailing empty parts.
	 */
	@Override
	public String translateValue(String messageKey, String val) {
		String[] valArr = val.split(";");
		if (valArr.length < 3) {
			return "";
		}
		String day = valArr[0];
		String hour = valArr[1];
		String min = valArr[2];
		String valueText = ResourceUtil.getString(messageKey);
		valueText = valueText.replace("{day}", day);
		valueText = valueText.replace("{hour}", hour);
		valueText = valueText.replace("{min}", min);
		return valueText;
	}

	@Override
	public String translate(JSONObject changeLog, JSONObject attrConfig) {
		StringBuffer buffer = new StringBuffer();
		String group = changeLog.getString("group");
		String messageKey = attrConfig.getString("resKey");
		String valMessageKey = "";
		if (attrConfig.containsKey("valKey")) {
			valMessageKey = attrConfig.getString("valKey");
		}
		String oldValue = changeLog.getString("oldValue");
		String newValue = changeLog.getString("newValue");
		if (StringUtil.isNull(oldValue)) {
			oldValue = "";
		}
		// 对比前后值没有改变
		if (oldValue.equals(newValue)) {
			return "";
		}
		// An unset value changing to all zeros counts as no change, signalled by null rather than
		// the empty string returned for equal values.
		if (";;".equals(oldValue) && "0;0;0".equals(newValue)) {
			return null;
		}
		boolean resKeyReplaceGroup = false;
		if (attrConfig.containsKey("resKeyReplaceGroup")) {
			resKeyReplaceGroup = true;
		}
		String groupText = ResourceUtil.getString(group);
		String nameText = ResourceUtil.getString(messageKey);
		// Any resKeyReplaceGroup entry, whatever its value, puts the attribute name inside the
		// brackets and leaves out the separate name.
		if (resKeyReplaceGroup) {
			groupText = nameText;
		}
		String oldValueText = translateValue(valMessageKey, oldValue, attrConfig);
		String newValueText = translateValue(valMessageKey, newValue, attrConfig);
		buffer.append("【");
		buffer.append(groupText);
		buffer.append("】 ");
		if (!resKeyReplaceGroup) {
			buffer.append(nameText);
		}
		buffer.append(" 由 ");
		buffer.append(oldValueText);
		buffer.append(" 变更为  ");
		buffer.append(newValueText);
		return buffer.toString();
	}

}
