/*
 * Holds the settings of one data portlet: title and background look, a display type, one config
 * object per display style, and shared portlet, height and overflow options. Only fields and
 * accessors exist, with no checks, so which of the number, chart or view configs gets read is left
 * to the code that inspects fdDisplayType.
 */
package com.selnotix.kmss.sys.modeling.base.space.jmodel;

public class DataPortlet {
    private String fdTitle;

    private String fdTitleColor;

    private String fdBackgroundType;

    private String fdFillColor;

    /**
     * Background image details, an FdImage holding the attachment id and fill style.
     */
    private FdImage fdImgBackground;

    private String fdDisplayType; // data图表展示 number数字 chart图表 view视图

    private FdNumberConfig fdNumberConfig; // 数字配置

    private FdChartConfig fdChartConfig; // 图表配置

    private FdViewConfig fdViewConfig; // 视图配置

    /**
     * Extra settings such as a target application, module, selected field and list sizing, kept in
     * FdPortletConfig.
     */
    private FdPortletConfig fdPortletConfig;

    /**
     * Kept as text, so any numeric meaning or unit is decided by whoever reads it.
     */
    private String fdDisplayHeight;

    /**
     * A primitive, so it reads false until set, unlike the String fields, which start as null.
     */
    private boolean fdOverstep;

    public String getFdDisplayHeight() {
        return fdDisplayHeight;
    }

    public void setFdDisplayHeight(String fdDisplayHeight) {
        this.fdDisplayHeight = fdDisplayHeight;
    }

    /**
     * Boolean read through a get-prefixed accessor; bean introspection still names the property
     * fdOverstep.
     */
    public boolean getFdOverstep() {
        return fdOverstep;
    }

    public void setFdOverstep(boolean fdOverstep) {
        this.fdOverstep = fdOverstep;
    }

    public String getFdTitle() {
        return fdTitle;
    }

    public void setFdTitle(String fdTitle) {
        this.fdTitle = fdTitle;
    }

    public String getFdTitleColor() {
        return fdTitleColor;
    }

    public void setFdTitleColor(String fdTitleColor) {
        this.fdTitleColor = fdTitleColor;
    }

    public String getFdBackgroundType() {
        return fdBackgroundType;
    }

    public void setFdBackgroundType(String fdBackgroundType) {
        this.fdBackgroundType = fdBackgroundType;
    }

    public String getFdFillColor() {
        return fdFillColor;
    }

    public void setFdFillColor(String fdFillColor) {
        this.fdFillColor = fdFillColor;
    }

    public FdImage getFdImgBackground() {
        return fdImgBackground;
    }

    public void setFdImgBackground(FdImage fdImgBackground) {
        this.fdImgBackground = fdImgBackground;
    }

    public String getFdDisplayType() {
        return fdDisplayType;
    }

    public void setFdDisplayType(String fdDisplayType) {
        this.fdDisplayType = fdDisplayType;
    }

    public FdNumberConfig getFdNumberConfig() {
        return fdNumberConfig;
    }

    public void setFdNumberConfig(FdNumberConfig fdNumberConfig) {
        this.fdNumberConfig = fdNumberConfig;
    }

    public FdChartConfig getFdChartConfig() {
        return fdChartConfig;
    }

    public void setFdChartConfig(FdChartConfig fdChartConfig) {
        this.fdChartConfig = fdChartConfig;
    }

    public FdViewConfig getFdViewConfig() {
        return fdViewConfig;
    }

    public void setFdViewConfig(FdViewConfig fdViewConfig) {
        this.fdViewConfig = fdViewConfig;
    }

    public FdPortletConfig getFdPortletConfig() {
        return fdPortletConfig;
    }

    public void setFdPortletConfig(FdPortletConfig fdPortletConfig) {
        this.fdPortletConfig = fdPortletConfig;
    }
}
