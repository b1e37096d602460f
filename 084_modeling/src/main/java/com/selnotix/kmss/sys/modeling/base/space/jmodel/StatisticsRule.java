/*
 * One filter rule used by FdNumberConfig: a field, an operator, a value type, the value and its
 * display text, all as plain Strings.
 */
package com.selnotix.kmss.sys.modeling.base.space.jmodel;

public class StatisticsRule {
    private String field;

    private String fieldOperator;

    private String fieldValueType;

    /**
     * fieldValue and fieldValueText are kept separately, so the stored value and the text shown
     * for it can differ; neither is checked against fieldValueType.
     */
    private String fieldValue;

    private String fieldValueText;

    public void setField(String field) {
        this.field = field;
    }

    public String getField() {
        return field;
    }

    public void setFieldOperator(String fieldOperator) {
        this.fieldOperator = fieldOperator;
    }

    public String getFieldOperator() {
        return fieldOperator;
    }

    public void setFieldValueType(String fieldValueType) {
        this.fieldValueType = fieldValueType;
    }

    public String getFieldValueType() {
        return fieldValueType;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValueText(String fieldValueText) {
        this.fieldValueText = fieldValueText;
    }

    public String getFieldValueText() {
        return fieldValueText;
    }

}
