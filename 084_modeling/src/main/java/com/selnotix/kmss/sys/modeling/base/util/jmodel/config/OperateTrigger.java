/*
 * Pairs a trigger field with the TextValue expression that holds its trigger logic. It also offers
 * a helper that turns a JSON array under a key into a list of these objects.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.config;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 流动字段值赋值配置
 */
public class OperateTrigger {
	private OperateTriggerEle ele;// 触发字段

	private TextValue expression;// 触发逻辑

	public OperateTriggerEle getEle() {
		return ele;
	}

	public void setEle(OperateTriggerEle ele) {
		this.ele = ele;
	}

	public TextValue getExpression() {
		return expression;
	}

	public void setExpression(TextValue expression) {
		this.expression = expression;
	}

	/**
	 * JsonArray String 转 java对像集合
	 *
	 * @param key
	 *            数组所在的key
	 */
	public static List<OperateTrigger> swapArrayList(JSONObject json,
			String key) {
		// Returns a new empty ArrayList when json is null, when the key fails
		// StringUtil.isNotNull, or when the key is absent. Otherwise json-lib maps each array
		// element to an OperateTrigger bean, and the raw cast skips any generic type check.
		if (json != null && StringUtil.isNotNull(key)
				&& json.containsKey(key)) {
			JSONArray array = json.getJSONArray(key);
			return (List) JSONArray.toCollection(array,OperateTrigger.class);
		}
		return new ArrayList<>();
	}
}
