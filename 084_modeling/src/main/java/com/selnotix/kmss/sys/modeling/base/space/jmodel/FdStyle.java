/*
 * Page-level look: background type, fill color or image, and template type; the accessors come
 * before the fields they read, which has no effect on behaviour.
 */
package com.selnotix.kmss.sys.modeling.base.space.jmodel;

public class FdStyle {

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

    public FdImage getFdImage() {
        return fdImage;
    }

    public void setFdImage(FdImage fdImage) {
        this.fdImage = fdImage;
    }

    /**
     * 背景类型，颜色或者图片
     */
    private String fdBackgroundType;

    /**
     * 背景填充颜色
     */
    private String fdFillColor;

    /**
     * 图片保存
     */
    private FdImage fdImage;

    /**
     * 模版类型默认模版：default；卡片模版：card； 棋盘模版：chessBoard
     */
    private String templateType;

    /**
     * templateType is a free String; values outside those listed in the field comment are stored
     * without complaint.
     */
    public String getTemplateType() {
        return this.templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }
}
