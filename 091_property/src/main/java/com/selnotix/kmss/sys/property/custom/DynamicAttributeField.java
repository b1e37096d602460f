/*
 * Describes one dynamic attribute: its name, column, Java type, length, scale, flags, display
 * type, texts keyed by language and its enumerated options. Several getters fill in values on
 * read: the column name is derived from the field name, length and scale get type-based defaults
 * that are written back, and text lookups fall back from the requested language to the official
 * one and then to "def". The view methods use SysLangUtil to build readable strings of all
 * language texts or options.
 */
package com.selnotix.kmss.sys.property.custom;

import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicAttributeField implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults applied by getFieldLength and getScale: scale 2, and length 200 for String, 10 for
	 * Integer and 12 for Double.
	 */
	private static final String SCALE_DEFAULT_V = "2";
	private static final String STRING_DEFAULT_V = "200";
	private static final String INTEGER_DEFAULT_V = "10";
	private static final String DOUBLE_DEFAULT_V = "12";

	/**
	 * Full Java class names, unlike the short names in ITypeConstant.
	 */
	private static final String TYPE_DATE = "java.util.Date";
	private static final String TYPE_STRING = "java.lang.String";
	private static final String TYPE_DOUBLE = "java.lang.Double";
	private static final String TYPE_INTEGER = "java.lang.Integer";

	/**
	 * Kept as a string; DynamicAttributeConfig parses it to int, with 0 as fallback, when sorting.
	 */
	private String order;

	private String fieldName;
	
	private String columnName;
	
	private String tableName;

	private String fieldType = TYPE_STRING;

	private String fieldLength;

	private String scale = SCALE_DEFAULT_V;

	/**
	 * Flags hold the strings "true" or "false"; DynamicAttributeConfig.getEnabledFields keeps only
	 * fields whose status is "true".
	 */
	private String required = "true";

	private String status = "true";

	private String displayType = "text";

	private String isMulti = "false";
	
	/**
	 * Keys are language codes plus "def", the entry used when multi-language is off or no language
	 * matches.
	 */
	private Map<String, String> fieldTexts;

	private List<DynamicAttributeFieldEnum> fieldEnums;
	
	private String defaultValues; 
	
	private String defaultIds;
	
	private String defaultNames;
	

	/**
	 * Sets every listed field, so null arguments replace the initial defaults; tableName, isMulti
	 * and the three default strings keep their initial values.
	 */
	public DynamicAttributeField(String order, String fieldName,
			String columnName, String fieldType, String fieldLength,
			String scale, String required, String status, String displayType,
			Map<String, String> fieldTexts,
			List<DynamicAttributeFieldEnum> fieldEnums) {
		super();
		this.order = order;
		this.fieldName = fieldName;
		this.columnName = columnName;
		this.fieldType = fieldType;
		this.fieldLength = fieldLength;
		this.scale = scale;
		this.required = required;
		this.status = status;
		this.displayType = displayType;
		this.fieldTexts = fieldTexts;
		this.fieldEnums = fieldEnums;
	}

	public DynamicAttributeField() {
		super();
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * The column name is derived on each read while none is set; the derived name is not stored.
	 */
	public String getColumnName() {
		if(columnName == null){
			return DynamicAttributeUtil.propertyToField(fieldName);
		}
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * Fills a missing length once and stores it, e.g. a java.lang.Integer field with no length
	 * gets "10"; a later type change keeps that stored value, and Date or other types stay empty.
	 */
	public String getFieldLength() {
		if(StringUtil.isNull(fieldLength)){
			if(TYPE_STRING.equals(fieldType)){
				fieldLength = STRING_DEFAULT_V;
			}else if(TYPE_INTEGER.equals(fieldType)){
				fieldLength = INTEGER_DEFAULT_V;
			}else if(TYPE_DOUBLE.equals(fieldType)){
				fieldLength = DOUBLE_DEFAULT_V;
			}
		}
		return fieldLength;
	}

	public void setFieldLength(String fieldLength) {
		this.fieldLength = fieldLength;
	}

	/**
	 * Writes back into scale: a non-Double type first clears it and then gets the default, so such
	 * a field always reports "2"; e.g. Integer with scale "4" becomes "" and then "2".
	 */
	public String getScale() {
		if(!TYPE_DOUBLE.equals(fieldType)){
			scale = "";
		}//不是浮点型，清空小数位数
		if(StringUtil.isNull(scale)){
			scale = SCALE_DEFAULT_V;
		}//无值时取默认小数位数
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}
	
	public String getIsMulti() {
		return isMulti;
	}

	public void setIsMulti(String isMulti) {
		this.isMulti = isMulti;
	}

	public Map<String, String> getFieldTexts() {
		if(fieldTexts == null){
			fieldTexts = new LinkedHashMap<String, String>();
		}
		return fieldTexts;
	}

	public void setFieldTexts(Map<String, String> fieldTexts) {
		this.fieldTexts = fieldTexts;
	}

	public void addFieldText(String key, String value) {
		this.getFieldTexts().put(key, value);
	}

	/**
	 * Falls back from the given language to the official language, then to "def", and returns ""
	 * when none of them exists.
	 */
	public String getFieldTextByLang(String lang) {
		String text = this.getFieldTexts().get(lang);//先取指定语言的值
		if (text == null) {//再取官方语言的值
			text = this.getFieldTexts().get(SysLangUtil.getOfficialLang());
		}
		if (text == null) {//非语言定义字典
			text = this.getFieldTexts().get("def");
		}
		return text == null ? "" : text;
	}

	/**
	 * When multi-language is off, the "def" entry is returned as is and may be null, unlike the ""
	 * fallback of getFieldTextByLang.
	 */
	public String getFieldTextByCurrentLang(){
		if (!SysLangUtil.isLangEnabled()) {
			return this.getFieldTexts().get("def");
		}
		// 根据请求的语言获得国家标识
		String lang = SysLangUtil.getCurrentLocaleCountry();
		if (lang == null) {
			lang = SysLangUtil.getOfficialLang();
		}
		return getFieldTextByLang(lang);
	}

	/**
	 * Exact key lookup with no language fallback; a missing key yields "".
	 */
	public String getFieldText(String key) {
		String v = this.getFieldTexts().get(key);
		return v == null ? "" : v;
	}

	public List<DynamicAttributeFieldEnum> getFieldEnums() {
		if(fieldEnums == null){
			fieldEnums = new ArrayList<DynamicAttributeFieldEnum>();
		}
		return fieldEnums;
	}

	public void setFieldEnums(List<DynamicAttributeFieldEnum> fieldEnums) {
		this.fieldEnums = fieldEnums;
	}
	
	public String getDefaultValues() {
		return defaultValues;
	}

	public void setDefaultValues(String defaultValues) {
		this.defaultValues = defaultValues;
	}

	public String getDefaultIds() {
		return defaultIds;
	}

	public void setDefaultIds(String defaultIds) {
		this.defaultIds = defaultIds;
	}

	public String getDefaultNames() {
		return defaultNames;
	}

	public void setDefaultNames(String defaultNames) {
		this.defaultNames = defaultNames;
	}

	/**
	 * Splits the key on ';' or ',' with surrounding spaces, maps each part to the first option
	 * with that value and joins their texts with ';', dropping the leading separator. E.g. "a,
	 * b;x" with options a→Alpha and b→Beta gives "Alpha;Beta"; x matches nothing and is skipped.
	 */
	public String getFieldEnum(String key) {
		String value = "";
		if(key == null){
			return value;
		}
		String lang = SysLangUtil.getCurrentLocaleCountry();
		if (lang == null) {
			lang = SysLangUtil.getOfficialLang();
		}
		StringBuffer buf = new StringBuffer();
		String [] keys = key.split("\\s*[;,]\\s*");
		for(int i=0;i<keys.length;i++){
			String _key = keys[i];
			for(DynamicAttributeFieldEnum _enum : this.getFieldEnums()){
				if(_key.equals(_enum.getValue())){
					buf.append(";").append(_enum.getTextByLang(lang));
					break;
				}
			}
		}
		if(buf.length() > 0){
			buf.deleteCharAt(0);
		}
		return buf.toString();
	}

	public void addFieldEnums(DynamicAttributeFieldEnum emun) {
		this.getFieldEnums().add(emun);
	}

	/**
	 * With multi-language off this returns the "def" text, possibly null. Otherwise the official
	 * language comes first, using "def" when it has no text, then every other stored language
	 * except "def", each as "label: text" plus two spaces; a code missing from the
	 * supported-language map prints its label as null.
	 */
	public String getFieldTextsForView() {

		if (!SysLangUtil.isLangEnabled()) {
			return this.getFieldTexts().get("def");
		}
		StringBuffer buf = new StringBuffer();
		String official = SysLangUtil.getOfficialLang();

		// 语言列表
		Map<String, String> supportedLangs = SysLangUtil.getSupportedLangs();
		if (official != null) {
			String __text = this.getFieldTexts().get(official);
			if (__text == null) {// 无官方语言值时取默认值
				__text = this.getFieldTexts().get("def");
			}
			buf.append(supportedLangs.get(official)).append(": ").append(__text).append("  ");
		}

		for (String key : this.getFieldTexts().keySet()) {// 逐个添加其他语言的名称
			if (key.equals(official) || "def".equals(key)) {
				continue;
			}
			buf.append(supportedLangs.get(key)).append(": ").append(this.getFieldTexts().get(key)).append("  ");
		}

		return buf.toString();

	}

	/**
	 * Builds one entry per option. With multi-language off each entry is value: text<br>;
	 * otherwise it is value: then a map from language label to text in Map.toString form, official
	 * language first, then two spaces. Two codes with the same label collapse into one map entry.
	 */
	public String getFieldEnumsForView() {

		StringBuffer buf = new StringBuffer();
		for (DynamicAttributeFieldEnum emuns : this.getFieldEnums()) {
			if (!SysLangUtil.isLangEnabled()) {
				buf.append(emuns.getValue()).append(": ")
						.append(emuns.getTextByByCurrentLang()).append("<br>");
				continue;
			}
			Map<String, String> emunsTextMap = new LinkedHashMap<>();
			String official = SysLangUtil.getOfficialLang();
			// 语言列表
			Map<String, String> supportedLangs = SysLangUtil
					.getSupportedLangs();
			if (official != null) {
				String __text = emuns.getTexts().get(official);
				if (__text == null) {
					__text = emuns.getTexts().get("def");
				}
				emunsTextMap.put(supportedLangs.get(official),
						__text);
			}

			for (String key : emuns.getTexts().keySet()) {
				if (key.equals(official) || "def".equals(key)) {
					continue;
				}
				emunsTextMap.put(supportedLangs.get(key),
						emuns.getTexts().get(key));
			}
			buf.append(emuns.getValue()).append(": ").append(emunsTextMap)
					.append("  ");
		}

		return buf.toString();
	}
	
	//是否有长度
	public boolean hasLength(){
		return !TYPE_DATE.equals(fieldType);
	}
	
	//是否有小数位数
	public boolean hasScale(){
		return TYPE_DOUBLE.equals(fieldType);
	}
	
	/**
	 * Reads the fields directly, so lazy defaults from the getters do not appear; required,
	 * isMulti, tableName and the default strings are left out.
	 */
	@Override
	public String toString() {
		return new StringBuilder("DynamicAttributeField [order=").append(order).append(", fieldName=").append(fieldName)
				.append(", columnName=").append(columnName).append(", fieldType=").append(fieldType)
				.append(", fieldLength=").append(fieldLength).append(", scale=").append(scale)
				.append(", status=").append(status).append(", displayType=").append(displayType)
				.append(", fieldTexts=").append(fieldTexts).append(", fieldEnums=").append(fieldEnums)
				.append("]").toString();
	}
	

}
