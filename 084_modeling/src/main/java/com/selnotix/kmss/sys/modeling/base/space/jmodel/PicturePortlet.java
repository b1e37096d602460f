/*
 * Settings for a picture portlet: fill color, the image, an optional link, display height and
 * overflow flag.
 */
package com.selnotix.kmss.sys.modeling.base.space.jmodel;

public class PicturePortlet {
    private String fdFillColor;
    private FdImage fdImgContent;
    /**
     * Primitive booleans here read false until set; the getIsOpenLink and setIsOpenLink pair makes
     * the bean property name isOpenLink.
     */
    private boolean isOpenLink;
    private String fdLinkUrl;
    /**
     * Height is a String, so units and parsing belong to the reader.
     */
    private String fdDisplayHeight;
    private boolean fdOverstep;

    public void setFdFillColor(String fdFillColor) {
        this.fdFillColor = fdFillColor;
    }

    public String getFdFillColor() {
        return fdFillColor;
    }

    public void setFdImgContent(FdImage fdImgContent) {
        this.fdImgContent = fdImgContent;
    }

    public FdImage getFdImgContent() {
        return fdImgContent;
    }

    public void setIsOpenLink(boolean isOpenLink) {
        this.isOpenLink = isOpenLink;
    }

    public boolean getIsOpenLink() {
        return isOpenLink;
    }

    /**
     * fdLinkUrl is stored regardless of isOpenLink; nothing here couples the two.
     */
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
