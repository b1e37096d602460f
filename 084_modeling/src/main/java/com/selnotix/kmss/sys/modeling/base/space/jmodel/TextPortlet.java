/*
 * Settings for a text portlet: background, rich text content, text styling, an optional link, and
 * height and overflow options; it only stores values and checks nothing.
 */
package com.selnotix.kmss.sys.modeling.base.space.jmodel;

public class TextPortlet {
    // 背景类型，颜色或者图片
    private String fdBackgroundType;
    // 背景填充颜色
    private String fdFillColor;
    // 图片保存
    private FdImage fdImgBackground;
    // 文字内容 富文本编辑器
    private String fdTextContent;
    // 样式设置
    private FdTextSetting fdTextSetting;
    // 是否跳转
    private boolean isOpenLink;
    // 跳转地址
    private String fdLinkUrl;
    // 页面最大高度
    private String fdDisplayHeight;
    // 是否超出显示
    private boolean fdOverstep;

    public void setFdBackgroundType(String fdBackgroundType) {
        this.fdBackgroundType = fdBackgroundType;
    }

    public String getFdBackgroundType() {
        return fdBackgroundType;
    }

    public void setFdFillColor(String fdFillColor) {
        this.fdFillColor = fdFillColor;
    }

    public String getFdFillColor() {
        return fdFillColor;
    }

    public void setFdImgBackground(FdImage fdImgBackground) {
        this.fdImgBackground = fdImgBackground;
    }

    public FdImage getFdImgBackground() {
        return fdImgBackground;
    }

    /**
     * The content string and its styling object are independent; setting one does not touch the
     * other.
     */
    public void setFdTextContent(String fdTextContent) {
        this.fdTextContent = fdTextContent;
    }

    public String getFdTextContent() {
        return fdTextContent;
    }

    public void setFdTextSetting(FdTextSetting fdTextSetting) {
        this.fdTextSetting = fdTextSetting;
    }

    public FdTextSetting getFdTextSetting() {
        return fdTextSetting;
    }

    public void setIsOpenLink(boolean isOpenLink) {
        this.isOpenLink = isOpenLink;
    }

    public boolean getIsOpenLink() {
        return isOpenLink;
    }

    public void setFdLinkUrl(String fdLinkUrl) {
        this.fdLinkUrl = fdLinkUrl;
    }

    public String getFdLinkUrl() {
        return fdLinkUrl;
    }

    public void setFdDisplayHeight(String fdDisplayHeight) {
        this.fdDisplayHeight = fdDisplayHeight;
    }

    public String getFdDisplayHeight() {
        return fdDisplayHeight;
    }

    public void setFdOverstep(boolean fdOverstep) {
        this.fdOverstep = fdOverstep;
    }

    public boolean getFdOverstep() {
        return fdOverstep;
    }

}
