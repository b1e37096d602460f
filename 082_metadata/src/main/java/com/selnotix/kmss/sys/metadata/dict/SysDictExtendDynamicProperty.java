/*
 * Describes a dynamic metadata property that keeps its display names per language in a map.
 * Setting that map also stores it, as JSON text followed by a marker suffix, in the inherited
 * message key. The label is read from the attached DynamicAttributeField.
 */
package com.selnotix.kmss.sys.metadata.dict;

import com.selnotix.kmss.sys.property.custom.DynamicAttributeField;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 动态字段 解析元数据属性
 *
 * 动态字段数据处理同自定义字段
 *
 */
public class SysDictExtendDynamicProperty extends SysDictExtendProperty {
    /**
     * Suffix appended after the JSON text of the field texts when setFieldTexts builds the message
     * key.
     */
    public static final String CUSTOM_FIELD = "::CUSTOM_FIELD::";

    /**
     * 字段显示名称
     */
    private Map<String, String> fieldTexts = new LinkedHashMap<>();

    public Map<String, String> getFieldTexts() {
        return fieldTexts;
    }

    public void setFieldTexts(Map<String, String> fieldTexts) {
        this.fieldTexts = fieldTexts;
        super.setMessageKey(JSONObject.fromObject(fieldTexts) + CUSTOM_FIELD);
    }

    private DynamicAttributeField dynamicAttributeField;

    public DynamicAttributeField getDynamicAttributeField() {
        return dynamicAttributeField;
    }

    public void setDynamicAttributeField(DynamicAttributeField dynamicAttributeField) {
        this.dynamicAttributeField = dynamicAttributeField;
    }

    @Override
    public String getLabel() {
        // Throws NullPointerException if no DynamicAttributeField has been set.
        return dynamicAttributeField.getFieldTextByCurrentLang();
    }
}
