/*
 * Stores the link and list options of a data portlet as plain Strings with no validation or
 * defaults, so every format and allowed value is fixed by the code that reads it; unset fields
 * stay null.
 */
package com.selnotix.kmss.sys.modeling.base.space.jmodel;

/**
 * 数据值为跳转模块或者类型值需要此类来保存
 */
public class FdPortletConfig {
    /**
     * 值为跳转的模块的应用id
     */
    private String fdApplicationId;

    /**
     * 值为跳转的模块的模块id
     */
    private String fdModelId;

    /**
     * 数据组件当前选中的字段id
     */
    private String value;

    /**
     * 当选择的是关联模块和类别的时候portletType保存为modelOrCate + _date类型。 根据日期格式进行筛选，具体值查看forwardDateSetting仅限支持日期类型的字段
     * 根据类型或者根据模块进行筛选，具体值查看cateOrModelSetting
     * 默认：modelOrCate_date：根据日期格式进行筛选 modelOrCate_cateOrModel：根据模块筛选
     */
    private String portletType;

    /**
     * 时间类型
     */
    private String format;

    /**
     * 模块或类型数据值ID
     */
    private String ref;

    /**
     * 跳转列表需要展开的行数
     */
    private String rowSize;

    /**
     * The var-prefixed width, height, column and position values are free-form text; nothing here
     * checks that they hold numbers.
     */
    private String varSizeWidth;

    private String varSizeHeight;

    private String varColumn;

    private String varPosition;

    /**
     * fdApplicationId and fdModelId identify the target together; setting one does not update the
     * other.
     */
    public String getFdApplicationId() {
        return fdApplicationId;
    }

    public void setFdApplicationId(String fdApplicationId) {
        this.fdApplicationId = fdApplicationId;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPortletType() {
        return portletType;
    }

    public void setPortletType(String portletType) {
        this.portletType = portletType;
    }

    /**
     * format and ref only matter for the portletType mode that uses them; this class does not
     * clear them when the mode changes.
     */
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    /**
     * Kept as a String even though it counts rows, so it can be empty or non-numeric.
     */
    public String getRowSize() {
        return rowSize;
    }

    public void setRowSize(String rowSize) {
        this.rowSize = rowSize;
    }

    public String getVarPosition() {
        return varPosition;
    }

    public void setVarPosition(String varPosition) {
        this.varPosition = varPosition;
    }

    public String getVarSizeWidth() {
        return varSizeWidth;
    }

    public void setVarSizeWidth(String varSizeWidth) {
        this.varSizeWidth = varSizeWidth;
    }

    public String getVarSizeHeight() {
        return varSizeHeight;
    }

    public void setVarSizeHeight(String varSizeHeight) {
        this.varSizeHeight = varSizeHeight;
    }

    public String getVarColumn() {
        return varColumn;
    }

    public void setVarColumn(String varColumn) {
        this.varColumn = varColumn;
    }
}
