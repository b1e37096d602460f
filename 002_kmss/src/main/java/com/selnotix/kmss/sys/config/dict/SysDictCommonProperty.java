/*
 * Serializable description of one dictionary property: name, column, type, flags for validation,
 * search, subscription, display, storage and encryption, an enum source, and render option maps.
 * The type helpers compare the type string case-insensitively against fixed simple names, and
 * Boolean properties count as an implicit yes/no enum. Most flags start false, while canDisplay
 * and store start true.
 */
package com.selnotix.kmss.sys.config.dict;

import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

public class SysDictCommonProperty implements Serializable {

	private static final long serialVersionUID = -8161835212901016528L;

	private String name;

	// 字段名称对应key值
	private String messageKey;

	private String column;

	/**
	 * Holds either a simple name such as String, Long or DateTime, or a full class name under
	 * com.selnotix.kmss.; the is* helpers and SysDataDictUtil.isForeignKeyProperty read it.
	 */
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	private boolean notNull;

	public boolean isNotNull() {
		return notNull;
	}

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	private boolean unique;

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	private boolean validate;

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	private boolean canSearch;

	public boolean isCanSearch() {
		return canSearch;
	}

	public void setCanSearch(boolean canSearch) {
		this.canSearch = canSearch;
	}

	private boolean canSubscribe;

	public boolean isCanSubscribe() {
		return canSubscribe;
	}

	public void setCanSubscribe(boolean canSubscribe) {
		this.canSubscribe = canSubscribe;
	}

	private boolean canRelation;

	public boolean isCanRelation() {
		return canRelation;
	}

	public void setCanRelation(boolean canRelation) {
		this.canRelation = canRelation;
	}

	/**
	 * Starts true, unlike most other flags, so a property is displayable unless it is turned off.
	 */
	private boolean canDisplay = true;

	private String dialogJS;

	public boolean isCanDisplay() {
		return canDisplay;
	}

	public void setCanDisplay(boolean canDisplay) {
		this.canDisplay = canDisplay;
	}

	public String getDialogJS() {
		return dialogJS;
	}

	public void setDialogJS(String dialogJS) {
		this.dialogJS = dialogJS;
	}

	private boolean readOnly;

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	private boolean secret;

	private String enumType;

	private String enumValues;

	public boolean isSecret() {
		return secret;
	}

	public void setSecret(boolean secret) {
		this.secret = secret;
	}

	/**
	 * A Boolean type always reports common_yesno_number, whatever enumType was set; other types
	 * return the stored value, which may be null.
	 */
	public String getEnumType() {
		// Boolean默认使用是否枚举
		if ("Boolean".equals(this.type)) {
			return "common_yesno_number";
		}
		return enumType;
	}

	public void setEnumType(String enumType) {
		this.enumType = enumType;
	}

	public String getEnumValues() {
		return enumValues;
	}

	public void setEnumValues(String enumValues) {
		this.enumValues = enumValues;
	}

	/**
	 * True only for String or RTF in any letter case; a null type or a full class name such as
	 * java.lang.String gives false.
	 */
	public boolean isString() {
		if (!"String".equalsIgnoreCase(getType())
				&& !"RTF".equalsIgnoreCase(getType())) {
			return false;
		}
		return true;
	}

	/**
	 * Accepts only the simple names Integer, Long, Double and BigDecimal, so a type such as Float
	 * or java.lang.Long counts as not a number.
	 */
	public boolean isNumber() {
		if (!"Integer".equalsIgnoreCase(getType())
				&& !"Long".equalsIgnoreCase(getType())
				&& !"Double".equalsIgnoreCase(getType())
				&& !"BigDecimal".equalsIgnoreCase(getType())) {
			return false;
		}
		return true;
	}

	/**
	 * Matches the Date, DateTime and Time names that SysDataDict.addModel gives dynamic date
	 * fields; one with another display type becomes String and is seen by isString instead.
	 */
	public boolean isDateTime() {
		if (!"Date".equalsIgnoreCase(getType())
				&& !"DateTime".equalsIgnoreCase(getType())
				&& !"Time".equalsIgnoreCase(getType())) {
			return false;
		}
		return true;
	}

	/**
	 * True when either enum type or enum values is non-empty; a Boolean property with neither set
	 * is still an enum through getEnumType.
	 */
	public boolean isEnum() {
		if (!StringUtil.isNotNull(getEnumType())
				&& !StringUtil.isNotNull(getEnumValues())) {
			return false;
		}
		return true;
	}
	
	private boolean langSupport;
	
	private String customElementProperties;

	public boolean isLangSupport() {
		return langSupport;
	}

	public void setLangSupport(boolean langSupport) {
		this.langSupport = langSupport;
	}

	public String getCustomElementProperties() {
		return customElementProperties;
	}

	public void setCustomElementProperties(String customElementProperties) {
		this.customElementProperties = customElementProperties;
	}
	
	/**
	 * Starts true, so a property is stored unless it is turned off.
	 */
	private boolean store = true;
	public boolean isStore() {
		return store;
	}

	public void setStore(boolean store) {
		this.store = store;
	}

	private String businessType;
	
	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

    private boolean encrypt = false;
    private String encryptionMethod;
    /**
     * Boxed, so it stays null until set, unlike the primitive flags, which start false.
     */
    private Integer canLogShow;

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public String getEncryptionMethod() {
        return encryptionMethod;
    }

    public void setEncryptionMethod(String encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
    }

    public Integer getCanLogShow() {
        return canLogShow;
    }

    public void setCanLogShow(Integer canLogShow) {
        this.canLogShow = canLogShow;
    }

    // 标识当前属性显示类型及渲染时所需的信息
	private Map showRender = null;

	public Map getShowRender() {
		return showRender;
	}

	public void setShowRender(Map showRender) {
		this.showRender = showRender;
	}

	// 标识当前属性编辑类型及渲染时所需的信息
	private Map editRender = null;

	public Map getEditRender() {
		return editRender;
	}

	public void setEditRender(Map editRender) {
		this.editRender = editRender;
	}

	// 标识当前属性的扩展信息如：枚举类型的枚举值
	private Map options = null;

	public Map getOptions() {
		return options;
	}

	public void setOptions(Map options) {
		this.options = options;
	}
	
	private boolean summary;

	public boolean isSummary() {
		return summary;
	}

	public void setSummary(boolean summary) {
		this.summary = summary;
	}

	// 标识当前属性的关联表
	private String relationTable;

	public String getRelationTable() {
		return relationTable;
	}

	public void setRelationTable(String relationTable) {
		this.relationTable = relationTable;
	}

	// 标识当前属性是否为子表单字段
	private boolean subFormField;

	public boolean isSubFormField() {
		return subFormField;
	}

	public void setSubFormField(boolean subFormField) {
		this.subFormField = subFormField;
	}


}
