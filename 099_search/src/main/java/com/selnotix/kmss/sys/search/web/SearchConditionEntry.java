/*
 * Wraps one dictionary property as a search condition and exposes what a form needs to render it:
 * a type category, message key, dialog script, tree flag, default value, enum type and label. For
 * extended properties, labels can come from a language JSON object set after construction, with
 * the property's own label as fallback.
 */
package com.selnotix.kmss.sys.search.web;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.config.dict.SysDataDictUtil;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;
import java.util.Locale;

import net.sf.json.JSONObject;

public class SearchConditionEntry implements Serializable {

	private static final long serialVersionUID = -4392754522992416717L;
	
	public SearchConditionEntry(SysDictCommonProperty property) {
		this.property = property;
	}

	private String type;

	/**
	 * Computed on first call and cached, so later changes to the property's type are not seen.
	 */
	public String getType() {
		if (type == null) {
			type = getTypeString();
		}
		return this.type;
	}

	/**
	 * An enum type takes precedence over the data type. Example: type "Long" gives "number",
	 * "DateTime" gives "date", and any type not listed gives "foreign".
	 */
	private String getTypeString() {
		if (!StringUtil.isNull(property.getEnumType())) {
			return "enum";
		}
		String type = property.getType();
		if ("String".equals(type) || "RTF".equals(type)) {
			return "string";
		} else if ("Integer".equals(type) || "Long".equals(type)
				|| "Double".equals(type) || "BigDecimal".equals(type)) {
			return "number";
		} else if ("Date".equals(type) || "Time".equals(type)
				|| "DateTime".equals(type)) {
			return "date";
		}
		return "foreign";
	}

	public String getMessageKey() {
		return property.getMessageKey();
	}

	public boolean isHasDialogJS() {
		return StringUtil.isNotNull(property.getDialogJS());
	}

	public String getDialogJS(RequestContext requestContext, String idField,
			String nameField) {
		return SysDataDictUtil.getDialogJs(property, requestContext, idField,
				nameField, true);
	}

	public boolean isTreeModel() {
		if (property instanceof SysDictModelProperty) {
			return ((SysDictModelProperty) property).isTreeModel();
		}
		if (property instanceof SysDictComplexProperty) {
			return ((SysDictComplexProperty) property).isTreeModel();
		}
		return false;
	}

	public SysDictCommonProperty getProperty() {
		return property;
	}

	public String getDefaultValue() {
		if (!(property instanceof SysDictSimpleProperty)) {
			return null;
		}
		return ((SysDictSimpleProperty) property).getDefaultValue();
	}

	public String getEnumsType() {
		return property.getEnumType();
	}
	/**
	 * Non-extended properties always return "" here; extended ones prefer the language label over
	 * the property label.
	 */
	public String getLabel(){
		if (property instanceof SysDictExtendProperty){
			String label=getLangLabel(null);
			if (StringUtil.isNull(label)){
				label=((SysDictExtendProperty)property).getLabel();
			}
			return label;
		}
		return "";
	}
	
	/**
	 * Returns null when no language object is set. With no language given, it builds a key from
	 * the user's locale: zh_CN becomes "zh-CN", and a locale without a country, such as en,
	 * becomes "en-". A missing or empty entry for the key falls back to the "default" entry.
	 */
	public String getLangLabel(String lang){
		String label=null;
		if (langLabel==null){
			return label;
		}

		if (StringUtil.isNull(lang)){
			Locale locale=ResourceUtil.getLocaleByUser();
			lang=locale.getLanguage();
			if (!lang.contains("-")){
				lang=locale.toString().replace("_","-");
			}
			if (!lang.contains("-")){
				lang=locale.getLanguage()+"-"+locale.getCountry();
			}
		}

		if (langLabel.containsKey(lang)) {
			label=langLabel.getString(lang);
		}

		if (StringUtil.isNull(label) && langLabel.containsKey("default")) {
			label=langLabel.getString("default");
		}

		return label;
	}

	public void setLangLabel(JSONObject langLabel) {
		this.langLabel=langLabel;
	}

	private SysDictCommonProperty property;
	private JSONObject langLabel;
}
