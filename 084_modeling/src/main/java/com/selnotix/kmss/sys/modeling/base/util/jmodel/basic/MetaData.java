/*
 * Describes a form control as the text/value pair inherited from TextValue, plus the control's
 * type and its full label.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.basic;

public class MetaData extends TextValue {
    private String type;//控件类型类型
    private String fullLabel;//控件名称

    public MetaData() {
    }

    public MetaData(String text, String value, String type, String fullLabel) {
        super(text, value);
        this.type = type;
        this.fullLabel = fullLabel;
    }

    public String getFullLabel() {
        return this.fullLabel;
    }

    public void setFullLabel(String fullLabel) {
        this.fullLabel = fullLabel;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Narrows the result of super.clone to MetaData, keeping the clone API within this type.
     */
    protected MetaData clone() throws CloneNotSupportedException {
        return (MetaData) super.clone();
    }

    /**
     * Prints type but not fullLabel, then appends the superclass string.
     */
    public String toString() {
        return "MetaData{type='" + this.type + '\'' + "} " + super.toString();
    }
}
