/*
 * Holds one extra key/value item attached to a notification. Its value comes from one of five
 * sources, chosen by the setter used: a plain string, a message key, a model property, a date, or
 * a caller-supplied JSON array. Each setter records a NotifyExtendContentValueMode. getValue(lang)
 * uses that mode to resolve the display text directly, through the resource bundle, or by
 * searching the per-language langValues array. toJson and fromJson carry every field, including
 * the mode, so an item keeps its behaviour across serialization.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 通知中的扩展信息实体类
 * 
 */
public class NotifyExtendContent {
	public NotifyExtendContent() {

	}

	public NotifyExtendContent(String key) {
		this.key = key;
	}

	/**
	 * 标识key(对外)
	 */
	private String key;

	/**
	 * 扩展信息标题(直接显示)
	 */
	private String title;

	/**
	 * 扩展信息标题(国际化)
	 */
	private String titleMsgKey;

	/**
	 * 值类型
	 */
	private String type;

	/**
	 * 数据类型
	 */
	private String dataType;

	/**
	 * 扩展信息内容(直接显示)
	 */
	private String value;

	/**
	 * 扩展信息内容(国际化)
	 */
	private String valueMsgKey;
	/**
	 * 多语言值
	 * [{"value":"","lang":"default"},{"value":"","lang":"zh-cn"},
	 * {"value":"","lang":"en-us"}]
	 */
	private JSONArray langValues;

	/**
	 * 值类型
	 */
	private NotifyExtendContentValueMode valueMode;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleMsgKey() {
		return titleMsgKey;
	}

	public void setTitleMsgKey(String titleMsgKey) {
		this.titleMsgKey = titleMsgKey;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Also sets the mode to value, so getValue(lang) returns this string whatever the language.
	 */
	public void setValue(String value) {
		setValueMode(NotifyExtendContentValueMode.value);
		this.value = value;
	}

	public String getValueMsgKey() {
		return valueMsgKey;
	}

	/**
	 * Sets the mode to msgKey; getValue(lang) then looks the key up in the resource bundle for
	 * that language.
	 */
	public void setValueMsgKey(String valueMsgKey) {
		setValueMode(NotifyExtendContentValueMode.msgKey);
		this.valueMsgKey = valueMsgKey;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * The key is always written, even when null. Every other field is written only when
	 * StringUtil.isNotNull accepts it or it is non-null, so unset fields are left out of the JSON.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.accumulate("key", key);
		if (StringUtil.isNotNull(title)) {
			json.accumulate("title", title);
		}
		if (StringUtil.isNotNull(titleMsgKey)) {
			json.accumulate("titleMsgKey", titleMsgKey);
		}
		if (StringUtil.isNotNull(value)) {
			json.accumulate("value", value);
		}
		if (StringUtil.isNotNull(valueMsgKey)) {
			json.accumulate("valueMsgKey", valueMsgKey);
		}
		if (langValues != null) {
			json.accumulate("langValues", langValues);
		}
		// The mode is stored by its enum name so that fromJson can rebuild it with valueOf.
		if (valueMode != null) {
			json.accumulate("valueMode", valueMode.name());

		}
		if (StringUtil.isNotNull(type)) {
			json.accumulate("type", type);
		}
		if (StringUtil.isNotNull(dataType)) {
			json.accumulate("dataType", dataType);
		}
		return json;
	}

	/**
	 * Fills this instance in place and returns it; a null argument returns null and changes
	 * nothing. Fields absent from the JSON keep their current values.
	 */
	public NotifyExtendContent fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		// json-lib getString throws when the key is missing, so the input must always contain key.
		key = json.getString("key");
		if (json.containsKey("title")) {
			title = json.getString("title");
		}
		if (json.containsKey("titleMsgKey")) {
			titleMsgKey = json.getString("titleMsgKey");
		}
		if (json.containsKey("value")) {
			value = json.getString("value");
		}
		if (json.containsKey("valueMsgKey")) {
			valueMsgKey = json.getString("valueMsgKey");
		}
		if (json.containsKey("type")) {
			type = json.getString("type");
		}
		if (json.containsKey("dataType")) {
			dataType = json.getString("dataType");
		}
		if (json.containsKey("langValues")) {
			langValues = json.getJSONArray("langValues");
		}
		if (json.containsKey("langValues")) {
			langValues = json.getJSONArray("langValues");
		}
		if (json.containsKey("valueMode")) {
			// valueOf throws IllegalArgumentException for any name that is not one of the five
			// modes.
			valueMode = NotifyExtendContentValueMode.valueOf(json.getString("valueMode"));
		}
		return this;
	}

	/**
	 * Reads the model property once with a null language for the default node, then once per
	 * supported language. Example: with supported languages zh-CN and en-US, langValues ends up
	 * with three nodes, default, zh-CN and en-US, each holding that language's property value.
	 */
	public void setValue(IBaseModel mainModel, String modelNumberProperty) {
		setValueMode(NotifyExtendContentValueMode.model);
		JSONArray langValues = new JSONArray();
		String value = SysNotifyLangUtil.getModelPropValue(mainModel, modelNumberProperty, null);
		JSONObject langValueNode = new JSONObject();
		langValueNode.put("value", value);
		langValueNode.put("lang", "default");// 默认
		langValues.add(langValueNode);
		// A null supported-language list leaves only the default node.
		List<String> supportedLangs = SysLangUtil.getSupportedLangList();
		if (supportedLangs != null) {
			for (String lang : supportedLangs) {
				langValueNode = new JSONObject();
				String langStr = lang;
				value = SysNotifyLangUtil.getModelPropValue(mainModel, modelNumberProperty, langStr);
				langValueNode.put("value", value);
				langValueNode.put("lang", langStr);
				langValues.add(langValueNode);
			}
		}
		setLangValues(langValues);

	}

	/**
	 * Formats the same date once with the default language's locale and once for each supported
	 * language's locale. Each node therefore holds a locale-specific rendering of the same format
	 * pattern.
	 */
	public void setValue(Date date, String format) {
		setValueMode(NotifyExtendContentValueMode.date);
		JSONArray langValues = new JSONArray();
		String value = SysNotifyLangUtil.convertDateToString(date, format,
				ResourceUtil.getLocale(SysNotifyLangUtil.getDefaultLang()));
		JSONObject langValueNode = new JSONObject();
		langValueNode.put("value", value);
		langValueNode.put("lang", "default");// 默认
		langValues.add(langValueNode);
		List<String> supportedLangs = SysLangUtil.getSupportedLangList();
		if (supportedLangs != null) {
			for (String lang : supportedLangs) {
				langValueNode = new JSONObject();
				String langStr = lang;
				value = SysNotifyLangUtil.convertDateToString(date, format, ResourceUtil.getLocale(lang));
				langValueNode.put("value", value);
				langValueNode.put("lang", langStr);
				langValues.add(langValueNode);
			}
		}
		setLangValues(langValues);
	}

	/**
	 * The array is stored as given; getValue(lang) reads a lang and a value key from each node.
	 */
	public void setValue(JSONArray value) {
		setValueMode(NotifyExtendContentValueMode.json);
		setLangValues(value);
	}

	public JSONArray getLangValues() {
		return langValues;
	}

	private void setLangValues(JSONArray langValues) {
		this.langValues = langValues;
	}

	public NotifyExtendContentValueMode getValueMode() {
		return valueMode;
	}

	private void setValueMode(NotifyExtendContentValueMode valueMode) {
		this.valueMode = valueMode;
	}

	/**
	 * With no mode set, returns the plain value field. For the model, date and json modes, a
	 * case-insensitive match on lang returns at once; otherwise the default node's value is
	 * returned, or null if there is none. Example: nodes default=A, zh-CN=B and en-US=C give C for
	 * en-us and A for fr.
	 */
	public String getValue(String lang) {
		if (valueMode == null) {
			return value;
		}
		switch (valueMode) {
		case value:
			return value;
		case msgKey:
			// Looks up the message key with no arguments in the locale for lang.
			return ResourceUtil.getStringValue(valueMsgKey, null, ResourceUtil.getLocale(lang));
		case model:
		case date:
		case json:
			if (langValues == null) {
				return null;
			}
			String defaultValue = null;
			for (int i = 0; i < langValues.size(); i++) {
				JSONObject node = langValues.getJSONObject(i);
				String langStr = node.getString("lang");
				// default is matched case-sensitively. lang must be non-null once a non-default
				// node is reached, and every node needs a lang key.
				if (langStr.equals("default")) {
					defaultValue = node.getString("value");
				} else if (lang.equalsIgnoreCase(langStr)) {
					return node.getString("value");
				}
			}
			return defaultValue;
		}
		return null;

	}
}
