/*
 * Plain holder for the number display settings of a data portlet: where the data comes from, how
 * rows are filtered by a list of StatisticsRule, and how the result is formatted.
 */
package com.selnotix.kmss.sys.modeling.base.space.jmodel;

import java.util.List;

public class FdNumberConfig {
    private String fdApplicationId; // 应用id

    private String fdModelId;// 模查询的模块id

    private String fdFieldId;// 图标计算方式详细配置信息

    /**
     * Primitive int, so an unset filter type reads 0; the meaning of each value lives outside this
     * class.
     */
    private int whereType;// 图标数据过滤方式

    /**
     * May be null or empty; the list is stored and returned as given, so changes made through the
     * getter affect this object.
     */
    private List<StatisticsRule> statisticsRule;// 图标详细统计规则

    private String numUnitVal;// 单位

    private String whereOper; // and或者or

    /**
     * The accessors are getIsShowUnit and setIsShowUnit, so bean introspection exposes the
     * property as isShowUnit.
     */
    private boolean isShowUnit;

    /**
     * Kept as a String, not a number, so any parsing and range check happens in the caller.
     */
    private String pointCount;

    /**
     * Defaults to false when never set.
     */
    private boolean thousandsChecked;

    public void setFdApplicationId(String fdApplicationId) {
        this.fdApplicationId = fdApplicationId;
    }

    public String getFdApplicationId() {
        return fdApplicationId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdFieldId(String fdFieldId) {
        this.fdFieldId = fdFieldId;
    }

    public String getFdFieldId() {
        return fdFieldId;
    }

    public void setWhereType(int whereType) {
        this.whereType = whereType;
    }

    public int getWhereType() {
        return whereType;
    }

    public void setStatisticsRule(List<StatisticsRule> statisticsRule) {
        this.statisticsRule = statisticsRule;
    }

    public List<StatisticsRule> getStatisticsRule() {
        return statisticsRule;
    }

    public String getWhereOper() {
        return whereOper;
    }

    public void setWhereOper(String whereOper) {
        this.whereOper = whereOper;
    }

    public void setNumUnitVal(String numUnitVal) {
        this.numUnitVal = numUnitVal;
    }

    public String getNumUnitVal() {
        return numUnitVal;
    }

    public void setIsShowUnit(boolean isShowUnit) {
        this.isShowUnit = isShowUnit;
    }

    public boolean getIsShowUnit() {
        return isShowUnit;
    }

    public void setPointCount(String pointCount) {
        this.pointCount = pointCount;
    }

    public String getPointCount() {
        return pointCount;
    }

    public void setThousandsChecked(boolean thousandsChecked) {
        this.thousandsChecked = thousandsChecked;
    }

    public boolean getThousandsChecked() {
        return thousandsChecked;
    }
}
