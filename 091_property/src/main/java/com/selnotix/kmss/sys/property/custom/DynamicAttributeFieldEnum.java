/*
 * Holds one option of a dynamic attribute: its stored value and its display texts keyed by
 * language code or "def". Text lookups fall back from the requested language to the official
 * language, then to "def", then to "".
 */
package com.selnotix.kmss.sys.property.custom;

import com.selnotix.kmss.sys.language.utils.SysLangUtil;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicAttributeFieldEnum implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private Map<String,String> texts = new LinkedHashMap<String,String>();
	
	private String value;

	public Map<String, String> getTexts() {
		if(texts == null){
			texts = new LinkedHashMap<String,String>();
		}
		return texts;
	}

	public void setTexts(Map<String, String> texts) {
		this.texts = texts;
	}

	public String getTextByLang(String lang){
		String text = this.getTexts().get(lang);
		if (text == null){
			text = this.getTexts().get(SysLangUtil.getOfficialLang());
		}
		if (text == null) {
			text = this.getTexts().get("def");
		}
		return text == null ? "" : text;
	}

	/**
	 * Unlike DynamicAttributeField.getFieldTextByCurrentLang, this does not check whether
	 * multi-language is enabled; with no locale country it uses the official language.
	 */
	public String getTextByByCurrentLang(){
		String lang = SysLangUtil.getCurrentLocaleCountry();
		if (lang == null){
			lang = SysLangUtil.getOfficialLang();
		}
		return getTextByLang(lang);
	}

	public String getText(String key) {
		String v = this.getTexts().get(key);
		return v == null ? "" : v;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("[texts=").append(texts).append(", value=").append(value).append("]").toString();
	}
	
}
