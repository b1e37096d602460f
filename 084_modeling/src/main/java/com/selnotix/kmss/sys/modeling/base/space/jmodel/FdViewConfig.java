/*
 * Identifies the view a data portlet shows, by application, module and view id, plus whether
 * pending workflow items are included.
 */
package com.selnotix.kmss.sys.modeling.base.space.jmodel;

public class FdViewConfig {

    /**
     * 应用的ID
     */
    private String fdApplicationId;

    /**
     * 模块的ID
     */
    private String fdModelId;

    /**
     * 视图ID
     */
    private String value;

    /**
     * 是否包含流程待办 1 包含 0不包含
     */
    private String isFlow;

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

    /**
     * isFlow is a String holding 1 or 0 as text, not a boolean, so callers must compare strings;
     * null means it was never set.
     */
    public String getIsFlow() {
        return isFlow;
    }

    public void setIsFlow(String isFlow) {
        this.isFlow = isFlow;
    }
}
